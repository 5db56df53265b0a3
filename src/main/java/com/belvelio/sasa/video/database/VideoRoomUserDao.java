/*
 * Stores the members of video call rooms in the table named after VideoRoomUserBean, one row per
 * room sid and userId pair. saveUsers runs insertUser for each member inside one transaction on
 * LitePal's database handle. Member lookups and column updates go through LitePal's async API and
 * report to LitePal callbacks.
 */
package com.belvelio.sasa.video.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoRoomUserDao {

    /**
     * Same lazy holder singleton as VideoRoomDao.
     */
    public static VideoRoomUserDao getInstance() {
        return VideoRoomUserDao.VideoRoomUserDaoHolder.instance;
    }


    private static class VideoRoomUserDaoHolder {
        private static final VideoRoomUserDao instance = new VideoRoomUserDao ();
    }

    /**
     * Returns the new row id when the insert gives a positive id. Otherwise a query on sid and
     * userId turns an existing matching row into 1, so members already stored count as saved. A
     * non-positive id is returned as is when there is no match, and 0 on any exception.
     */
    public long insertUser(SQLiteDatabase db, VideoRoomUserBean obj){
        try {
            ContentValues values = new ContentValues();
            values.put("sid", obj.getSid());
            values.put("userId", obj.getUserId());
            values.put("nickName", obj.getNickName());
            values.put("image", obj.getImage());
            long code = db.insertWithOnConflict(VideoRoomUserBean.class.getSimpleName(), null, values, SQLiteDatabase.CONFLICT_FAIL);

            if (code <= 0) {
                // The column array holds the single string "sid,userId"; only whether a row exists
                // is read, so the column list does not change the result.
                Cursor cursor = db.query(VideoRoomUserBean.class.getSimpleName(), new String[]{"sid,userId"}, "sid = ? and userId = ?", new String[]{obj.getSid(), obj.getUserId()}, null, null, null);
                if (cursor.moveToNext()) {
                    code = 1;
                }
                cursor.close();
            }
            return code;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * All inserts share one transaction, committed only if the loop finishes without throwing.
     * insertUser catches its own errors, so a failed member neither stops the loop nor rolls back
     * the members before it.
     */
    public void saveUsers(ArrayList<VideoRoomUserBean> items){

        long time1 = System.currentTimeMillis();
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();  //手动设置开始事务
        try{
            List<VideoRoomUserBean> saveItems = new ArrayList<>();
            for (VideoRoomUserBean obj : items) {
                LogUtils.logFormattedWithTag("updateVideoRoomUserNameBySidAndUserId", "----进行中-----------" + obj.getImage());
                if (insertUser(db, obj) > 0){
                    saveItems.add(obj);
                }
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            LogUtils.logFormattedWithTag("updateVideoRoomUserNameBySidAndUserId", "-----成功了-----------");
        }catch (Exception e){
            LogUtils.logMessage("保存会议成员--事务失败" + e.getMessage());
        }finally {
            db.endTransaction();    //处理完成
            LogUtils.logMessage("保存会议成员--事务成功：" + (System.currentTimeMillis() - time1) + "ms");
        }

    }

    /**
     * Delivers every member row stored for the room sid.
     */
    public void findUsersBySid(String sid, FindMultiCallback<VideoRoomUserBean> callback){
        LitePal.where("sid=?", sid)
                .findAsync(VideoRoomUserBean.class)
                .listen(callback);
    }

    /**
     * An empty sid or userId returns without calling the callback; otherwise nickName and image
     * change on rows matching both keys.
     */
    public void updateNickNameAndImage(String sid, String userId, String nickName, String groupIMG, UpdateOrDeleteCallback callback){
        if (TextUtils.isEmpty(sid)) return;
        if (TextUtils.isEmpty(userId)) return;
        ContentValues values = new ContentValues();
        values.put("nickName", nickName);
        values.put("image", groupIMG);
        LitePal.updateAllAsync(VideoRoomUserBean.class, values, "sid=? and userId=?", sid, userId).listen(callback);
    }

    /**
     * Same guards as updateNickNameAndImage, changing only nickName.
     */
    public void updateNickName(String sid, String userId, String nickname, UpdateOrDeleteCallback callback){
        if (TextUtils.isEmpty(sid)) return;
        if (TextUtils.isEmpty(userId)) return;
        ContentValues values = new ContentValues();
        values.put("nickName", nickname);
        LitePal.updateAllAsync(VideoRoomUserBean.class, values, "sid=? and userId=?", sid, userId).listen(callback);
    }


    public void findUserInRoom(String sid, String userId, FindMultiCallback<VideoRoomUserBean> callback){
        // The arguments follow the where clause, userId first and sid second.
        LitePal.where("userId=? and sid=?", userId, sid)
                .findAsync(VideoRoomUserBean.class)
                .listen(callback);
    }

    /**
     * The where clause has no sid, so isDeleted changes on this user's rows in every room; an
     * empty userId returns without calling back.
     */
    public void updateDeleted(String userId, int deleted, UpdateOrDeleteCallback callback){
        if (TextUtils.isEmpty(userId)) return;
        ContentValues values = new ContentValues();
        values.put("isDeleted", deleted);
        LitePal.updateAllAsync(VideoRoomUserBean.class, values, "userId=?", userId).listen(callback);
    }


}

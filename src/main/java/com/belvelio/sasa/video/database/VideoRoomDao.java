/*
 * Stores and updates video call room rows in the table named after VideoRoomBean, using both
 * direct SQLiteDatabase calls on the handle LitePal exposes and LitePal's async find and update
 * helpers. Single inserts go through insertRoom, which saveRoom runs on an RxJava io thread and
 * reports back on the main thread. saveRoomsInTransaction runs markAsUnread for a whole batch
 * inside one transaction. Updates select rows by the sid column and report affected row counts
 * through LitePal callbacks, while finds deliver lists through callbacks or, in findUnreadRooms,
 * through LiveData.
 */
package com.belvelio.sasa.video.database;

import android.content.ContentValues;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoRoomDao {

    /**
     * Lazy holder idiom: the JVM initializes VideoRoomDaoHolder on the first call here, so the
     * single instance is created once without explicit locking.
     */
    public static  VideoRoomDao getInstance() {
        return VideoRoomDao.VideoRoomDaoHolder.instance;
    }


    private static class VideoRoomDaoHolder {
        private static final VideoRoomDao instance = new VideoRoomDao ();
    }

    /**
     * Copies the bean's fields into a row and inserts it with CONFLICT_IGNORE, so a row that
     * breaks a constraint is skipped instead of thrown. The result is true only when a positive
     * row id comes back; any exception, including one from a null obj, is printed and gives false.
     */
    public boolean insertRoom(SQLiteDatabase db, VideoRoomBean obj){
        try {
            ContentValues values = new ContentValues();
            values.put("sid", obj.getSid());
            values.put("uniqueName", obj.getUniqueName());
            values.put("status", obj.getStatus());
            values.put("duration", obj.getDuration());
            values.put("endTime", obj.getEndTime());
            values.put("dataCreated", obj.getDataCreated());
            values.put("dataUpdated", obj.getDataUpdated());
            values.put("isVideo", obj.isVideo());
            values.put("fromId", obj.getFromId());
            values.put("fromNickname", obj.getFromNickname());
            values.put("fromHeadImg", obj.getFromHeadImg());
            values.put("reqTime", obj.getReqTime());
            values.put("videoStatus", obj.getVideoStatus());
            values.put("singleMode", obj.isSingleMode());
            values.put("isGroup", obj.isGroup());
            values.put("groupId", obj.getGroupId());
            long code = db.insertWithOnConflict(VideoRoomBean.class.getSimpleName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
            return (code > 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null room returns at once and the callback is never called. callback must not be null,
     * because notifySaveCallback calls it directly on the main thread with the insert result.
     */
    public void saveRoom(VideoRoomBean obj, SaveCallback callback){
        if (obj == null) return;

        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            saveRoomSync(obj, emitter);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    notifySaveCallback(callback, result);
                });
    }

    /**
     * Emits the insert result as one onNext; insertRoom catches its own exceptions, so a failed
     * insert arrives as false rather than as an error.
     */
    private void saveRoomSync(VideoRoomBean obj, ObservableEmitter<Boolean> emitter) throws Exception{
        SQLiteDatabase db = LitePal.getDatabase();
        emitter.onNext(insertRoom(db, obj));
    }

    private static void notifySaveCallback(SaveCallback callback, Object result) throws Exception{
        callback.onFinish((Boolean) result);
    }

    /**
     * Pages newest first by dataCreated with a zero-based pageIndex: pageSize 20 and pageIndex 2
     * give offset 40, so rows 41 to 60 are returned.
     */
    public void findRooms(int pageSize, int pageIndex, FindMultiCallback<VideoRoomBean> callback){
        LitePal.order("dataCreated desc")
                .limit(pageSize)
                .offset(pageSize*pageIndex)
                .findAsync(VideoRoomBean.class)
                .listen(callback);
    }

    //update by sid with status
    public void updateVideoStatus(VideoRoomBean room, UpdateOrDeleteCallback callback){
        // Writes both videoStatus and duration to every row whose sid matches. The sid is turned
        // into text by concatenation, so a null sid becomes the string null instead of failing.
        ContentValues values = new ContentValues();
        values.put("videoStatus", room.getVideoStatus());
        values.put("duration",room.getDuration());
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", room.getSid() + "").listen(callback);
    }

    //update by sid with status
    public void updateVideoStatusOnly(VideoRoomBean room, UpdateOrDeleteCallback callback){
        // Same sid match as updateVideoStatus, but duration is left untouched.
        ContentValues values = new ContentValues();
        values.put("videoStatus", room.getVideoStatus());
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", room.getSid() + "").listen(callback);
    }

    //update by sid with singlemode
    public void updateSingleMode(VideoRoomBean room, UpdateOrDeleteCallback callback){
        // Only singleMode changes, on all rows sharing the room's sid.
        ContentValues values = new ContentValues();
        values.put("singleMode", room.isSingleMode());
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", room.getSid() + "").listen(callback);
    }

    //update by sid
    public void updateVideoStatusBySid(String videoStatus, String sid, UpdateOrDeleteCallback callback){
        // Takes raw strings instead of a bean; VideoServiceImpl uses it to set status "1" or "3".
        ContentValues values = new ContentValues();
        values.put("videoStatus", videoStatus);
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", sid).listen(callback);
    }


    /**
     * Callers in VideoServiceImpl use only the first element of the delivered list.
     */
    public void findRoomBySid(String sid, FindMultiCallback<VideoRoomBean> callback){
        LitePal.where("sid=?", sid)
                .findAsync(VideoRoomBean.class)
                .listen(callback);
    }

    public void updateFromNickname(String fromNickName, String sid, UpdateOrDeleteCallback callback){
        ContentValues values = new ContentValues();
        values.put("fromNickname", fromNickName);
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", sid).listen(callback);
    }

    public void updateGroupId(String showGroupId, String sid, UpdateOrDeleteCallback callback) {
        ContentValues values = new ContentValues();
        values.put("groupId", showGroupId);
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", sid).listen(callback);
    }

    /**
     * Sets isRead to 1 on rows with this sid; findUnreadRooms selects on this same value.
     */
    public void markAsRead(String sid, UpdateOrDeleteCallback callback){
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        LitePal.updateAllAsync(VideoRoomBean.class, values, "sid=?", sid).listen(callback);
    }

    /**
     * Returns an empty LiveData right away and fills it with the rows whose isRead is 1 once the
     * async query finishes; postValue is used because it may be called from any thread.
     */
    public LiveData<List<VideoRoomBean>> findUnreadRooms(){
        StringBuffer buff = new StringBuffer();
        buff.append(" isRead = 1");
        final MutableLiveData<List<VideoRoomBean>> result = new MutableLiveData<>();
        LitePal.where(buff.toString())
                .findAsync(VideoRoomBean.class)
                .listen(list -> {
                    postList(result, list);
                });
        return result;
    }
    private static void postList(final MutableLiveData<List<VideoRoomBean>> result, List<VideoRoomBean> list){
        result.postValue(list);
    }

    /**
     * Delegates to saveRoomsInTransaction, which inserts nothing: it resets isRead to 0 for each
     * room's sid.
     */
    public void saveRooms(List<VideoRoomBean> rooms){
        saveRoomsInTransaction(rooms);
    }

    /**
     * A null list throws at rooms.size() and is only logged. markAsUnread catches its own errors,
     * so one failed update neither stops the loop nor rolls back the others; the finally block
     * always logs the elapsed milliseconds.
     */
    public void saveRoomsInTransaction(List<VideoRoomBean> rooms){
        long time1 = System.currentTimeMillis();
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();  //手动设置开始事务
        try{
            VideoRoomBean room;
            for (int i = 0; i < rooms.size(); i++) {
                room = rooms.get(i);
                markAsUnread(db, room);
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        }catch (Exception e){
            LogUtils.logMessage("事务保存失败" + e.getMessage());
        }finally {
            db.endTransaction();    //处理完成
            LogUtils.logMessage("事务更新Chats的个人信息：" + (System.currentTimeMillis() - time1) + "ms");
        }
    }

    /**
     * Takes the caller's open database so the update joins that caller's transaction; null rooms
     * are skipped and update errors are only logged.
     */
    public void markAsUnread(SQLiteDatabase db, VideoRoomBean room){
        if (room == null) return;
        try {
            ContentValues values = new ContentValues();
            values.put("isRead", 0);
            db.update(VideoRoomBean.class.getSimpleName(), values, "sid =?", new  String[]{room.getSid()});
        } catch (Exception e) {
            LogUtils.logFormatted(e.getMessage());
        }
    }

}

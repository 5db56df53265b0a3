/*
 * Reads and writes the local friend table through LitePal and raw SQLite, and keeps the in-memory
 * friend cache and bus listeners in step with it. Simple lookups and counts go through LitePal's
 * async queries, which hand results to the callback. List queries read raw cursors on an RxJava io
 * thread and deliver on the main thread. The two bulk syncs run one SQLite transaction each,
 * sharing the instance lock and the insert-then-update helpers, and mark rows missing from the
 * incoming list with status 0. Single-field updates write the table first and then patch the
 * cached friend returned by FriendInfoManager.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.CursorMapper;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.callback.CountCallback;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class FriendDao {
    /**
     * Monitor shared by the two sync entry points, so a server sync and a contacts sync never
     * overlap on the same database transaction.
     */
    private Object lock = new Object();

    /**
     * Holder idiom: the JVM creates the single instance lazily on the first getInstance call, and
     * class initialisation makes that creation thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        private static final FriendDao instance = new FriendDao();
    }

    public static FriendDao getInstance() {
        return InstanceHolder.instance;
    }

    //获取未删除的好友数
    public void countFriends(CountCallback countCallback) {
        // A row counts when it is not blacklisted and is either an active friend (status 1) or a
        // phone contact with a stored mobile, matching the status/contactmobile filter that
        // findFriends uses when showContacts is set.
        LitePal.where("black!=1 and (status=1 or contactmobile!='')").countAsync(Friend.class).listen(countCallback);
    }

    //获取黑名单好友数
    public void countBlacklist(CountCallback countCallback) {
        LitePal.where("black=1").countAsync(Friend.class).listen(countCallback);
    }

    @Deprecated
    public LiveData<List<Friend>> getFriendsLive(final boolean showFendanoAccount) {
        // A fresh LiveData is returned on every call and receives exactly one value, posted from
        // LitePal's callback thread; it does not track later table changes.
        final MutableLiveData<List<Friend>> liveData = new MutableLiveData<>();
        // With showFendanoAccount any type >= 0 matches; without it only type 0 rows match. Status
        // must be 1 in both cases.
        LitePal.where(showFendanoAccount ?
                new String[]{"black!=? and status=? and type >= 0", "1", "1"} : new String[]{"black!=? and status=? and type==0", "1", "1"})
                .findAsync(Friend.class)
                .listen(new FindMultiCallback<Friend>() {
                    @Override
                    public void onFinish(List<Friend> t) {
                        liveData.postValue(t);
                    }
                });

        return liveData;
    }

    //黑名单列表
    public void findBlacklist(final FindMultiCallback<Friend> callback) {
        LitePal.where("black=?", "1").findAsync(Friend.class).listen(
                (t) -> notifyMultiCallback(callback, t));
    }

    /**
     * Shields callers that pass a null callback; the raw List parameter lets it accept LitePal's
     * typed list directly.
     */
    private static void notifyMultiCallback(FindMultiCallback callback, List t) {
        if (callback != null) {
            callback.onFinish(t);
        }
    }

    //获取单个好友（含已删除，黑名单）
    public void findFriendAsync(final String targetId, final FindCallback<Friend> callback) {
        // Returns the first row for the id whatever its black or status value; the callback gets
        // null when no row exists.
        LitePal.where("userId=?", targetId).findFirstAsync(Friend.class).listen(
                friend -> notifySingleCallback(callback, friend));
    }

    private static void notifySingleCallback(FindCallback callback, Friend t) {
        if (callback != null) {
            callback.onFinish(t);
        }
    }

    //获取好友（含已删除，黑名单）
    public Friend findFriend(String userId) {
        // Synchronous, so it blocks the calling thread on the query; with several rows for one
        // userId the first one LitePal returns wins.
        List<Friend> list = LitePal.where("userId=?", userId).find(Friend.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    //获取未删除的好友列表
    public void findFriends(final boolean showFendanoAccount, boolean showContacts, FindMultiCallback<Friend> callback) {
        // showContacts also admits rows with status other than 1 if they carry a contact mobile;
        // showFendanoAccount widens type 0 to type >= 0.
        String filter = null;
        // Four combinations of the two flags: for example, showFendanoAccount=false and
        // showContacts=true gives type 0 rows that are either active friends or contacts with a
        // stored mobile.
        if (showFendanoAccount && showContacts) {
            filter = "black!=1 and type>=0 and (status=1 or contactmobile!='')";
        } else if (showFendanoAccount) {
            filter = "black!=1 and type>=0 and status=1";
        } else if (showContacts) {
            filter = "black!=1 and type=0 and (status=1 or contactmobile!='')";
        } else {
            filter = "black!=1 and type=0 and status=1";
        }

        queryFriendsAsync(filter, callback);
    }

    //搜索好友
    public void searchFriends(String keyword, FindMultiCallback<Friend> callback) {
        // 转义单引号，防止关键字破坏SQL语句
        queryFriendsAsync("mobile like '%" + String.valueOf(keyword).replace("'", "''") + "%'", callback);
    }

    private void queryFriendsAsync(String filter, FindMultiCallback<Friend> callback) {
        // The query and cursor mapping run on the io scheduler and the callback runs on the
        // Android main thread, so callers may touch views in it.
        Observable.create(emitter -> queryFriends(filter, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> notifyMultiCallback(callback, t));
    }

    /**
     * Reads a fixed set of columns straight from the table named after the Friend class, skips the
     * signed-in user's own row, and keeps only friends whose isShowAccountInContacts() is true.
     * The list is emitted once, with no completion signal.
     */
    private static void queryFriends(String filter, ObservableEmitter emitter) throws Exception {
        List<Friend> listFriends = new ArrayList<>();
        String[] FRIEND_COLS = new String[]{"type", "userid", "image", "nickname",
                "remarkname", "contactname", "contactmobile", "mobile", "favorite",
                "status", "about", "website", "introduction", "accountEnable"
                , "profileEnable", "username"};

        // filter is passed unmodified as the raw WHERE clause with no bind arguments, so any
        // quoting has to be done by the caller, as searchFriends and sqlLiteral do.
        Cursor cursor = LitePal.getDatabase().query(Friend.class.getSimpleName(), FRIEND_COLS, filter, null, null, null, null);
        while (cursor.moveToNext()) {
            Friend friend = new Friend();
            friend.setType(cursor.getInt(cursor.getColumnIndex("type")));
            friend.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
            // 跳过当前登录用户自己
            if (UserCookies.getUserInfo().getUserId().equals(friend.getUserId())) {
                continue;
            }

            friend.setImage(cursor.getString(cursor.getColumnIndex("image")));
            friend.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            friend.setRemarkName(cursor.getString(cursor.getColumnIndex("remarkname")));
            friend.setContactName(cursor.getString(cursor.getColumnIndex("contactname")));
            friend.setContactMobile(cursor.getString(cursor.getColumnIndex("contactmobile")));
            friend.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
            friend.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
            friend.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            friend.setAbout(cursor.getString(cursor.getColumnIndex("about")));
            friend.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
            friend.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
            friend.setAccountEnable(cursor.getInt(cursor.getColumnIndex("accountenable")));
            friend.setProfileEnable(cursor.getInt(cursor.getColumnIndex("profileenable")));
            friend.setUserName(cursor.getString(cursor.getColumnIndex("username")));
            // Rows are still read in full before this check, so a dropped row costs the same
            // cursor work as a kept one.
            if (friend.isShowAccountInContacts()) {
                listFriends.add(friend);
            }
        }
        cursor.close();
        emitter.onNext(listFriends);
    }

    /**
     * Chosen by the subscribe lambda because RxJava hands the emitted value over as Object; the
     * cast restores the list that queryFriends emitted.
     */
    private static void notifyMultiCallback(FindMultiCallback callback, Object t) throws Exception {
        if (callback != null) {
            List<Friend> friends = (List<Friend>) t;
            callback.onFinish(friends);
        }
    }

    //根据userIds改变好友的黑名单属性
    public void updateBlackByUserIds(List<String> userIds, boolean toBlack, final UpdateOrDeleteCallback callback) {
        // The black flag is written as the string "1" or "0" and applied to every listed user in
        // one UPDATE.
        ContentValues cvs = new ContentValues();
        cvs.put("black", toBlack ? "1" : "0");
        StringBuilder sb = new StringBuilder();
        int size = userIds.size();
        // Builds a quoted, comma-separated list; for ids a and O'b the clause becomes " userId in
        // ('a','O''b')".
        for (int i = 0; i < size; i++) {
            if (i == 0) sb.append("(");
            sb.append(sqlLiteral(userIds.get(i)));
            if (i == (size - 1)) sb.append(")");
            else sb.append(",");
        }
        LitePal.updateAllAsync(Friend.class, cvs, " userId in " + sb.toString()).listen(integer -> notifyUpdateCallback(callback, integer));
    }

    private static String sqlLiteral(String value) {
        // Wraps the value in single quotes and doubles inner quotes, for example O'Neil becomes
        // 'O''Neil'; a null value becomes the text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private static void notifyUpdateCallback(UpdateOrDeleteCallback callback, int integer) {
        if (callback != null) {
            callback.onFinish(integer);
        }
    }

    /**
     * status and black accept only 0 or 1; any other value, such as -1, leaves that column
     * unchanged in both the table and the cache.
     */
    public void updateStatusAndBlack(String userId, final int status, int black) {
        ContentValues cvs = new ContentValues();
        if (status == 0 || status == 1) {
            cvs.put("status", status);
        }

        if (black == 0 || black == 1) {
            cvs.put("black", black);
        }

        LitePal.updateAll(Friend.class, cvs, "userId=?", userId);

        // The cached Friend is patched after the table write so readers of FriendInfoManager see
        // the same values as the database.
        if ((status == 0 || status == 1) && FriendInfoManager.initHandlers().loadFriend(userId) != null) {
            FriendInfoManager.initHandlers().loadFriend(userId).setStatus(status);
        }

        if ((black == 0 || black == 1) && FriendInfoManager.initHandlers().loadFriend(userId) != null) {
            FriendInfoManager.initHandlers().loadFriend(userId).setBlack(black);
        }
    }

    /**
     * top and mute follow the same rule: only 0 or 1 are written, so passing -1 for one of them
     * updates just the other column.
     */
    public void updateTopAndMute(String userId, final int top, final int mute) {
        ContentValues cvs = new ContentValues();
        if (top == 0 || top == 1) {
            cvs.put("top", top);
        }

        if (mute == 0 || mute == 1) {
            cvs.put("mute", mute);
        }

        LitePal.updateAll(Friend.class, cvs, "userId=?", userId);

        if ((top == 0 || top == 1) && FriendInfoManager.initHandlers().loadFriend(userId) != null) {
            FriendInfoManager.initHandlers().loadFriend(userId).setTop(top);
        }

        if ((mute == 0 || mute == 1) && FriendInfoManager.initHandlers().loadFriend(userId) != null) {
            FriendInfoManager.initHandlers().loadFriend(userId).setMute(mute);
        }
    }

    /**
     * Marks the row inactive and then asks FriendInfoManager to fetch this user again, with no
     * callback.
     */
    public void resetFriendStatus(final String userId) {
        ContentValues cvs = new ContentValues();
        int status = 0;
        cvs.put("status", status);
        LitePal.updateAll(Friend.class, cvs, "userId=?", userId);

        FriendInfoManager.initHandlers().requestFriendById(userId, null);
    }


    public void saveFriend(final Friend friend, final FindCallback<Friend> callback) {
        // The upsert runs on the io scheduler and the lookup that follows is started on the main
        // thread.
        Observable.create(emitter -> insertFriend(friend, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> notifySavedFriend(friend, callback, t));
    }

    private void insertFriend(Friend friend, ObservableEmitter emitter) throws Exception {
        String userId = null;
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String id = upsertFriend(db, friend);
            userId = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Emits true when upsertFriend returned a user id and false when it returned "" or threw.
        emitter.onNext(StringUtils2.isNotEmpty(userId));
    }

    /**
     * Ignores the emitted success flag and reads the row back by userId. The callback gets the
     * stored row if one exists, otherwise the Friend object that was passed in.
     */
    private static void notifySavedFriend(Friend friend, FindCallback callback, Object t) throws Exception {
        LitePal.where("userId=?", friend.getUserId()).findFirstAsync(Friend.class).listen(new FindCallback<Friend>() {
            @Override
            public void onFinish(Friend t) {
                if (t != null) {
                    if (callback != null) {
                        callback.onFinish(t);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish(friend);
                    }
                }
            }
        });
    }

    /**
     * Holds the shared lock so this sync never runs its transaction at the same time as the mobile
     * sync. Calling saveFriendsFromFendano directly skips the lock.
     */
    public void syncFriendsFromFendano(List<Friend> friends) {
        synchronized (lock) {
            saveFriendsFromFendano(friends);
        }
    }

    /**
     * Holds the same lock as the Fendano sync, so the two syncs run one after the other.
     */
    public void syncFriendsFromMobile(List<Friend> friends) {
        synchronized (lock) {
            saveFriendsFromMobile(friends);
        }
    }

    /**
     * Replaces the server-side friend state in one transaction: rows with type below 0 are
     * deleted, each incoming friend is upserted, and any row without a contact mobile that the
     * list does not name as a live friend is set to status 0.
     */
    public void saveFriendsFromFendano(List<Friend> friends) {
        SQLiteDatabase db = LitePal.getDatabase();
        StringBuilder userIdsBuilder = new StringBuilder();
        db.beginTransaction();

        // Runs after beginTransaction but before the try, so this delete rolls back with the rest
        // if the transaction does not commit.
        db.delete(Friend.class.getSimpleName(), "type<0", null);
        boolean committed = false;

        try {
            for (Friend stranger : friends) {
                String id = upsertFriend(db, stranger);
                // Friends flagged deleted, or whose upsert failed, are left out of the keep-list,
                // so the final update sets them to status 0 as well.
                if (StringUtils2.isNotEmpty(id) && stranger.getIsDeleted() != 1) {
                    if (userIdsBuilder.length() > 0) {
                        userIdsBuilder.append(",");
                    }
                    userIdsBuilder.append(sqlLiteral(id));
                }
            }

            StringBuffer sb = new StringBuffer();
            // With kept ids a and b the clause reads "contactMobile='' and userId not in ( 'a','b'
            // ) "; with none kept, every row without a contact mobile is set to status 0.
            if (StringUtils2.isNotEmpty(userIdsBuilder.toString())) {
                sb.append("contactMobile='' and userId not in ( ");
                sb.append(userIdsBuilder.toString());
                sb.append(" ) ");
            } else {
                sb.append("contactMobile='' ");
            }

            ContentValues cvs = new ContentValues();
            cvs.put("status", new Integer(0));
            // CONFLICT_IGNORE makes SQLite skip rows whose update would break a constraint rather
            // than abort the statement.
            db.updateWithOnConflict(Friend.class.getSimpleName(), cvs, sb.toString(), null, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
            committed = true;
        } catch (Exception e) {
            LogUtils.error("DB", "saveFriendList4FendaNo__事务失败" + e.getMessage());
        } finally {
            // The success event and the dispatch below run only when the transaction committed.
            db.endTransaction();
            if (committed) {
                LogUtils.debug("DB", "saveFriendList4FendaNo__成功");

                LiveBus.getInstance().post(LiveBusKey.REFER_FRIEND_LIST_FROM_FENDANO_SUCCESS, true);
                FriendInfoManager.initHandlers().dispatchFriends(friends);
            }
        }
    }

    /**
     * Phone-contact counterpart of the server sync: registered contacts (non-empty userId) are
     * upserted with their contact fields, and contact rows the list no longer holds are set to
     * status 0 with their contact mobile cleared.
     */
    public void saveFriendsFromMobile(List<Friend> friends) {
        SQLiteDatabase db = LitePal.getDatabase();
        StringBuilder userIdsBuilder = new StringBuilder();
        db.beginTransaction();
        boolean committed = false;
        try {
            for (Friend contact : friends) {
                if (StringUtils2.isNotEmpty(contact.getUserId())) {
                    //如果已经注册则保存至通讯录好友表中
                    String id = upsertMobileFriend(db, contact);
                    if (StringUtils2.isNotEmpty(id)) {
                        if (userIdsBuilder.length() > 0) {
                            userIdsBuilder.append(",");
                        }
                        userIdsBuilder.append(sqlLiteral(id));
                    }
                }
            }

            StringBuffer sb = new StringBuffer();
            if (StringUtils2.isNotEmpty(userIdsBuilder.toString())) {
                // Only rows that carry a contact mobile are touched, so plain server friends keep
                // their status; for example, with ids a and b kept, every other contact row is
                // reset.
                sb.append("contactMobile!='' and userId not in ( ");
                sb.append(userIdsBuilder.toString());
                sb.append(" ) ");
            } else {
                sb.append("contactMobile!='' ");
            }

            LogUtils.debug("DB", "saveFriendList4Mobile__where=====" + sb.toString());

            //清除不存在的联系人
            ContentValues cvs = new ContentValues();
            cvs.put("status", 0);
            cvs.put("contactMobile", "");
            db.updateWithOnConflict(Friend.class.getSimpleName(), cvs, sb.toString(), null, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
            committed = true;
        } catch (Exception e) {
            LogUtils.error("saveFriendList4Mobile__事务失败" + e.getMessage());
        } finally {
            db.endTransaction();
            if (committed) {
                LogUtils.debug("DB", "saveFriendList4Mobile__成功");

                LiveBus.getInstance().post(LiveBusKey.REFER_FRIEND_LIST_FROM_MOBILE_SUCCESS, true);
            }
        }
    }

    /**
     * Tries a plain insert of every mapped field. If the insert is ignored (insertWithOnConflict
     * returns -1), it updates the existing row by userId. Returns the user id on success and "" on
     * failure or exception.
     */
    private String upsertFriend(SQLiteDatabase db, Friend friend) {
        try {
            // first try insert,if exist,then update
            ContentValues cvsOri = CursorMapper.toContentValues(friend);
            long rowId = db.insertWithOnConflict(Friend.class.getSimpleName(), null, cvsOri, SQLiteDatabase.CONFLICT_IGNORE);
            if (rowId > 0) {
                return friend.getUserId();
            } else {
                // Dropping the key and the three contact columns keeps any contact data saved by
                // the mobile sync when a server record updates the same user.
                cvsOri.remove("userId");
                cvsOri.remove("contactId");
                cvsOri.remove("contactName");
                cvsOri.remove("contactMobile");

                rowId = db.updateWithOnConflict(Friend.class.getSimpleName(), cvsOri, "userId = ?",
                        new String[]{friend.getUserId()}, SQLiteDatabase.CONFLICT_IGNORE);
                if (rowId > 0) {
                    return friend.getUserId();
                }
            }
        } catch (Exception e) {
            LogUtils.debug("DB", "保存普通用户失败" + e.getMessage());
        }

        return "";
    }

    /**
     * Insert-then-update like upsertFriend, but limited to contact and profile columns. On update
     * it rewrites only type, contact fields and remark name, so nickname, image and user name stay
     * as the server sync wrote them.
     */
    private String upsertMobileFriend(SQLiteDatabase db, Friend friend) {
        try {
            // first try insert,if exist,then update
            ContentValues cvsOri = new ContentValues();
            cvsOri.put("contactId", friend.getContactId());
            cvsOri.put("contactName", friend.getContactName());
            cvsOri.put("contactMobile", friend.getContactMobile());
            cvsOri.put("type", friend.getType());
            cvsOri.put("userId", friend.getUserId());
            cvsOri.put("nickName", friend.getNickname());
            cvsOri.put("image", friend.getImage());
            cvsOri.put("remarkName", friend.getRemarkName());
            cvsOri.put("userName", friend.getUserName());

            long rowId = db.insertWithOnConflict(Friend.class.getSimpleName(), null, cvsOri, SQLiteDatabase.CONFLICT_IGNORE);
            if (rowId > 0) {
                return friend.getUserId();
            } else {
                ContentValues cvsUpd = new ContentValues();
                cvsUpd.put("type", friend.getType());
                cvsUpd.put("contactId", friend.getContactId());
                cvsUpd.put("contactName", friend.getContactName());
                cvsUpd.put("contactMobile", friend.getContactMobile());
                cvsUpd.put("remarkName", friend.getRemarkName());

                rowId = db.updateWithOnConflict(Friend.class.getSimpleName(), cvsUpd, "userId = ?",
                        new String[]{friend.getUserId()}, SQLiteDatabase.CONFLICT_IGNORE);
                if (rowId > 0) {
                    return friend.getUserId();
                }
            }
        } catch (Exception e) {
            LogUtils.debug("DB", "保存或更新已注册的手机通讯录用户失败" + e.getMessage());
        }

        return "";
    }

    public void deleteFriend(String userId, UpdateOrDeleteCallback callback) {
        // The statistics row is marked with "1" right away, without waiting for the async delete's
        // callback.
        LitePal.deleteAllAsync(Friend.class, "userId=?", userId).listen(callback);

        StatisticsChatDao.getInstance().markStatisticsDeleted(userId, "1");
    }

}

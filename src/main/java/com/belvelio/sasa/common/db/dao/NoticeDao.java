/*
 * Handles post and notice records: it tallies incoming post notices into counters kept in
 * PostPrefs, and stores MyNotice rows through both LitePal's async API and raw SQLite. The
 * constructor builds four "type in (...)" clauses from MessageTypeGroups. Every count,
 * mark-as-read and query picks its rows by one of these clauses, and checkTime 0 marks a row as
 * unread. The public noticeCount and momentCount fields hold the latest unread totals and are
 * rewritten from async callbacks. The batch saves also pass the last saved notice of each kind to
 * RecentChatDao.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNoticeFilter;
import com.belvelio.sasa.common.chat.MessageTypeGroups;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.callback.CountCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class NoticeDao {
    /**
     * Set from the counts in refreshMomentCount, notifyMoment and notifyMomentAfterSave, and reset
     * to 0 when markNoticesRead changes at least one row.
     */
    public int noticeCount;
    /**
     * Set from the counts in refreshNoticeCount, notifyNotice and notifyNoticeAfterSave, and reset
     * to 0 when markMomentsRead changes at least one row.
     */
    public int momentCount;

    /**
     * Shared scratch state for saveNotices and saveNoticesReturnIds, which clear both fields at
     * the start and set them to the last qualifying notice of the batch.
     */
    MyNotice pendingMoment = null;
    MyNotice pendingNotice = null;

    public interface ResultCallback2 {
        void onResult(boolean _result, List<String> list);
    }

    /**
     * Returns without a callback when the list is null, empty, or has no valid notices after
     * filtering. A type 183 notice adds to the friend moment tally when toType is 0, and to the
     * stranger moment tally otherwise. Any other type adds to the stranger notice tally only when
     * toType is not 0. Example: 183/0, 183/2 and 7/1 give 1, 1 and 1; a 7/0 notice is saved but
     * not counted.
     */
    public void handleNewPosts(List<PostNotice> postNotices, ResultCallback2 callback){
        if (postNotices == null || postNotices.size() == 0) {
            return;
        }
        postNotices = PostNoticeFilter.filterValidNotices(postNotices);
        if (postNotices.size() == 0) {
            return;
        }

        int newMomentFriendCount = 0;
        int newMomentStrangerCount = 0;
        int newNoticeStrangerCount = 0;


        for (int i = 0; i < postNotices.size(); i++) {
            PostNotice notice = postNotices.get(i);
            if (notice.getType() == 183) {
                if (notice.getToType() == 0) {
                    newMomentFriendCount++;
                } else {
                    newMomentStrangerCount++;
                }
            } else {
                if (notice.getToType() != 0) {
                    newNoticeStrangerCount++;
                }
            }
        }

        // Each tally is added to its stored total in PostPrefs, and the new total is posted on
        // LiveBus before the notices are saved. Both moment tallies use the POST_NEW_MOMENT key,
        // so when both are non-zero two events go out and the later one carries the stranger
        // total.
        if (newMomentFriendCount > 0) {
            int newMomentCount = PostPrefs.getInstance().getFriendMomentCount() + newMomentFriendCount;
            PostPrefs.getInstance().setFriendMomentCount(newMomentCount);
            LiveBus.getInstance().post("POST_NEW_MOMENT", newMomentCount);
        }

        if (newMomentStrangerCount > 0) {
            int newMomentCount = PostPrefs.getInstance().getStrangerMomentCount() + newMomentStrangerCount;
            PostPrefs.getInstance().setStrangerMomentCount(newMomentCount);
            LiveBus.getInstance().post("POST_NEW_MOMENT", newMomentCount);
        }

        if (newNoticeStrangerCount > 0) {
            int newMomentCount = PostPrefs.getInstance().getStrangerNoticeCount() + newNoticeStrangerCount;
            PostPrefs.getInstance().setStrangerNoticeCount(newMomentCount);
            LiveBus.getInstance().post("post_new_notice", newMomentCount);
        }

        // The callback fires only when at least one id comes back, and then always with true.
        List<String> saveIds = PostNoticeDao.getInstance().saveNoticesAndGetIds(postNotices);
        if (saveIds.size() > 0 && callback != null) {
            callback.onResult(true, saveIds);
        }
    }

    private String momentTypesFilter;
    private String noticeTypesFilter;
    private String friendTypesFilter;
    private String groupTypesFilter;

    /**
     * Returns the single instance Holder builds on first use; the constructor is also public, so
     * other instances can exist with their own counters.
     */
    public static NoticeDao getInstance() {
        return NoticeDao.Holder.INSTANCE;
    }

    public NoticeDao() {
        // Each clause is built by buildTypeClause: moments use groupTypes, notices use
        // mergedTypes, the friend view uses baseTypes and the group view uses extraTypes.
        this.momentTypesFilter = this.buildTypeClause(MessageTypeGroups.groupTypes);
        this.noticeTypesFilter = this.buildTypeClause(MessageTypeGroups.mergedTypes);
        this.friendTypesFilter = this.buildTypeClause(MessageTypeGroups.baseTypes);
        this.groupTypesFilter = this.buildTypeClause(MessageTypeGroups.extraTypes);
    }

    /**
     * For type 114, only applyStatus changes, on rows with the same msgId; the callback gets true
     * when any row was updated. Any other notice replaces the row with its sender and type, and
     * its group id when it has one, or is saved as a new row. A count is then refreshed before the
     * callback runs: moments for grouped notices, notices otherwise.
     */
    public void saveNotice(MyNotice notice, SaveCallback callback) {
        if (notice.getType() == 114) {
            ContentValues values = new ContentValues();
            values.put("applyStatus", notice.optState());
            LitePal.updateAllAsync(MyNotice.class, values, "msgId=?", notice.optMsgId()).listen((rows) -> {
                if (callback != null) {
                    callback.onFinish(rows > 0);
                }

            });
        } else {
            // Copies optGroupId into fromGroupId before saving, so the stored row and the group
            // condition below use the same value.
            notice.setFromGroupId(notice.optGroupId());
            if (StringUtils2.isNotEmpty(notice.optGroupId())) {
                notice.saveOrUpdateAsync("fromId=? and type=? and fromGroupId=?", "" + notice.getFromId(), "" + notice.getType(), notice.getFromGroupId()).listen((success) -> {
                    this.refreshNoticeCount(callback, success);
                });
            } else {
                notice.saveOrUpdateAsync("fromId=? and type=?", "" + notice.getFromId(), "" + notice.getType()).listen((success) -> {
                    this.refreshMomentCount(callback, success);
                });
            }

        }
    }


    /**
     * Recounts unread moments into momentCount, then reports the save result; used for notices
     * that have a group id.
     */
    private void refreshNoticeCount(SaveCallback callback, boolean success) {
        this.countUnreadMoments((count) -> {
            this.momentCount = count;
            if (callback != null) {
                callback.onFinish(success);
            }

        });
    }

    /**
     * Recounts unread notices into noticeCount, then reports the save result; used for notices
     * without a group id.
     */
    private void refreshMomentCount(SaveCallback callback, boolean success) {
        this.countUnreadNotices((count) -> {
            this.noticeCount = count;
            if (callback != null) {
                callback.onFinish(success);
            }

        });
    }

    /**
     * Saves each notice on the calling thread, matching rows the same way saveNotice does. A
     * merged type becomes the pending notice and skips the group check, so a type in both groups
     * counts as merged; a group type becomes the pending moment. Only the last of each kind in the
     * batch is kept, and a null list throws on size().
     */
    public void saveNotices(List<MyNotice> notices) {
        pendingNotice = null;
        pendingMoment = null;
        for (int i = 0; i < notices.size(); ++i) {
            notices.get(i).setFromGroupId(notices.get(i).optGroupId());
            if (StringUtils2.isNotEmpty(notices.get(i).getFromGroupId())) {
                notices.get(i).saveOrUpdate("fromId=? and type=? and fromGroupId=?", new String[]{"" + notices.get(i).getFromId(), "" + notices.get(i).getType(), notices.get(i).getFromGroupId()});
            } else {
                notices.get(i).saveOrUpdate("fromId=? and type=?", new String[]{"" + notices.get(i).getFromId(), "" + notices.get(i).getType()});
            }

            int msgType = notices.get(i).getType();
            if (MessageTypeGroups.isMergedType(msgType)) {
                pendingNotice = notices.get(i);
                continue;
            }

            if (MessageTypeGroups.isGroupType(msgType)) {
                pendingMoment = notices.get(i);
            }
        }

        if (pendingNotice != null) {
            // Copied to a local so the async count callback still gets this notice even if a later
            // call clears or replaces the shared field first.
            MyNotice savedNotice = pendingNotice;
            countUnreadNotices((count) -> {
                this.notifyMoment(count, savedNotice);
            });
        }

        if (pendingMoment != null) {
            MyNotice savedMoment = pendingMoment;
            countUnreadMoments((count) -> {
                this.notifyNotice(count, savedMoment);
            });
        }

    }

    /**
     * Stores the unread notice count and passes the merged-type notice to RecentChatDao with true.
     */
    private void notifyMoment(int count, MyNotice notice) {
        noticeCount = count;
        RecentChatDao.getInstance().saveNotice(notice, true);
    }

    /**
     * Stores the unread moment count and passes the group-type notice to RecentChatDao with false.
     */
    private void notifyNotice(int count, MyNotice notice) {
        momentCount = count;
        RecentChatDao.getInstance().saveNotice(notice, false);
    }

    /**
     * Groups notices like saveNotices, but inside one raw transaction through upsertNotice, and
     * remembers a notice only when its upsert changed a row. If an exception escapes,
     * endTransaction rolls everything back and an empty list is returned without recounting.
     * Otherwise it returns the msgId of every input notice in input order, including those whose
     * upsert returned null.
     */
    public List<String> saveNoticesReturnIds(List<MyNotice> notices) {
        pendingNotice = null;
        pendingMoment = null;
        SQLiteDatabase database = LitePal.getDatabase();
        database.beginTransaction();

        try {
            for (int i = 0; i < notices.size(); ++i) {
                MyNotice orgNotice = null;
                notices.get(i).setFromGroupId(notices.get(i).optGroupId());
                if (StringUtils2.isNotEmpty(notices.get(i).getFromGroupId())) {
                    orgNotice = this.upsertNotice(database, notices.get(i), "fromId=? and type=? and fromGroupId=?", new String[]{"" + notices.get(i).getFromId(), "" + notices.get(i).getType(), notices.get(i).getFromGroupId()});
                } else {
                    orgNotice = this.upsertNotice(database, notices.get(i), "fromId=? and type=?", new String[]{"" + notices.get(i).getFromId(), "" + notices.get(i).getType()});
                }

                if (orgNotice != null) {
                    int msgType = notices.get(i).getType();
                    if (MessageTypeGroups.isMergedType(msgType)) {
                        pendingNotice = notices.get(i);
                    } else if (MessageTypeGroups.isGroupType(msgType)) {
                        pendingMoment = notices.get(i);
                    }
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            database.endTransaction();
        }

        if (pendingNotice != null) {
            MyNotice savedNotice = pendingNotice;
            countUnreadNotices((count) -> {
                this.notifyMomentAfterSave(count, savedNotice);
            });
        }

        if (pendingMoment != null) {
            MyNotice savedMoment = pendingMoment;
            countUnreadMoments((count) -> {
                this.notifyNoticeAfterSave(count, savedMoment);
            });
        }

        List<String> saveNoticeIds = new ArrayList<>();

        for (int i = 0; i < notices.size(); ++i) {
            saveNoticeIds.add(notices.get(i).getMsgId());
        }

        return saveNoticeIds;
    }

    /**
     * Same effect as notifyMoment, used after the transactional save.
     */
    private void notifyMomentAfterSave(int count, MyNotice notice) {
        noticeCount = count;
        RecentChatDao.getInstance().saveNotice(notice, true);

    }

    /**
     * Same effect as notifyNotice, used after the transactional save.
     */
    private void notifyNoticeAfterSave(int count, MyNotice notice) {
        momentCount = count;
        RecentChatDao.getInstance().saveNotice(notice, false);
    }

    /**
     * Reads the msgId of the first row matching where and args. If that msgId is non-empty, every
     * row with it gets the notice's columns, msgId included; otherwise a new row is inserted. Both
     * calls use CONFLICT_IGNORE, so an ignored insert gives -1 and an update that touches nothing
     * gives 0; either returns null, and a positive result returns the notice itself.
     */
    private MyNotice upsertNotice(SQLiteDatabase database, MyNotice notice, String where, String[] args) {
        String existMsgId = "";
        Cursor cursor = database.query(MyNotice.class.getSimpleName(), new String[]{"msgId"}, where, args, (String)null, (String)null, (String)null);
        if (cursor.moveToNext()) {
            existMsgId = cursor.getString(cursor.getColumnIndex("msgId"));
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("fromGroupId", notice.getFromGroupId());
        values.put("fromId", notice.getFromId());
        values.put("fromNickName", notice.getFromNickName());
        values.put("fromHeadImg", notice.getFromHeadImg());
        values.put("toId", notice.getToId());
        values.put("serverTime", notice.getServerTime());
        values.put("msgId", notice.getMsgId());
        values.put("type", notice.getType());
        values.put("msg", notice.getMsg());
        values.put("checkTime", notice.getCheckTime());
        values.put("applyStatus", notice.getApplyStatus());
        long result = StringUtils2.isNotEmpty(existMsgId) ? database.updateWithOnConflict(MyNotice.class.getSimpleName(), values, "msgId =?", new String[]{existMsgId}, 4) :
                database.insertWithOnConflict(MyNotice.class.getSimpleName(), (String)null, values, 4);
        return result > 0L ? notice : null;
    }

    /**
     * Deletes every row with that msgId in the background and reports the count to the callback;
     * deleteNotice below does the same on the calling thread.
     */
    public void deleteNoticeAsync(String msgId, UpdateOrDeleteCallback callback) {
        LitePal.deleteAllAsync(MyNotice.class, "msgId=?", msgId).listen(callback);
    }

    public void deleteNotice(String msgId) {
        LitePal.deleteAll(MyNotice.class, "msgId=?", msgId);
    }

    /**
     * Counts unread rows whose type is in the moment clause; for a group list [1,2] the condition
     * reads checkTime=0 and type in (1,2).
     */
    public void countUnreadMoments(CountCallback callback) {
        LitePal.where("checkTime=0 and " + this.momentTypesFilter).countAsync(MyNotice.class).listen(callback);
    }

    public void countUnreadNotices(CountCallback callback) {
        LitePal.where("checkTime=0 and " + this.noticeTypesFilter).countAsync(MyNotice.class).listen(callback);
    }

    /**
     * Stamps every unread moment row with the current time so it stops counting as unread.
     * momentCount is reset only when at least one row changed, so with nothing unread it keeps its
     * value.
     */
    public void markMomentsRead() {
        ContentValues values = new ContentValues();
        values.put("checkTime", TimeUtil.currentTimeMillis());
        LitePal.updateAllAsync(MyNotice.class, values, "checkTime=0 and " + this.momentTypesFilter).listen((rows) -> {
            if (rows > 0) {
                this.momentCount = 0;
            }

        });
    }

    /**
     * Does the same for the group or friend clause chosen by isGroup, resetting noticeCount when
     * at least one row changed.
     */
    public void markNoticesRead(boolean isGroup) {
        ContentValues values = new ContentValues();
        values.put("checkTime", TimeUtil.currentTimeMillis());
        LitePal.updateAllAsync(MyNotice.class, values, "checkTime=0 and " + (isGroup ? this.groupTypesFilter : this.friendTypesFilter)).listen((rows) -> {
            if (rows > 0) {
                this.noticeCount = 0;
            }

        });
    }

    public LiveData<List<MyNotice>> getMomentNotices() {
        return this.queryNotices(this.momentTypesFilter, true);
    }

    public LiveData<List<MyNotice>> getNotices(boolean isGroup) {
        return this.queryNotices(isGroup ? this.groupTypesFilter : this.friendTypesFilter, false);
    }

    /**
     * Returns the LiveData at once; the list arrives later through postValue, newest id first.
     * With sorted true it only runs the query. With sorted false it first deletes notices with no
     * group id whose applyStatus is '1' or '2', or whose sender is a Friend row with status '1'
     * and type>='0'. The query starts only after that delete reports back, so deleted rows never
     * show up in the result.
     */
    public LiveData<List<MyNotice>> queryNotices(final String where, boolean sorted) {
        if (sorted) {
            MutableLiveData<List<MyNotice>> data = new MutableLiveData<>();
            LitePal.where(where).order("id desc").findAsync(MyNotice.class).listen(new FindMultiCallback<MyNotice>() {
                @Override
                public void onFinish(List<MyNotice> allFriends) {
                    data.postValue(allFriends);
                }
            });
            return data;
        } else {
            MutableLiveData<List<MyNotice>> data = new MutableLiveData<>();
            String cleanupWhere = "(fromGroupId is null or fromGroupId='') and (( applyStatus='1' or applyStatus='2') or fromId in ( select userId from " + Friend.class.getSimpleName() + " where status='1' and type>='0' ))";
            LitePal.deleteAllAsync(MyNotice.class.getSimpleName(), cleanupWhere).listen((count) -> {
                LitePal.where(where).order("id desc").findAsync(MyNotice.class).listen(new FindMultiCallback<MyNotice>() {
                    @Override
                    public void onFinish(List<MyNotice> allFriends) {
                        data.postValue(allFriends);
                    }
                });
            });
            return data;
        }
    }

    /**
     * Runs the same cleanup as queryNotices with sorted false, then returns only friend-type
     * notices from userId, newest first.
     */
    public LiveData<List<MyNotice>> getFriendNotices(String userId) {
        MutableLiveData<List<MyNotice>> data = new MutableLiveData<>();
        String cleanupWhere = "(fromGroupId is null or fromGroupId='') and (( applyStatus='1' or applyStatus='2') or " +
                "fromId in ( select userId from " + Friend.class.getSimpleName() +
                " where status='1' and type>='0' ))";
        LitePal.deleteAllAsync(MyNotice.class.getSimpleName(), cleanupWhere).listen((count) -> {
            LitePal.where(this.friendTypesFilter + " and fromId=?", String.valueOf(userId)).order("id desc").findAsync(MyNotice.class).listen(new FindMultiCallback<MyNotice>() {
                @Override
                public void onFinish(List<MyNotice> allFriends) {
                    data.postValue(allFriends);
                }
            });
        });
        return data;
    }

    /**
     * Joins the ids with commas inside parentheses, e.g. [3,5,8] gives type in (3,5,8).
     */
    private String buildTypeClause(List<Integer> types) {
        StringBuffer where = new StringBuffer();
        where.append("type in ");
        where.append("(");

        for (int i = 0; i < types.size(); ++i) {
            where.append(String.valueOf(types.get(i)));
            if (i < types.size() - 1) {
                where.append(",");
            }
        }

        where.append(")");
        return where.toString();
    }

    /**
     * Loaded by the JVM on the first getInstance call, so the shared instance and its four clauses
     * are built once, on demand.
     */
    private static class Holder {

        private static final NoticeDao INSTANCE = new NoticeDao();

    }

}

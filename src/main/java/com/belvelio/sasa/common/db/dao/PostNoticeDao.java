/*
 * Persists post notices in LitePal and serves them to LiveData screens in pages. Saving upserts on
 * the msgId and type pair and also hands each notice to PostChatDao, which keeps a chat copy of
 * public-account messages. Four loaders split notices by toType (0 for system, nonzero otherwise)
 * and by opType. Each loader pages backwards from an inclusive serverTime and wraps the list with
 * an append flag. Column updates target rows by msgId, except checkTime, which is set in bulk up
 * to a given time. The reaudit pair rebuilds the nested JSON in msg.
 */
package com.belvelio.sasa.common.db.dao;

import android.content.ContentValues;

import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.MomentNotifyMessageBean;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNoticesLiveData;
import com.belvelio.sasa.common.bean.post.PostNotificationMsgBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class PostNoticeDao {
    private static class SingletonHolder {
        private static final PostNoticeDao INSTANCE = new PostNoticeDao();
    }

    public static PostNoticeDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 保存消息
     *
     * @param notice   notice
     * @param callback callback 当消息已经保存，复值已经更新或新增成功，会回调 onFinish 参数为 true
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveNotice(PostNotice notice, SaveCallback callback) {
        // Upserts keyed on msgId and type, so the same msgId with another type is stored as a
        // separate row. The chat copy starts right after and does not wait for this write to
        // finish or succeed.
        notice.saveOrUpdateAsync("msgId=? and type=?", "" + notice.getMsgId(), "" + notice.getType()).listen(saved -> notifyNoticeSaved(callback, notice, saved));
        // 保存公众号消息，同时作为聊天消息
        PostChatDao.getInstance().saveNoticeAsChat(notice);
    }

    private static void notifyNoticeSaved(SaveCallback callback, PostNotice notice, boolean saved) {
        // The push notification goes out only when a callback was given, and only after that
        // callback has been told the save result, whether true or false.
        if (callback != null) {
            callback.onFinish(saved);
            PushUtil.notifyPostNotice(notice);
        }
    }

    public List<String> saveNoticesAndGetIds(List<PostNotice> notices) {
        // saveNotices writes the notice rows synchronously before the ids are collected; the ids
        // keep list order, and an empty list yields an empty result.
        saveNotices(notices);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < notices.size(); i++) {
            ids.add(notices.get(i).getMsgId());
        }

        return ids;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveNotices(List<PostNotice> notices) {
        for (int i = 0; i < notices.size(); i++) {
            // Runs a synchronous upsert on the calling thread, one notice at a time, with the same
            // msgId and type key as saveNotice; no push notification is sent here.
            notices.get(i).saveOrUpdate("msgId=? and type=?", "" + notices.get(i).getMsgId(), "" + notices.get(i).getType());
            // 同时保存为公众号消息（如果是）
            PostChatDao.getInstance().saveNoticeAsChat(notices.get(i));
        }
    }

    public void deleteSystemNotices(MutableLiveData<Integer> data) {
        // The notice delete count and the chat delete count from the call below are both posted to
        // the same data, so observers can receive two values in either order.
        LitePal.deleteAllAsync(PostNotice.class, "toType=0").listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                data.postValue(rowsAffected);
            }
        });
        PostChatDao.getInstance().deleteChats(data, false);
    }

    public void deleteUserNotices(MutableLiveData<Integer> data) {
        // Removes every non-system notice and then the business-mode chats, again posting both
        // counts to data.
        LitePal.deleteAllAsync(PostNotice.class, "toType!=0").listen(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                data.postValue(rowsAffected);
            }
        });
        PostChatDao.getInstance().deleteChats(data, true);
    }

    /**
     * topMsgTime is inclusive, and results are ordered by msgId descending and capped at pageSize.
     * opType 15 rows are left out, and isPushToStack is passed through as the append flag.
     */
    public void loadPersonalNotices(MutableLiveData<PostNoticesLiveData> data, String topMsgTime, int pageSize, boolean isPushToStack) {
        // toType=0 为系统消息，这里需要过滤，为用户消息
        LitePal.
                where("serverTime <= ? and toType=0 and opType!=15", topMsgTime)
                .order("msgId desc")
                .limit(pageSize)
                .findAsync(PostNotice.class)
                .listen(new FindMultiCallback<PostNotice>() {
                    @Override
                    public void onFinish(List<PostNotice> postNotices) {
                        PostNoticesLiveData liveData1 = new PostNoticesLiveData();
                        liveData1.setPostNotices(postNotices);
                        liveData1.setAppend(isPushToStack);
                        data.postValue(liveData1);
                    }
                });
    }

    /**
     * Uses the same toType 0 filter and paging as loadPersonalNotices but keeps only opType 15 or
     * 0, so opType 0 rows appear in both lists.
     */
    public void loadSystemNotices(MutableLiveData<PostNoticesLiveData> data, String topMsgTime, int pageSize, boolean isPushToStack) {
        // toType=0 为系统消息，这里需要过滤，为用户消息
        // 过滤激活消息 MsgType.ACTIVATE  opType=15
        // 加入finds消息 opType==0
        LitePal.
                where("serverTime <= ? and toType=0 and (opType=15 or opType=0)", topMsgTime)
                .order("msgId desc")
                .limit(pageSize)
                .findAsync(PostNotice.class)
                .listen(postNotices -> postSystemResult(isPushToStack, data, postNotices));
    }

    /**
     * Wraps the rows with the append flag and posts them with postValue from the callback thread;
     * the raw types let the lambda pass the found list straight through.
     */
    private static void postSystemResult(boolean isPushToStack, MutableLiveData data, List postNotices) {
        PostNoticesLiveData liveData1 = new PostNoticesLiveData();
        liveData1.setPostNotices(postNotices);
        liveData1.setAppend(isPushToStack);
        data.postValue(liveData1);
    }

    /**
     * Selects non-system rows (toType not 0) except opType 15, paged like the system loaders.
     */
    public void loadGroupNotices(MutableLiveData<PostNoticesLiveData> groupNoticesLiveData, String topMsgTime, int pageSize, boolean isPushToStack) {
        // toType!=0 为群通知消息，这里为非系统消息，即为群消息
        LitePal.
                where("serverTime <= ? and toType!=0 and opType!=15", topMsgTime)
                .order("msgId desc")
                .limit(pageSize)
                .findAsync(PostNotice.class)
                .listen(postNotices -> postGroupResult(isPushToStack, groupNoticesLiveData, postNotices));
    }

    private static void postGroupResult(boolean isPushToStack, MutableLiveData groupNoticesLiveData, List postNotices) {
        PostNoticesLiveData liveData1 = new PostNoticesLiveData();
        liveData1.setPostNotices(postNotices);
        liveData1.setAppend(isPushToStack);
        groupNoticesLiveData.postValue(liveData1);
    }

    /**
     * 加载非系统消息，即为好友或组用户的消息
     *
     * @param data          data
     * @param topMsgTime    topMsgTime
     * @param pageSize      pageSize
     * @param isPushToStack isPushToStack
     */
    public void loadUserNotices(MutableLiveData<PostNoticesLiveData> data, String topMsgTime, int pageSize, boolean isPushToStack) {
        // toType!=0 为群通知消息，这里为非系统消息，即为群消息
        // 过滤激活消息  opType=15
        // 加入finds消息  opType==0
        LitePal.where("serverTime <= ? and toType!=0 and (opType=15 or opType=0)", topMsgTime)
                .order("msgId desc")
                .limit(pageSize)
                .findAsync(PostNotice.class)
                .listen(postNotices -> postUserResult(isPushToStack, data, postNotices));
    }

    /**
     * Does the same wrapping as the other post helpers for loadUserNotices, whose query keeps only
     * non-system rows with opType 15 or 0.
     */
    private static void postUserResult(boolean isPushToStack, MutableLiveData data, List postNotices) {
        PostNoticesLiveData liveData1 = new PostNoticesLiveData();
        liveData1.setPostNotices(postNotices);
        liveData1.setAppend(isPushToStack);
        data.postValue(liveData1);
    }


    /**
     * 标记已检查的系统消息，即置入 checkTime 信息
     *
     * @param topMsgTime topMsgTime
     */
    public void markNoticesChecked(String topMsgTime) {
        // Only system rows whose checkTime is still "0" and that are no newer than topMsgTime get
        // the current server seconds, so rows already checked keep their first stamp.
        ContentValues values = new ContentValues();
        values.put("checkTime", TimeUtil.serverSeconds());
        LitePal.
                updateAllAsync(PostNotice.class, values, "checkTime=? and serverTime<=? and toType=0", "0", topMsgTime)
                .listen(numsUpdated -> onCheckTimeUpdated(numsUpdated));
    }

    /**
     * The updated count is not acted on.
     */
    private static void onCheckTimeUpdated(int numsUpdated) {
        //normally callback
    }

    /**
     * 直接更新申请状态
     */
    public void updateApplyStatus(String msgId, int applyStatus) {
        // Updates every row with this msgId, whatever its type.
        ContentValues values = new ContentValues();
        values.put("applyStatus", applyStatus);
        LitePal.
                updateAllAsync(PostNotice.class, values, "msgId=?", msgId)
                .listen(numsUpdated -> onApplyStatusUpdated(numsUpdated));
    }

    private static void onApplyStatusUpdated(int numsUpdated) {
        //normally callback
    }

    public void updateTagStatus(String msgId, int tagStatus) {
        // Works like updateApplyStatus, but for the tagStatus column.
        ContentValues values = new ContentValues();
        values.put("tagStatus", tagStatus);
        LitePal.
                updateAllAsync(PostNotice.class, values, "msgId=?", msgId)
                .listen(numsUpdated -> onTagStatusUpdated(numsUpdated));
    }

    private static void onTagStatusUpdated(int numsUpdated) {
        //normally callback
    }

    /**
     * 标记为不可再次审核
     *
     * @param notice notice
     */
    public void markNotReauditable(PostNotice notice) {
        // 先组织一下数据
        PostNotificationMsgBean postNotificationMsgBean = GsonProvider.getGson().fromJson(notice.getMsg(), PostNotificationMsgBean.class);
        // msg holds JSON whose body field is itself a JSON string, so the body is decoded, given
        // reauditable 0 and re-encoded, then stored back before the outer object is serialised.
        MomentNotifyMessageBean momentNotifyMessageBean = GsonProvider.getGson().fromJson(postNotificationMsgBean.getBody(), MomentNotifyMessageBean.class);
        momentNotifyMessageBean.setReauditable(0);
        postNotificationMsgBean.setBody(GsonProvider.getGson().toJson(momentNotifyMessageBean));

        // The rebuilt msg replaces the column on every row with this msgId; the in-memory notice
        // object is not changed.
        ContentValues values = new ContentValues();
        values.put("msg", GsonProvider.getGson().toJson(postNotificationMsgBean));
        LitePal.
                updateAllAsync(PostNotice.class, values, "msgId=?", notice.getMsgId())
                .listen(numsUpdated -> onReauditUpdated(numsUpdated));
    }

    /**
     * Performs the same reauditable-0 rewrite as markNotReauditable but only returns the new msg
     * string, leaving the table untouched.
     */
    public String buildReauditMessage(PostNotice notice) {
        // 先组织一下数据
        PostNotificationMsgBean postNotificationMsgBean = GsonProvider.getGson().fromJson(notice.getMsg(), PostNotificationMsgBean.class);
        MomentNotifyMessageBean momentNotifyMessageBean = GsonProvider.getGson().fromJson(postNotificationMsgBean.getBody(), MomentNotifyMessageBean.class);
        momentNotifyMessageBean.setReauditable(0);
        postNotificationMsgBean.setBody(GsonProvider.getGson().toJson(momentNotifyMessageBean));
        return GsonProvider.getGson().toJson(postNotificationMsgBean);
    }

    private static void onReauditUpdated(int numsUpdated) {
        // normally callback
    }
}

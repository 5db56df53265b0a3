/*
 * Persists chat messages with LitePal and reads them back asynchronously into LiveData. Incoming
 * notices whose JSON payload marks a public-account chat are copied into PostChatBean rows through
 * saveChat, which upserts on msgId and then announces the new row on LiveBus. History and list
 * queries page backwards by serverTime, newest first, and return at most AppConfig.maxListSize
 * rows. PostPrefs supplies the user type and business mode that decide which rows match. Deletion
 * is scoped to the logged-in user's id from UserCookies.
 */
package com.belvelio.sasa.common.db.dao;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.post.PostChatBean;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;

public class PostChatDao {
    /**
     * The JVM initialises this holder on the first getInstance call, so one PostChatDao is built
     * lazily and shared by every caller, including the nested saveChat call below.
     */
    private static class SingletonHolder {
        private static final PostChatDao INSTANCE = new PostChatDao();
    }

    public static PostChatDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 保存公众号聊天记录
     */
    public void saveNoticeAsChat(PostNotice notice) {
        // 保存所有类型为公众号的聊天
        try {
            // The notice's msg must be a JSON object; if parsing or either key lookup fails, the
            // JSONException is caught at the end and nothing is saved.
            JSONObject jsonObject = new JSONObject(notice.getMsg());
            // The key is read exactly as spelled, and notices whose type is not a public-account
            // chat are skipped without saving anything.
            if (PostNotice.isPublicAccountChat(jsonObject.getInt("opTpye"))) {
                String msgData = jsonObject.getString("msg");
                PostChatBean chatBean = new PostChatBean();
                chatBean.setState(1);
                chatBean.setMsgId(notice.getMsgId());
                chatBean.setMsg(msgData);
                chatBean.setServerTime(notice.getServerTime());
                // 这里targetId为来源ID 使用来源id作为targetId
                chatBean.setTargetId(notice.getFromId());
                chatBean.setFromUserId(notice.getFromId());
                chatBean.setFromUserImage(notice.getFromHeadImg());
                chatBean.setFromUserName(notice.getFromNickName());
                chatBean.setToUserId(notice.getToId());
                chatBean.setFromType(notice.getFromType());
                chatBean.setToType(notice.getToType());
                // 设置激活相关状态
                chatBean.setFromActiveType(notice.getFromActiveType());
                chatBean.setToActiveType(notice.getToActiveType());
                chatBean.setFromHeadStr(notice.getFromHeadStr());
                // The LiveBus event fires only after the upsert reports success, so listeners
                // receive a bean that is already in the table.
                getInstance().saveChat(chatBean, new SaveCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        LogUtils.logMessage("PostChatBean：" + success);
                        if (success) {
                            LiveBus.getInstance().post("post_new_notice_public_account_chat", chatBean);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存聊天记录
     *
     * @param bean     bean
     * @param callback 回调，如果保存成功，回调为 onFinish，并带有 true 参数
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveChat(PostChatBean bean, SaveCallback callback) {
        // Upserts keyed on msgId, so a second save of the same message updates the existing row
        // instead of adding a duplicate; the callback runs when the async write finishes.
        bean.saveOrUpdateAsync("msgId=?", bean.getMsgId()).listen(saved -> notifyChatSaved(callback, saved));
    }

    /**
     * A null callback is allowed, and the save result is then dropped.
     */
    private static void notifyChatSaved(SaveCallback callback, boolean saved) {
        if (callback != null) {
            callback.onFinish(saved);
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    public void loadChatHistory(MutableLiveData<List<PostChatBean>> data, String targetUserId, int fromType, String firstServerTime) {
        // Matches the conversation in both directions: rows sent by the target (fromUserId equals
        // targetUserId), or rows under the same targetId sent by someone else, with fromType and
        // the current user type swapped between the two clauses.
        int currentUserType = PostPrefs.getInstance().getUserType();
        // An empty firstServerTime loads the newest page; otherwise only rows strictly older than
        // it are returned, so passing the serverTime of the oldest message on screen fetches the
        // next older page without repeating it.
        if (TextUtils.isEmpty(firstServerTime)) {
            LitePal
                    .where("(targetId=? and fromUserId=? and fromType=? and toType=" + currentUserType
                                    + ") or (targetId=? and fromUserId!=? and toType=? and fromType=?)",
                            targetUserId, targetUserId, "" + fromType, targetUserId, targetUserId, "" + fromType, "" + currentUserType)
                    .order("serverTime desc")
                    .limit(AppConfig.maxListSize)
                    .findAsync(PostChatBean.class)
                    .listen(data::postValue);
        } else {
            LitePal
                    .where(
                            "((targetId=? and fromUserId=? and fromType=? and toType=" + currentUserType
                                    + ") or (targetId=? and fromUserId!=? and toType=? and fromType=?)) and serverTime<?",
                            targetUserId, targetUserId, "" + fromType, targetUserId, targetUserId, "" + fromType, "" + currentUserType, firstServerTime)
                    .order("serverTime desc")
                    .limit(AppConfig.maxListSize)
                    .findAsync(PostChatBean.class)
                    .listen(data::postValue);
        }
    }

    /**
     * 判断商户模式和普通模式，加载对应的聊天列表
     */
    public void loadChatList(MutableLiveData<List<PostChatBean>> data, String users, String curMsgServerTime, boolean isLoadMore) {
        // 加载公众号相关
        boolean isBusinessUser = PostPrefs.getInstance().isBusinessUser();
        // Business users see only rows whose fromType is not 0, and other users see only rows with
        // fromType 0; both branches page the same way as loadChatHistory.
        if (isBusinessUser) {
            // An empty curMsgServerTime means the first page; a value returns up to maxListSize
            // rows with serverTime below it, newest first.
            if (TextUtils.isEmpty(curMsgServerTime)) {
                LitePal
                        .where("targetId=? and fromType!=0", users)
                        .order("serverTime desc")
                        .limit(AppConfig.maxListSize)
                        .findAsync(PostChatBean.class)
                        .listen(data::postValue);
            } else {
                LitePal
                        .where("targetId=? and serverTime<? and fromType!=0", users, curMsgServerTime)
                        .order("serverTime desc")
                        .limit(AppConfig.maxListSize)
                        .findAsync(PostChatBean.class)
                        .listen(data::postValue);
            }
        } else {
            // 加载正常列表
            if (TextUtils.isEmpty(curMsgServerTime)) {
                LitePal
                        .where("targetId=? and fromType=0", users)
                        .order("serverTime desc")
                        .limit(AppConfig.maxListSize)
                        .findAsync(PostChatBean.class)
                        .listen(data::postValue);
            } else {
                LitePal
                        .where("targetId=? and serverTime<? and fromType=0", users, curMsgServerTime)
                        .order("serverTime desc")
                        .limit(AppConfig.maxListSize)
                        .findAsync(PostChatBean.class)
                        .listen(data::postValue);
            }
        }
    }


    /**
     * 清空会话聊天
     */
    public void deleteChats(MutableLiveData<Integer> data, boolean isBusinessUser) {
        // The user id is read at call time, and both the sender and recipient sides are matched,
        // so messages the user sent or received in the chosen mode are removed.
        String userId = UserCookies.getUserInfo().getUserId();
        // Business mode deletes rows with a nonzero type on the user's side, and personal mode
        // deletes rows with type 0; the deleted row count is posted to data.
        if (isBusinessUser) {
            LitePal
                    .deleteAllAsync(PostChatBean.class, "(fromUserId =?" +
                            " and fromType!=0) or (toUserId =? and toType!=0)", String.valueOf(userId), String.valueOf(userId))
                    .listen(data::postValue);
        } else {
            LitePal
                    .deleteAllAsync(PostChatBean.class, "(fromUserId =?" +
                            " and fromType=0) or (toUserId =? and toType=0)", String.valueOf(userId), String.valueOf(userId))
                    .listen(data::postValue);
        }

    }

}

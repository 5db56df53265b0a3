/*
 * Serves the notification list, detail and re-audit screens. PostNoticeDao loads lists into
 * noticesLiveData, and clearing writes a count into unreadCountLiveData. Pass-through, audit-tag
 * and appeal actions are HTTP requests whose callbacks post a result object keyed by message id,
 * plus error or warning text. onNoticesLoaded sets header flags on the loaded beans. It also
 * records in noCheckTime whether any notice in the list has a check time.
 */
package com.belvelio.sasa.post.business.notification;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNoticesLiveData;
import com.belvelio.sasa.common.db.dao.PostNoticeDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.PostPassThroughLiveData;

import java.util.List;

public class PostNotificationViewModel extends AbsViewModel<BasePostDefault> {
    private MutableLiveData<PostNoticesLiveData> noticesLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> unreadCountLiveData = new MutableLiveData<>();
    private MutableLiveData<PostPassThroughLiveData> passThroughLiveData = new MutableLiveData<>();
    private MutableLiveData<PostPassThroughLiveData> auditLiveData = new MutableLiveData<>();
    /**
     * True when the last assignHeader pass found no notice with a check time; it is left unchanged
     * when the first notice already has one.
     */
    private boolean noCheckTime = false;

    public PostNotificationViewModel(@NonNull Application application) {
        super(application);
    }

    public boolean isNoCheckTime() {
        return noCheckTime;
    }

    public MutableLiveData<PostPassThroughLiveData> getAuditLiveData() {
        return auditLiveData;
    }

    public MutableLiveData<PostPassThroughLiveData> getPassThroughLiveData() {
        return passThroughLiveData;
    }

    public MutableLiveData<Integer> getUnreadCountLiveData() {
        return unreadCountLiveData;
    }

    public MutableLiveData<PostNoticesLiveData> getNoticesLiveData() {
        return noticesLiveData;
    }

    /**
     * Type 1 loads personal notices and type 0 system notices, each with 100 as the count
     * argument; any other type loads nothing.
     */
    public void loadNoticesByType(String userId, int type, boolean isRefresh) {
        if (type == 1) {
            PostNoticeDao.getInstance().loadPersonalNotices(noticesLiveData, userId, 100, isRefresh);
        } else if (type == 0) {
            PostNoticeDao.getInstance().loadSystemNotices(noticesLiveData, userId, 100, isRefresh);
        }
    }

    /**
     * The same type switch keyed by targetId: type 1 loads group notices and type 0 user notices.
     */
    public void loadMoreNotices(String targetId, int type, boolean isRefresh) {
        if (type == 1) {
            PostNoticeDao.getInstance().loadGroupNotices(noticesLiveData, targetId, 100, isRefresh);
        } else if (type == 0) {
            PostNoticeDao.getInstance().loadUserNotices(noticesLiveData, targetId, 100, isRefresh);
        }
    }

    /**
     * Business users delete user notices and everyone else system notices; the DAO reports the
     * count through unreadCountLiveData, which the notification activity forwards.
     */
    public void refreshUnreadCount() {
        if (PostPrefs.getInstance().isBusinessUser()) {
            PostNoticeDao.getInstance().deleteUserNotices(unreadCountLiveData);
        } else {
            PostNoticeDao.getInstance().deleteSystemNotices(unreadCountLiveData);
        }

    }

    /**
     * This and removeNotice both pass the id to markNoticesChecked and do nothing else.
     */
    public void deleteNotice(String msgId) {
        PostNoticeDao.getInstance().markNoticesChecked(msgId);
    }

    public void removeNotice(String msgId) {
        PostNoticeDao.getInstance().markNoticesChecked(msgId);
    }

    /**
     * The first notice always becomes a header; if it was never checked, assignHeader also marks
     * the first checked one, so check times [0, 0, 5, 9] give headers at 0 and 2 with noCheckTime
     * false, and [0, 0] gives only index 0 with noCheckTime true.
     */
    public void onNoticesLoaded(List<PostNotice> list) {
        if (list != null && list.size() > 0) {
            PostNotice first = list.get(0);
            first.setHeader(true);
            if (first.getCheckTime() == 0) {
                assignHeader(list);
            }
        }
    }

    public void assignHeader(List<PostNotice> list) {
        int checkedIndex = findFirstCheckedIndex(list);
        if (checkedIndex != -1) {
            PostNotice msg = list.get(checkedIndex);
            msg.setHeader(true);
            noCheckTime = false;
        } else {
            noCheckTime = true;
        }
    }

    private int findFirstCheckedIndex(List<PostNotice> list) {
        for (int i = 0; i < list.size(); i++) {
            PostNotice msg = list.get(i);
            if (msg.getCheckTime() != 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first match by msgId and skips null entries; a null or empty list, an empty id
     * or no match gives -1.
     */
    public int indexOfNotice(List<PostNotice> list, String msgId) {
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(msgId)) {
            for (int i = 0; i < list.size(); i++) {
                PostNotice item = list.get(i);
                if (item != null && msgId.equals(item.getMsgId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The caller's own user type goes in targetUserType and fromUserType goes in userType;
     * followId is the other user's id.
     */
    public void updatePassThroughState(String msgId, int state, String fromUserId, int fromUserType) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/passThrough")
                .addParam("followId", (Object) fromUserId)
                .addParam("targetUserType", PostPrefs.getInstance().getUserType())
                .addParam("userType", fromUserType)
                .addParam("state", state);

        getModel().execute(request, resp -> onPassThroughResponse(state, msgId, resp));
    }

    /**
     * Success and failure both post a result with the requested state and msg id so the screen can
     * find the row; a failure also posts the server message as an error.
     */
    private void onPassThroughResponse(int followState, String msgId, BaseResp resp) {
        PostPassThroughLiveData data = new PostPassThroughLiveData();
        data.setState(followState);
        data.setMsgId(msgId);
        data.setResultSuccess(resp.isOk());
        getPassThroughLiveData().postValue(data);
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void submitAuditTag(String msgId, int state, String userId, String articleId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/notify/audit_tag")
                .addParam("userId", (Object) userId)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("articleId", (Object) articleId)
                .addParam("state", state);

        getModel().execute(request, resp -> onAuditTagResponse(state, msgId, resp));
    }

    /**
     * On success a warning reads Approved for state 1 and Declined for any other state, so state 2
     * gives Declined.
     */
    private void onAuditTagResponse(int state, String msgId, BaseResp resp) {
        PostPassThroughLiveData data = new PostPassThroughLiveData();
        data.setState(state);
        data.setMsgId(msgId);
        data.setResultSuccess(resp.isOk());
        getAuditLiveData().postValue(data);
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
        } else if (state == 1) {
            getWarningLiveData().postValue("Approved");
        } else {
            getWarningLiveData().postValue("Declined");
        }
    }

    /**
     * Loading is turned on here and off in onAppealResponse before the result is checked.
     */
    public void applyAppeal(String reviewId, int appealType, String applyReason) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/contentfilter/appeal/apply")
                .addParam("reviewId", (Object) reviewId)
                .addParam("appealType", appealType)
                .addParam("applyReason", (Object) applyReason);

        getModel().execute(request, this::onAppealResponse);
    }

    /**
     * Success shows the server message as a warning and broadcasts post_appeal_apply_success as
     * true, which the re-audit and message detail screens observe to close.
     */
    private void onAppealResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getWarningLiveData().postValue(resp.getMsg());
            LiveBus.getInstance().post("post_appeal_apply_success", true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

}

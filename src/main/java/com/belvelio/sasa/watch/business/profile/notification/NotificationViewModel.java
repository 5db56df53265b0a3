/*
 * Sends the notification requests for this screen: paged notice lists, mark-as-read, delete-all
 * and appeal. Page data reaches the UI through one LiveData reused across calls. One-off outcomes
 * go out as LiveBus events or through the base class's loading, warning and error LiveData. Every
 * request runs through getModel().execute with a callback, and the callbacks use postValue, which
 * delivers on the main thread whichever thread runs them.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.WatchNoticePageData;

public class NotificationViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    private MutableLiveData<WatchNoticePageData> noticeData;
    private int mPageIndex = 0;

    public NotificationViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Lazily creates one LiveData and returns it on every call, so all pages arrive through the
     * same stream; each request asks for 40 items.
     */
    public MutableLiveData<WatchNoticePageData> fetchNotices(int type, int pageIndex) {
        if (noticeData == null) {
            noticeData = new MutableLiveData<>();
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/getNotice")
                .addParam("type", type)
                .addParam("page", pageIndex)
                .addParam("size", 40);
        getModel().execute(request, resp -> {
            handleNoticeResponse(pageIndex, resp);
        });
        return noticeData;
    }

    private void handleNoticeResponse(int pageIndex, BaseResp resp) {
        WatchNoticePageData data = resp.getData(WatchNoticePageData.class);
        // When the response carries no data, an empty page object is sent instead; its success
        // flag is not set here.
        if (data == null) {
            data = new WatchNoticePageData();
        } else {
            data.setRequestSuccess(resp.isOk());
        }
        // pageIndex 0 gives append false, and any other index gives true.
        data.setAppend(pageIndex != 0);
        if (noticeData != null) {
            noticeData.postValue(data);
        }
    }

    public void markNoticeRead() {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/readNotice")
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());
        getModel().execute(request, NotificationViewModel::onNoticeRead);
    }

    private static void onNoticeRead(BaseResp resp) {
        // Only code 200 resets the notification number to 0 over LiveBus; a null response is
        // skipped.
        if (resp != null && resp.getCode() == 200) {
            LiveBus.get().post("watch_notification_number", 0);
        }
    }

    public void deleteAllNotices() {
        // Loading is switched on before the request and switched off in the callback whatever the
        // outcome.
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/delNotice");
        getModel().execute(request, this::onNoticesDeleted);
    }

    private void onNoticesDeleted(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveBus.get().post("watch_notification_del_all", true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * On success the server message is posted as a warning and the appeal-success event goes out,
     * which NotificationListFragment answers with a full refresh. On failure the message goes to
     * the error LiveData.
     */
    public void appealReview(String reviewId, int appealType, String applyReason, String messageId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/review/appeal/appeal")
                .addParam("reviewId", (Object) reviewId)
                .addParam("appealType", appealType)
                .addParam("applyReason", (Object) applyReason)
                .addParam("messageId", (Object) messageId);
        getModel().execute(request, this::onAppealResult);
    }

    private void onAppealResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getWarningLiveData().postValue(resp.getMsg());
            LiveBus.get().post("watch_appeal_apply_success", true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

}

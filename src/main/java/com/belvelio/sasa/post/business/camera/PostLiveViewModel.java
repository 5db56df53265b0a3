/*
 * ViewModel that sends four live-agora requests: check whether a star account is active, fetch an
 * OBS stream, quit a live session, and schedule a live start. Each public method posts loading
 * true, builds an HttpRequest and hands it to the model with a callback. The matching private
 * handler posts loading false first. It then posts either the parsed result to a lazily created
 * LiveData or the response message to the error LiveData. Results go out through postValue, so
 * they reach observers on the main thread, and several posts made before delivery collapse into
 * the last one.
 */
package com.belvelio.sasa.post.business.camera;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.live.base.BaseLiveViewModel;
import com.belvelio.sasa.live.base.LiveModel;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;
import com.belvelio.sasa.live.views.LiveConfig;

/**
 * 直播准备页 ViewModel (post and watch live-ready screens).
 */
public class PostLiveViewModel extends BaseLiveViewModel<LiveModel> {

    /**
     * Each LiveData below is created on first access by its getter, not in the constructor. Use
     * the getter, because the field may still be null.
     */
    private MutableLiveData<String> submitResultLiveData;
    private MutableLiveData<LiveStarAccountInfoReq> starAccountInfoLiveData;
    private MutableLiveData<LiveStarAccountInfoReq> guestAccountInfoLiveData;
    private MutableLiveData<LiveObsStreamBean> obsStreamLiveData;

    public PostLiveViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Carries the response code of a successful schedule request, as a String.
     */
    public MutableLiveData<String> getSubmitResult() {
        if (submitResultLiveData == null) {
            submitResultLiveData = new MutableLiveData<>();
        }
        return submitResultLiveData;
    }

    /**
     * Receives the activation result when userType is 0.
     */
    public MutableLiveData<LiveStarAccountInfoReq> getStarAccountInfo() {
        if (starAccountInfoLiveData == null) {
            starAccountInfoLiveData = new MutableLiveData<>();
        }
        return starAccountInfoLiveData;
    }

    /**
     * Receives the activation result for any userType other than 0.
     */
    public MutableLiveData<LiveStarAccountInfoReq> getGuestAccountInfo() {
        if (guestAccountInfoLiveData == null) {
            guestAccountInfoLiveData = new MutableLiveData<>();
        }
        return guestAccountInfoLiveData;
    }

    /**
     * Receives the stream data fetched by loadObsStream.
     */
    public MutableLiveData<LiveObsStreamBean> getObsStreamInfo() {
        if (obsStreamLiveData == null) {
            obsStreamLiveData = new MutableLiveData<>();
        }
        return obsStreamLiveData;
    }

    //星⭐账户是否激活
    public void checkAccountActivated(int userType) {
        // Loading goes true before the request is sent. The handler sets it back to false on both
        // success and failure.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/account/isActivated")
                .put("userType", userType);
        // userType is captured in the lambda so the handler can route the result to the star or
        // the guest LiveData.
        getModel().sendRequest(request, resp -> onAccountActivatedResp(userType, resp));
    }

    private void onAccountActivatedResp(int userType, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The data is parsed once and posted to only one of the two account LiveData objects.
            LiveStarAccountInfoReq bean = resp.getData(LiveStarAccountInfoReq.class);
            // userType 0 is the personal account; any other type is a guest (public) account.
            if (userType != 0) {
                getGuestAccountInfo().postValue(bean);
            } else {
                getStarAccountInfo().postValue(bean);
            }
        } else {
            // On failure neither account LiveData is posted; only the error message goes out.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //获取 obs 直播流
    public void loadObsStream() {
        getLoadingLiveData().postValue(true);
        // This request carries no parameters of its own.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/video/obs/living");
        getModel().sendRequest(request, resp -> onObsStreamResp(resp));
    }

    private void onObsStreamResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getObsStreamInfo().postValue(resp.getData(LiveObsStreamBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //销毁
    public void quitLive(int type, int rate) {
        getLoadingLiveData().postValue(true);
        // liveId is read from PrefsStore when the call is made, so it must have been stored there
        // before quitting. The cast to Object only changes which put overload is picked.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/agora/live/quit")
                .put("liveId", (Object) PrefsStore.getInstance().getString("liveId"))
                .put("moduleType", type)
                .put("recordType", rate)
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onQuitLiveResp(resp));
    }

    /**
     * Success posts nothing beyond loading false. Only a failure surfaces, through the error
     * LiveData.
     */
    private void onQuitLiveResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //定时开播: time is the start time in epoch seconds
    // No schedule path exists in the tree; this uses the live-agora enter request with scheduleTime.
    public void scheduleLive(int time, String content, PostMomentBean postMomentBean) {
        // recordType is fixed at 0. streamType depends on LiveConfig.useAltLayout: true sends 2
        // and false sends 0. viewable, liveNotify, tagList and adminList are read from
        // postMomentBean, so it must not be null.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/agora/live/enter")
                .put("recordType", 0)
                .put("scheduleTime", time)
                .put("content", (Object) content)
                .put("streamType", LiveConfig.useAltLayout ? 2 : 0)
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("viewable", postMomentBean.getViewable())
                .put("liveNotify", postMomentBean.getLiveNotify())
                .put("tagList", postMomentBean.getTagList())
                .put("adminList", postMomentBean.getAdminList())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onScheduleLiveResp(resp));
    }

    private void onScheduleLiveResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // String.valueOf turns the response code into text, so a code of 200 is posted as "200".
        if (resp.isOk()) {
            // Observers treat any non-empty value as success.
            getSubmitResult().postValue(String.valueOf(resp.getCode()));
        } else {
            // On failure submitResult is left as it was, and an observer keeps the last value it
            // held.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}

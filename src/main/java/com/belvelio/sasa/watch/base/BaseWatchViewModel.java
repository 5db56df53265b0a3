/*
 * Shared view model for watch screens that sends HTTP requests and delivers their outcome through
 * LiveData and the LiveBus. Each public load or update method builds an HttpRequest and sends it
 * through the model from getModel, or through HttpClient directly for monitor reports. A private
 * callback then receives the response. Callbacks post results to the matching LiveData, post the
 * message to the inherited error LiveData on failure, and clear the loading flag where the request
 * set it. Subclasses add their own requests in the same style.
 */
package com.belvelio.sasa.watch.base;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.business.bean.LiveTvBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWatchViewModel<T extends WatchRequestBinder> extends AbsViewModel<WatchRequestBinder> {


    /**
     * Carries the isOk result of the last monitor report sent by sendMonitor.
     */
    private MutableLiveData<Boolean> okLiveData = new MutableLiveData();

    private MutableLiveData<BaseResp> respLiveData = new MutableLiveData<>();

    public BaseWatchViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getOkLiveData() {
        return this.okLiveData;
    }

    public MutableLiveData<BaseResp> getRespLiveData() {
        return respLiveData;
    }

    /**
     * 登录上报
     */
    public void login() {
        sendMonitor("login");
    }

    /**
     * 退出登录上报
     */
    public void logout() {
        sendMonitor("logout");
    }

    /**
     * up 上报
     */
    public void up() {
        sendMonitor("up");
    }

    /**
     * 上报监控操作
     */
    public void sendMonitor(String operationType) {
        // Reports are sent only when AppConfig.enableMoments is set and the app is in the
        // foreground; otherwise the call does nothing and okLiveData is not updated.
        if (AppConfig.enableMoments) {
            if (!BaseApplication.isInBackground()) {
                HttpRequest httpRequest = WatchRequestFactory.newMonitorRequest("/watch/v1.0/monitor");
                httpRequest.addParam("operationType", (Object) operationType);
                HttpClient.getInstance().send(httpRequest, resp -> onMonitorResult(resp));
            }
        }
    }

    /**
     * 监控上报回调
     *
     * @param resp
     */
    private void onMonitorResult(BaseResp resp) {
        getOkLiveData().postValue(resp.isOk());
    }

    /**
     * 更新 OnlyFans 标签设置 接口
     *
     * @param onlyFansTag
     */
    public void updateOnlyFansTag(boolean onlyFansTag) {
        // Loading is set before sending and cleared in onUpdateOnlyFansTagResult whatever the
        // result.
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequest.newWatchRequest("/watch/v1.0/user/updateOnlyFansTagSetting")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("onlyFansTag", onlyFansTag)
                .setWithToken(true);
        this.getModel().request(httpRequest, resp -> onUpdateOnlyFansTagResult(resp));
    }

    /**
     * 更新 OnlyFans 标签设置结果 回调
     *
     * @param resp
     */
    private void onUpdateOnlyFansTagResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // Success posts nothing; observers learn only of failures, through the error LiveData.
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * 获取 OnlyFans 标签设置 接口
     */
    public void loadOnlyFansTag() {
        // Unlike the update, this call does not touch the loading LiveData.
        HttpRequest httpRequest = HttpRequest.newWatchRequest("/watch/v1.0/user/userOnlyFansTagSetting")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setWithToken(true);
        this.getModel().request(httpRequest, resp -> onOnlyFansTagLoaded(resp));
    }

    /**
     * 获取 OnlyFans 标签设置 回调
     *
     * @param resp
     */
    private void onOnlyFansTagLoaded(BaseResp resp) {
        if (resp.isOk()) {
            try {
                // The raw result is parsed as a JSON object and its data field posted as a string.
                // A body that isn't JSON, or has no data field, is only logged and no value is
                // posted.
                JSONObject result = new JSONObject(resp.getRespResult());
                getStringLiveData().postValue(result.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 视频总数
     */
    public void loadVideoCount() {
        // Built with WatchRequestFactory, so it carries the build flavor like the monitor report,
        // yet it is sent through getModel rather than HttpClient.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/getVideoCount");
        this.getModel().request(request, resp -> onVideoCountLoaded(resp));
    }

    /**
     * 获取视频总数回调
     *
     * @param resp
     */
    private void onVideoCountLoaded(BaseResp resp) {
        if (resp.isOk()) {
            // The count reaches listeners as a string event on the LiveBus key
            // watch_get_total_videos, not through a LiveData of this class.
            LiveBus.getInstance().post("watch_get_total_videos",
                    resp.getBasicValue("data").toString());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Created lazily by the getters below; these public fields stay null until getLiveTvLiveData
     * or getStringLiveData is first called, so read them through those getters.
     */
    public MutableLiveData<LiveTvBean> liveTvLiveData;
    public MutableLiveData<String> stringLiveData;

    /**
     * 加载直播电视列表
     *
     * @param page
     */
    public void loadLiveTvPage(int page) {
        // Asks for pages of 45 channels with status 1; pages are counted from 0, and only page 0
        // is sent with the refresh flag set.
        HttpRequest request = HttpRequest.newLiveRequest("/live-agora/channel/page")
                .addParam("status", 1)
                .addParam("page", page)
                .addParam("size", 45)
                .setRefresh(page == 0)
                .setWithToken(true);
        this.getModel().request(request, resp -> onLiveTvPageLoaded(resp));
    }

    /**
     * 获取直播列表
     *
     * @param resp
     */
    private void onLiveTvPageLoaded(BaseResp resp) {
        if (resp.isOk()) {
            Log.i("TAG", "liveTvList: 请求成功");
            LiveTvBean result = resp.getData(LiveTvBean.class);
            getLiveTvLiveData().postValue(result);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
            // Null is posted on failure as well, so live TV observers get a value for every
            // response and must handle null.
            getLiveTvLiveData().postValue(null);
        }
    }

    public MutableLiveData<LiveTvBean> getLiveTvLiveData() {
        if (liveTvLiveData == null) {
            liveTvLiveData = new MutableLiveData<>();
        }
        return liveTvLiveData;
    }

    public MutableLiveData<String> getStringLiveData() {
        if (stringLiveData == null) {
            stringLiveData = new MutableLiveData<>();
        }
        return stringLiveData;
    }
}

/*
 * Owns one Agora RtcEngine for live streaming plus the local preview view, reached through a
 * lazily created singleton. startLive stores the config and anchor bean, then creates the engine
 * if needed, sets channel profile, role and local capture, and joins the channel named by the live
 * id. Engine callbacks report back through LiveData for the first decoded remote frame and through
 * LiveBus events for poor or lost network quality. configureMedia also posts a LiveBus event
 * asking a broadcaster's UI to set up local video. getEngine returns null until initEngine or
 * startLive has run.
 */
package com.belvelio.sasa.live.rtc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.BelvelioLiveConfig;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.views.LiveConfig;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class LiveEngineManager {
    private SurfaceView localView;

    public void setLocalView(SurfaceView localView) {
        this.localView = localView;
    }

    /**
     * Removes the stored preview from its current parent and returns it, so it can be attached to
     * another container, since an Android view can have only one parent; returns null when no view
     * was set.
     */
    public SurfaceView detachLocalView() {
        if (localView == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup) localView.getParent();
        if (parent != null)
            parent.removeView(localView);
        return localView;
    }

    public MutableLiveData<Integer> getFirstFrameLiveData() {
        return firstFrameLiveData;
    }

    private RtcEngine engine;
    private LiveAnchorBeginBean anchorBean;
    private BelvelioLiveConfig config;
    private String logTag = "ldw";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries the uid of a remote user whose first video frame was decoded.
     */
    private final MutableLiveData<Integer> firstFrameLiveData = new MutableLiveData<>();
    private final MutableLiveData<Object> statusLiveData = new MutableLiveData<>();

    /**
     * The holder class is only loaded on the first getInstance call, so the instance is created
     * lazily and JVM class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final LiveEngineManager INSTANCE = new LiveEngineManager();
    }

    private LiveEngineManager() {
    }

    public static LiveEngineManager getInstance() {
        return LiveEngineManager.InstanceHolder.INSTANCE;
    }

    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.i(logTag, "onJoinChannelSuccess: ");

        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Log.i(logTag, "onFirstRemoteVideoDecoded: ");
            // postValue, unlike setValue, may be called from any thread; if several uids arrive
            // before delivery, observers see only the latest.
            getFirstFrameLiveData().postValue(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.i(logTag, "onUserOffline: ");

        }

        @Override
        public void onRequestToken() {
            super.onRequestToken();
            Log.i(logTag, "onRequestToken: ");
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // DOWN in either direction wins over VBAD, so a disconnect is posted even when the
            // other direction is merely poor; all other quality levels post nothing.
            if (txQuality == Quality.DOWN || rxQuality == Quality.DOWN) {// 当前网络已断开
                LiveBus.getInstance().post("watch_live_network_status", Quality.DOWN);
            } else if (txQuality == Quality.VBAD || rxQuality == Quality.VBAD) {// 当前网络很差
                LiveBus.getInstance().post("watch_live_network_status", Quality.VBAD);
            }
        }
    };


    public LiveAnchorBeginBean getAnchorBean() {
        return anchorBean;
    }

    public void initEngine() {
        if (engine == null) {
            try {
                // The engine is created once and later calls keep it; a creation failure is
                // rethrown unchecked with the stack trace attached, so startLive stops before
                // configureMedia can use a null engine.
                engine = RtcEngine.create(BaseApplication.getContext(), StringUtils2.getResString(R.string.agora_app_id), eventHandler);
            } catch (Exception e) {
                Log.i(logTag, "initLiveEngine: \u521b\u5efa\u5f02\u5e38");
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }
        }
    }

    public RtcEngine getEngine() {
        return engine;
    }

    public void startLive(BelvelioLiveConfig config, LiveAnchorBeginBean bean) {
        this.config = config;
        this.anchorBean = bean;
        // Order matters: configureMedia and joinChannel both dereference engine, which initEngine
        // leaves non-null or throws.
        initEngine();
        configureMedia();
        // anchorBean must be non-null because its token, live id and user id are read here.
        joinChannel(anchorBean.getRtcToken(), anchorBean.getLiveId(), anchorBean.getUserId());
    }


    private void joinChannel(String token, String channel, String userId) {
        String uId = userId;
        // Falls back to the logged-in user's id when the bean has none; the id must be numeric
        // because it is parsed as an int uid, e.g. "1024" becomes 1024, while a non-numeric id
        // throws NumberFormatException.
        if (StringUtils2.isBlank(userId)) {
            uId = UserCookies.getUserInfo().getUserId();
        }
        engine.enableWebSdkInteroperability(true);
        engine.joinChannel(token, channel, "", Integer.parseInt(uId));
    }

    private void configureMedia() {
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);// 直播模式
        engine.enableVideo();

        // The alternate layout joins without capturing or sending anything local; liveMode 2
        // forces the audience role, and otherwise the configured role is kept.
        if (LiveConfig.useAltLayout) {
            engine.enableLocalVideo(false);// 关闭本地视频
            engine.enableLocalAudio(false);// 关闭本地音频
            engine.muteLocalAudioStream(true);// 不发送本地音频流
            engine.muteLocalVideoStream(true);// 不发送本地视频流
            if (LiveConfig.liveMode == 2) {
                engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);

            } else {
                engine.setClientRole(config.getRole());
            }

        } else {
            engine.enableLocalVideo(true);// 开启视频
            engine.enableLocalAudio(true);// 开启音频
            engine.muteLocalAudioStream(false);// 发送本地音频流
            engine.muteLocalVideoStream(false);// 发送本地视频流
            engine.setClientRole(config.getRole());

            // Only in the broadcaster role is the LiveBus request to set up the local video view
            // posted.
            if (config.getRole() == Constants.CLIENT_ROLE_BROADCASTER) {//当前为主播
                LiveBus.getInstance().post("watch_live_setupLocal_Video", 0);
            }
        }
    }


}

/*
 * Holds one Agora RtmClient for the app's messaging and signs the current user into it. initClient
 * builds the client with the app id from resources and a listener whose callbacks all do nothing,
 * so incoming messages and state changes are not handled here. login creates the client on demand,
 * then signs in under the logged-in user's id. The instance is a lazily created singleton, and
 * getClient returns null until initClient has succeeded.
 */
package com.belvelio.sasa.live.rtc;

import android.text.TextUtils;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;

import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.Map;

public class LiveMessageClientManager {
    private RtmClient client;
    public final String tag = "BelvelioLiveMessageClientManager";

    private static class InstanceHolder {
        private static final LiveMessageClientManager INSTANCE = new LiveMessageClientManager();
    }

    private LiveMessageClientManager() {
    }

    public static LiveMessageClientManager getInstance() {
        return LiveMessageClientManager.InstanceHolder.INSTANCE;
    }

    public RtmClient getClient() {
        return client;
    }

    public void initClient() {
        //聊天组件初始化
        String appId = StringUtils2.getResString(R.string.agora_app_id);
        // Creation errors are only printed, leaving client as it was, which is null after a first
        // failed attempt.
        try {
            // Each call assigns a newly created instance to client.
            client = RtmClient.createInstance(
                    BaseApplication.getContext(), appId, new RtmClientListener() {
                        @Override
                        public void onTokenExpired() {
                        }

                        @Override
                        public void onMessageReceived(RtmMessage rtmMessage, String s) {

                        }

                        @Override
                        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

                        }

                        @Override
                        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

                        }

                        @Override
                        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                        }

                        @Override
                        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                        }

                        @Override
                        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                        }

                        @Override
                        public void onConnectionStateChanged(int i, int i1) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void login(String loginToken, ResultCallback<Void> appResultCallback) {
        // Initialization is attempted only when no client exists yet; an existing client is
        // reused.
        if (client == null) {
            // 重新初始化一次
            initClient();
        }
        // An empty token is passed on as null rather than as an empty string.
        if(TextUtils.isEmpty(loginToken)){
            loginToken=null;
        }
        // The RTM user id is always the logged-in user's id, and the outcome is reported to
        // appResultCallback.
        client.login(loginToken, UserCookies.getUserInfo().getUserId(), appResultCallback);
    }
}

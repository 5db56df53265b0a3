/*
 * Takes over login state from another process. Binding with a serializable "userInfo" extra sets
 * AppState.token and saves the user through UserCookies, but only when the application and LitePal
 * contexts exist. Each message carries a "client" name: "avlogin" marks a pending login if none
 * has started, and "logout" posts a LiveBus event. Every message is answered with an "avUnbind"
 * bundle.
 */
package com.belvelio.sasa.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AppState;

import org.litepal.LitePalApplication;

public class AvLoginService extends Service {
    private LoginHandler handler = new LoginHandler();
    private Messenger messenger = new Messenger(handler);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android reuses the binder for an intent equal to an earlier one, with extras ignored, so
        // a repeated bind may not pass through here again.
        if (intent != null && intent.hasExtra("userInfo")) {
            UserInfo userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
            if (userInfo != null && BaseApplication.getInstance() != null && LitePalApplication.getContext() != null) {
                // The token is that of the user info just sent, which then becomes the stored user.
                AppState.token = userInfo.getToken();
                UserCookies.getInstance().saveUserInfo(userInfo);
            }
        }
        return messenger.getBinder();
    }

    private static class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String clientName = data.getString("client");

            if (!TextUtils.isEmpty(clientName) && clientName.equalsIgnoreCase("avlogin")) {
                // If a login has already started the request is ignored, and pendingAvLogin is not
                // reset anywhere here.
                if (!AppState.loginStarted) {
                    AppState.pendingAvLogin = true;
                }
            } else if (!TextUtils.isEmpty(clientName) && clientName.equalsIgnoreCase("logout")) {
                LiveBus.getInstance().post(LiveBusKey.AV_TO_LOGIN_FROM_PUSH_LOGOUT, true);
            }

            //解除进程绑定服务
            Message msgNew = Message.obtain();
            Bundle dataNew = new Bundle();
            try {
                dataNew.putString("service", "avUnbind");
                msgNew.setData(dataNew);
                // The reply also goes out for unknown client names.
                msg.replyTo.send(msgNew);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }
}

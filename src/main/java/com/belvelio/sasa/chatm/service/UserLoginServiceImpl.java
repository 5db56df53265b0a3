/*
 * Connects to and logs out of the session server through ClientSessMgr, using shared AppState
 * fields for room role and login state. login connects only when the network is up. logout clears
 * the cached meeting id at once and defers the real logout. isLoggedIn tells whether the user
 * holds a room role.
 */
package com.belvelio.sasa.chatm.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.mvvm.event.EventDispatcher;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.norvatix.core.ClientSessMgr;

public class UserLoginServiceImpl implements IUserLoginSCMService {

    public UserLoginServiceImpl() {
    }

    @Override
    public void init(Context context) {

    }

    /**
     * 用户登录
     */
    @Override
    public void login() {

        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtil.showCustomToastRes(R.string.av_network_unavailable);
            return;
        }
        //连接音视频聊天室服务器
        try {
            ClientSessMgr.CSMConnect(1);
            AppState.log("CSMConnect", "-----------CSMConnect--------" + AppState.roomRole);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when CSMConnect threw, so an override of onConnected can't assume the connect
        // succeeded.
        onConnected();

    }

    /**
     * 用户登出
     */
    @Override
    public void logout() {

        AppState.log("avCSMLogout", "-----------avCSMLogout--------" + AppState.roomRole);
        //清楚缓存会议号
        TrayCache.putLong(BaseApplication.getInstance(), "meetingId", 0L);

        // new Handler() binds to the calling thread's Looper, so logout must be called on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If roomRole is 2 or more when the 1500 ms delay ends, nothing is reset or logged
                // out, although the meeting id was already cleared.
                if (AppState.roomRole < 2L) { //没有进入房间
                    AppState.roomRole = 0;
                    AppState.csmLoggedIn = false;
                    ClientSessMgr.CSMLogout();
                    postEvent(2);
                }

            }
        }, 1500);
    }

    /**
     * Wraps msgType in a Bundle under the key msgType and posts it to listeners of
     * AppState.avEventTag.
     */
    public void postEvent(int msgType) {
        Bundle bundle = new Bundle();
        bundle.putInt("msgType", msgType);
        EventDispatcher.post(AppState.avEventTag, bundle);
    }

    /**
     * 发起连接后调用，默认空实现
     */
    public void onConnected() {
    }

    /**
     * 正在会议中时提示并返回true
     */
    @Override
    public boolean isLoggedIn() {

        // Any non-zero room role counts, and the toast is shown as a side effect each time the
        // answer is true.
        if (AppState.roomRole != 0) {
            ToastUtil.showCustomToastRes(com.belvelio.sasa.chatm.R.string.av_you_are_in_meeting);
            return true;
        }
        return false;
    }
}

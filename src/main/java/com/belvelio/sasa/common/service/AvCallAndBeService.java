/*
 * Handles Messenger messages from another process that ask to place or answer a call, and replies
 * to each with a bundle whose "service" is "avUnbind". The "client" string picks the path.
 * "callAv" first checks that a call is allowed, then opens a one-to-one screen for meetingType 4
 * or a group screen for 5. "beCallAv" only calls resetCall, and any other name goes straight to
 * the reply.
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

import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.ToastUtil;

public class AvCallAndBeService extends Service {
    /**
     * The handler is built while the service is constructed on the main thread, so it runs on the
     * main looper and handles messages one at a time.
     */
    private CallHandler resetCall = new CallHandler();
    private Messenger messenger = new Messenger(resetCall);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static class CallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String clientName = data.getString("client");
            // getInt returns 0 when the key is absent, which matches neither 4 nor 5, so no screen
            // is opened.
            int meetingType = data.getInt("meetingType");  //4 两人， 5 群聊

            // The name is compared ignoring case, so "CALLAV" also takes this path.
            if (!TextUtils.isEmpty(clientName) && clientName.equalsIgnoreCase("callAv")) {
                // A blocked call returns here, before "connect" is checked or any screen is
                // opened; the unbind reply is still sent.
                if (!checkCanCall()) {
                    replyUnbind(msg);
                    return;
                }

                int targetType = data.getInt("targetType");// 会话类型
                String targetId = data.getString("targetId");
                String targetName = data.getString("targetName");
                String targetImage = data.getString("targetImage");
                String groupName = data.getString("groupID");// 如果是群聊，则是群ID
                String myName = data.getString("isLogin");
                // A missing "connect" defaults to false, which skips resetCall.
                if (data.getBoolean("connect", false)) {
                    resetCall();
                }
                LogUtils.logFormattedWithTag("testuser----", "----------------呼起单人----"+meetingType);
                if (meetingType == 4) {
                    RouteNavigator.toVoiceVideoCallWithLogin(targetType, targetId, targetName, targetImage, true, 0L, groupName, myName);
                } else if (meetingType == 5) {
                    RouteNavigator.toGroupSingleVideoCallWithLogin(
                            targetType,
                            targetId,
                            targetName,
                            targetImage,
                            true,
                            groupName, myName);
                }
            } else if (!TextUtils.isEmpty(clientName) && clientName.equalsIgnoreCase("beCallAv")) {
                resetCall();
            }
            // This is reached by both branches and by unknown names, while the blocked path sends
            // its own reply, so each message gets at most one reply.
            replyUnbind(msg);
        }

        private void replyUnbind(Message msg) {
            Message msgNew = Message.obtain();
            Bundle dataNew = new Bundle();
            dataNew.putString("service", "avUnbind");
            msgNew.setData(dataNew);
            // Without replyTo the reply is dropped, and a RemoteException from a dead receiver is
            // only printed.
            if (msg.replyTo != null) {
                try {
                    msg.replyTo.send(msgNew);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The login-service check runs first, so when both checks fail only its toast is shown.
         */
        private boolean checkCanCall() {
            if (isInMeeting()) {
                ToastUtil.showCustomToastRes(R.string.av_you_are_in_meeting);
                return false;
            }
            if (!StatusBarUtil.isAvailable()) {
                ToastUtil.showCustomToastRes(R.string.av_you_mkf_is_use);
                return false;
            }
            return true;
        }

        /**
         * The body is empty, so the "connect" flag and "beCallAv" change no state here.
         */
        protected void resetCall() {

        }


        /**
         * Returns the router's IUserLoginSCMService.isLoggedIn(), or false when no such service is
         * found, in which case this check never blocks a call.
         */
        protected boolean isInMeeting() {
            IUserLoginSCMService userLoginSCMService = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
            if (null != userLoginSCMService)
                return userLoginSCMService.isLoggedIn();
            else
                return false;
        }
    }


}

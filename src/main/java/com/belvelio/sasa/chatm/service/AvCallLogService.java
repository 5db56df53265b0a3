/*
 * Answers a Messenger message from another process by clearing the local call state, resetting
 * AppState.callId, posting a refresh event on LiveBus and replying with service=avCallLogUnbind.
 */
package com.belvelio.sasa.chatm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;

/**
 * 音视频通话日志
 */
public class AvCallLogService extends Service {
    private LogHandler handler = new LogHandler();
    private Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Every message is handled the same way whatever its code. The reply goes to msg.replyTo, so
     * each sender must set it.
     */
    private static class LogHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            LogUtils.logFormattedWithTag("AvServiceCall", "来自音视频进程的消息：" + msg.getData().getString("client"));
            AppState.clearState();
            AppState.callId = 0;
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_UPDATE_CALL_LOGIN_FRESH_INFO_RESULT,"result");
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("service","avCallLogUnbind");
            message.setData(bundle);
            try {
                msg.replyTo.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Answers every Messenger message the same way, whatever it contains. It clears AppState, saves
 * AppState.meetingId to TrayCache under "meetingId", and replies with that id as a long under the
 * key "service".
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

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.util.AppState;

public class AvIsCallService extends Service {
    private IsCallHandler handler = new IsCallHandler();
    private Messenger messenger = new Messenger(handler);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static class IsCallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            data.getString("client");

            // Clearing comes first, so the value saved and returned is whatever clearState leaves
            // in AppState.meetingId.
            AppState.clearState();
            TrayCache.putLong(BaseApplication.getInstance(), "meetingId", AppState.meetingId);

            Message msgNew = Message.obtain();
            Bundle dataNew = new Bundle();
            try {
                // Here "service" holds a long, unlike the "avUnbind" string the other services
                // reply with.
                dataNew.putLong("service", AppState.meetingId);
                msgNew.setData(dataNew);
                msg.replyTo.send(msgNew);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }


    }
}

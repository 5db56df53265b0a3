/*
 * Handles Messenger messages from another process reporting that a meeting ended, and answers each
 * one with an "avUnbind" bundle. For client "endMeeting" it builds an AvEndChat from the bundle's
 * meetingId, userId, meetingMsgId and reason, then posts it on the LiveBus hang-up key. Other
 * client names only get the reply.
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

import com.belvelio.sasa.common.bean.AvEndChat;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.AppState;

public class AvEndService extends Service {
    private EndHandler endHandler = new EndHandler();
    private Messenger messenger = new Messenger(endHandler);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static class EndHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            String clientName = data.getString("client");
            String meetingMsgId = data.getString("meetingMsgId");
            if (!TextUtils.isEmpty(clientName) && clientName.equalsIgnoreCase("endMeeting")) {
                // A missing id becomes "", so AvEndChat never gets null here and the match below
                // fails.
                if (TextUtils.isEmpty(meetingMsgId))
                    meetingMsgId = "";
                // getLong gives 0 when the key is absent.
                long meetingId = data.getLong("meetingId");
                String createUser = data.getString("userId");
                String reason = data.getString("reason");
                AvEndChat avEndChat = new AvEndChat(meetingId, createUser, meetingMsgId, clientName);
                avEndChat.reason = reason;
                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_PROCEES_MEETING_HAND_UP_INFO_RESULT, avEndChat);
            }

            //解除进程绑定服务
            Message msgNew = Message.obtain();
            Bundle dataNew = new Bundle();
            try {
                // Example: if the message and AppState both hold "m1" (case ignored), the reply
                // carries meetingId 0. A mismatch or an empty id leaves the key out.
                if (!TextUtils.isEmpty(meetingMsgId) && !TextUtils.isEmpty(AppState.meetingMsgId) && AppState.meetingMsgId.equalsIgnoreCase(meetingMsgId)) {
                    dataNew.putLong("meetingId", 0);
                }
                dataNew.putString("service", "avUnbind");
                msgNew.setData(dataNew);
                // The reply is sent whatever the client name was.
                msg.replyTo.send(msgNew);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


}

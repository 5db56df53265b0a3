/*
 * Forwards chat messages sent from another process. A client sends a Message through the Messenger
 * with a serialized MyMessage under "message". The handler posts the message's meeting id on
 * LiveBus, sends the message as a chat packet through PacketSender and replies with service=right.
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

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.util.LogUtils;

public class AvMsgRemoteService extends Service {
    private RemoteHandler handler = new RemoteHandler();
    private Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }



    /**
     * Static, so the handler holds no reference to the service instance.
     */
    private static class RemoteHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the "message" entry is missing, nothing is posted or sent and no reply is made.
            MyMessage myMessage = (MyMessage) msg.getData().getSerializable("message");
            if(null != myMessage){
                LogUtils.logFormattedWithTag("AvDebug", "来自Im进程的消息：" + myMessage.toString());

               //im进程的网络请求通知主进程刷新状态
                LiveBus.getInstance().post(LiveBusKey.CHAT_IM_UPDATE_CALL_STATUS_FRESH_INFO_RESULT,myMessage.getMsgJson().getMeetingId());

                SendPacket packet = PacketFactory.chatSendPacket(myMessage);
                packet.setClientMsgId(myMessage.getClientMsgId());
                PacketSender.send(packet);
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("service","right");
                message.setData(bundle);
                try {
                    // The reply goes to the sender's replyTo Messenger, which it must supply.
                    msg.replyTo.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}

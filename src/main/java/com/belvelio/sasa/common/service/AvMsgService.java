/*
 * Gives other processes a RemoteChatInterface binder for reporting calls as chat messages. Invite
 * reports build a VoiceChatB target, wrap it in a message with content type 150, and send it as a
 * packet through PacketSender. End reports reset AppState's meeting id and send a type 161 message
 * that carries the given meeting ids. Incoming message text is relayed to the LiveBus, while
 * getChatInfo, notifyEvent and notifyMetrics do nothing.
 */
package com.belvelio.sasa.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belvelio.sasa.common.AvProcessChat;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.RemoteChatInterface;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.VoiceChatB;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

/**
 * 聊天的Aidl服务
 */
public class AvMsgService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder(intent);
    }

    /**
     * Each bind builds a new stateless stub, and all its calls go to this service's methods.
     */
    public ServiceStub createBinder(Intent intent) {
        return new ServiceStub();
    }

    class ServiceStub extends RemoteChatInterface.RemoteChatStub {

        @Override
        public AvProcessChat getChatInfo() throws RemoteException {
            // This always returns null, so callers get no chat info from this process.
            return null;
        }

        @Override
        public void notifyMessage(String callMessageInfo) throws RemoteException {
            // The string is posted as it is, with no parsing.
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, callMessageInfo);
        }

        @Override
        public void reportChatRecord(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, int av_type) throws RemoteException {
            // Passing "1" makes the invite use its own new message id as the meeting id.
            sendMeetingInviteMessage(buildVoiceChat(targetType, targetId, targetName, targetImage, isPrivate), av_type, "1");
        }

        @Override
        public void reportChatEvent(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, String meetingMsgId, long meetingId, int av_type) throws RemoteException {
            // AppState's meeting id is cleared before sending, but the meetingId argument still
            // goes into the end message.
            AppState.meetingId = 0;
            AppState.resetMeetingId();
            sendMeetingEndMessage(buildVoiceChat(targetType, targetId, targetName, targetImage, isPrivate), av_type, meetingMsgId, meetingId);
        }

        @Override
        public void reportChatRecordWithExtra(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate, int av_type, String meetingMsgId) throws RemoteException {
            // This works like reportChatRecord, except the caller's meetingMsgId is kept unless it
            // is empty or "1".
            sendMeetingInviteMessage(buildVoiceChat(targetType, targetId, targetName, targetImage, isPrivate), av_type, meetingMsgId);
        }

        @Override
        public void notifyEvent(int eventType, long meetingId) throws RemoteException {

        }

        @Override
        public void notifyMetrics(int timeStamp, long meetingId, boolean receiveOrSend, float bandwitch, double delayTime, String kpiStr) throws RemoteException {

        }
    }

    /**
     * 发送挂断消息
     */
    protected void sendMeetingEndMessage(IChat chat, int av_type, String meetingMsgId, long meetingId) {
        MyMessage myMessage = buildMessage(chat, 161,
                new MyMessageJson(StringUtils2.getString(R.string.av_call_end)));
        myMessage.getMyMessageJson().setAv_type(av_type);
        // The end message also sets avBeginTime to the current seconds, which is the moment the
        // end is sent.
        myMessage.getMyMessageJson().setAvBeginTime(TimeUtil.currentSeconds());
        myMessage.getMyMessageJson().setMeetingMsgId(meetingMsgId);
        myMessage.getMyMessageJson().setMeetingId(meetingId);
        sendMessage(myMessage);
    }


    /**
     * 发送邀请消息
     */
    protected void sendMeetingInviteMessage(IChat chat, int av_type, String meetingMsgId) {
        MyMessage myMessage = buildMessage(chat, 150,
                new MyMessageJson(StringUtils2.getString(R.string.av_invite_fendano_meeting_info)));
        myMessage.getMyMessageJson().setAv_type(av_type);
        myMessage.getMyMessageJson().setAvBeginTime(TimeUtil.currentSeconds());
        // Null, empty and "1" all fall back to the new message's own msgId. Any other value, such
        // as "abc", is used unchanged.
        if (TextUtils.isEmpty(meetingMsgId)) {
            myMessage.getMyMessageJson().setMeetingMsgId(myMessage.getMsgId());
        } else {
            if (meetingMsgId.equalsIgnoreCase("1")) {
                myMessage.getMyMessageJson().setMeetingMsgId(myMessage.getMsgId());
            } else {
                myMessage.getMyMessageJson().setMeetingMsgId(meetingMsgId);
            }
        }
        sendMessage(myMessage);
    }


    private void sendMessage(MyMessage message) {
        SendPacket sendPacket = PacketFactory.chatSendPacket(message);
        sendPacket.setClientMsgId(message.getClientMsgId());
        PacketSender.send(sendPacket);
    }

    public MyMessage buildMessage(IChat chat, int msgContentType, MyMessageJson myMessageJsonJson) {
        // ChatMessageFactory creates the outgoing message, including its msgId, and invites read
        // that msgId afterwards.
        return ChatMessageFactory.createOutgoing(chat, msgContentType, myMessageJsonJson);
    }

    /**
     * Only these five fields are set, so any other VoiceChatB fields keep their defaults.
     */
    protected VoiceChatB buildVoiceChat(int targetType, String targetId, String targetName, String targetImage, boolean isPrivate) {
        VoiceChatB chat = new VoiceChatB();
        chat.isPrivate = isPrivate;
        chat.targetId = targetId;
        chat.targetImage = targetImage;
        chat.targetType = targetType;
        chat.targetName = targetName;
        return chat;
    }

}

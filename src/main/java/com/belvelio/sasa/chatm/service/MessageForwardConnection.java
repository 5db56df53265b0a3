/*
 * Reports chat activity to a remote chat service once the bind to it completes. onServiceConnected
 * turns the binder into a RemoteChatInterface and takes at most one of three paths. If a message
 * is stored, it is announced and its chats are reported; otherwise a single friend is recorded;
 * otherwise a list of friends is recorded. The fields are read at connect time, so they must be
 * filled before binding finishes.
 */
package com.belvelio.sasa.chatm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.RemoteChatInterface;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;

public class MessageForwardConnection implements ServiceConnection {

    protected Friend singleFriend = null;
    protected List<Friend> friendList = null;
    protected MyMessage message;
    protected long groupId;
    protected long timestamp;
    protected String sourceName;
    protected List<IChat> chatList;
    protected IChat chat;
    /**
     * Passed unchanged to every report call; the constructor doesn't set it, so it is 0 unless
     * other code assigns it.
     */
    protected int chatType;

    public MessageForwardConnection(MyMessage message, long groupId, long timestamp, String sourceName, List<IChat> chatList, IChat chat) {
        this.message = message;
        this.groupId = groupId;
        this.timestamp = timestamp;
        this.sourceName = sourceName;
        this.chatList = chatList;
        this.chat = chat;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        RemoteChatInterface remoteChat = RemoteChatInterface.RemoteChatStub.asInterface(service);
        try {
            // The message path wins, and singleFriend and friendList are looked at only when
            // message is null.
            if (remoteChat != null && message != null) {
                remoteChat.notifyMessage(this.message.getMsgId());
                if (chatList != null) {
                    // The loop variable hides the field chat; the check after the loop reads the
                    // field again.
                    for (IChat chat : chatList) {
                        remoteChat.reportChatEvent(chat.getTargetType(), chat.getTargetId(), chat.getTargetName(), chat.getTargetImage(), true, sourceName, timestamp, chatType);
                    }
                }
                // The extra report for the field chat needs a non-empty target name, target image
                // and source name. Without them it is skipped, while the message notice and the
                // list reports above still go out.
                if (chat != null && !TextUtils.isEmpty(this.chat.getTargetName()) && !TextUtils.isEmpty(this.chat.getTargetImage()) && !TextUtils.isEmpty(this.sourceName)) {
                    //未接来电消息将时间置为0
                    if(!TextUtils.isEmpty(message.getText()) && message.getText().equalsIgnoreCase(StringUtils2.getString(R.string.av_call_status_misscall))){
                        // This overwrites the field itself, so the zero also applies if this
                        // connection instance gets another callback.
                        timestamp = 0;
                    }
                    remoteChat.reportChatEvent(chat.getTargetType(), chat.getTargetId(), chat.getTargetName(), chat.getTargetImage(), true, sourceName, timestamp, chatType);
                }
            } else if (remoteChat != null && singleFriend != null) {
                remoteChat.reportChatRecord(singleFriend.getTargetType(), singleFriend.getTargetId(), singleFriend.getRemarkOrNickName(), singleFriend.getTargetImage(), true, chatType);
                // Clearing the friend after reporting keeps a later reconnect of the same instance
                // from recording it twice.
                singleFriend = null;
            } else if (remoteChat != null && friendList != null) {
                for (Friend friend : friendList) {
                    remoteChat.reportChatRecordWithExtra(friend.getTargetType(), friend.getTargetId(), friend.getRemarkOrNickName(), friend.getTargetImage(), true, chatType, sourceName);
                }
                friendList = null;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        LogUtils.logFormattedWithTag("tracer", "AIDL 服务已断开");
    }
}

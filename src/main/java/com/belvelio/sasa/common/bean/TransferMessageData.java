/*
 * Carries a forwarding request: the messages to send, the chats they go to, optional extra text
 * and a send-now flag. The list constructor keeps the caller's list object itself, so later
 * changes to that list show through here.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.db.model.IChat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 转发消息
 */
public class TransferMessageData implements Serializable {

    //转发消息
    private boolean isTransfer = true;

    /**
     * Stays null until addChat, addChatAfterClear or setChats runs, so getChats can return null.
     */
    private List<IChat> chats;

    private List<MyMessage> messages;

    //附加数据
    private String extraTextMsg;
    private boolean sendNow;

    public TransferMessageData(MyMessage msg) {
    // Creates a fresh list that holds only msg.
    if(this.messages==null){
        this.messages = new ArrayList<>();
    }
        this.messages.add(msg);
    }

    public TransferMessageData(List<MyMessage> forwardMsgList) {
        this.messages = forwardMsgList;
    }

    public void addChat(IChat chat) {
        if (this.chats == null) {
            this.chats = new ArrayList<>();
        }
        this.chats.add(chat);
    }

    /**
     * Drops any current targets and leaves this chat as the single entry.
     */
    public void addChatAfterClear(IChat chat) {
        if (this.chats == null) {
            this.chats = new ArrayList<>();
        }
        this.chats.clear();
        this.chats.add(chat);
    }

    public List<IChat> getChats() {
        return chats;
    }

    /**
     * Calls clearReplyMsg on each stored message every time it is read, then returns the same
     * list. A null list is returned as null.
     */
    public List<MyMessage> getMessages() {
        if(this.messages!=null){
            for (MyMessage message : messages){
                message.clearReplyMsg();
            }
        }
        return messages;
    }

    public String getExtraTextMsg() {
        return extraTextMsg;
    }

    public boolean isSendNow() {
        return sendNow;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public void setChats(List<IChat> chats) {
        this.chats = chats;
    }

    public void setMessages(List<MyMessage> messages) {
        this.messages = messages;
    }

    public void setExtraTextMsg(String extraTextMsg) {
        this.extraTextMsg = extraTextMsg;
    }

    public void setSendNow(boolean sendNow) {
        this.sendNow = sendNow;
    }
}

/*
 * Stores one row per conversation in the recent-chat list, persisted through LitePal and exposed
 * to shared chat code through IChat. The constructor derives targetUniqueId from the type label
 * and the id, and that column is unique, so the database rejects a second row with the same key.
 * The latest message is kept inline (id, text, type, time, state, sender) and is refreshed through
 * the setMessageInfo overloads. top, mute, unreadCount and isDeleted are plain int columns. Type 1
 * is treated as a private chat and type 2 as a group in the constructor, the name logic and the
 * friend-type logic.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.chat.ChatTypeLabels;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.util.StringUtils2;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class RecentChat extends LitePalSupport implements IChat {
    private String targetId;

    /**
     * Unique ID
     */
    @Column(unique = true)
    private String targetUniqueId;
    private String targetName;

    /** Types of chat */
    private int targetType;
    private String targetImage;

    /**
     * Stored as given; nothing in this class increments or resets it.
     */
    private int unreadCount;

    /** message unique id */
    private String messageId;

    /** message content */
    private String message;
    private String msgFromUserId;
    private String msgFromUserName;
    private int messageType;
    private String messageTime;
    private int msgState;
    /** recent chats is on top*/
    @Column(defaultValue = "0")
    private int top;
    /** recent chats is mute */
    private int mute;
    /**
     * Declared with a database default of 0, which matches the Java default of an unset int.
     */
    @Column(defaultValue = "0")
    private int isDeleted;
    private String note;
    private String clientMessageId;
    private String nickName;

    /**
     * targetType also indexes ChatTypeLabels.labels, so a value outside that array's bounds throws
     * ArrayIndexOutOfBoundsException.
     */
    public RecentChat(int targetType, String targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
        // chats other than single and group without an id use the type as their id
        if (StringUtils2.isEmpty(targetId) && targetType != 1 && targetType != 2) {
            this.targetId = targetType+"";
        }
        // Built from the targetId argument as passed. For example, type 1 with id "42" gives
        // labels[1] followed by "42".
        targetUniqueId = ChatTypeLabels.labels[targetType] + targetId;
    }

    @Override
    public boolean isPrivate() {
        // Type 1 is the private case, and getFriendType depends on this check.
        return getTargetType() == 1;
    }

    public void setTargetInfo(String targetId, String targetName, String targetImage) {
        this.targetId = targetId;
        this.targetName = targetName;
        this.targetImage = targetImage;
    }

    /**
     * Short form that replaces only the text and the time, leaving messageId, messageType and
     * msgState as they were.
     */
    public void setMessageInfo(String message, String msgDateTime) {
        this.message = message;
        this.messageTime = msgDateTime;
    }

    public void setMessageFromUserInfo(String msgFromUserId, String msgFromUserName) {
        this.msgFromUserId = msgFromUserId;
        this.msgFromUserName = msgFromUserName;
    }

    /**
     * Replaces the whole last-message snapshot at once: id, type, text, time and state.
     */
    public void setMessageInfo(String messageId, int messageType,
                               String message, String messageTime, int msgState) {
        this.messageId = messageId;
        this.message = message;
        this.messageTime = messageTime;
        this.messageType = messageType;
        this.msgState = msgState;
    }

    /*******************get model********************/
    public String getTargetUniqueId() {
        return targetUniqueId;
    }

    @Override
    public int getTargetType() {
        return targetType;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }
    /**
     * 群聊默认名称*/
    public String getTargetNameOrDefaultName() {
        // Only groups (type 2) with an empty name fall back to the localized default name. A
        // private chat with no name returns targetName unchanged.
        if(StringUtils2.isEmpty(targetName)&&targetType== 2){
            return StringUtils2.getString(R.string.chat_txt_group_chats_default_name);
        }
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public String getTargetImage() {
        return targetImage;
    }

    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgFromUserId(String msgFromUserId) {
        this.msgFromUserId = msgFromUserId;
    }

    public void setMsgFromUserName(String msgFromUserName) {
        this.msgFromUserName = msgFromUserName;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public int getMsgState() {
        return msgState;
    }

    public String getMsgFromUserId() {
        return msgFromUserId;
    }

    public String getMsgFromUserName() {
        return msgFromUserName;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }


    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Only private chats (type 1) are checked. Id "10000" yields 1, "10001" yields 2, and every
     * other id or chat type yields 0.
     */
    @Override
    public int getFriendType() {
        if (isPrivate()) {
            if ("10000".equals(targetId)) {
                return 1;
            }else if ("10001".equals(targetId)) {
                return 2;
            }
        }
        return 0;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}

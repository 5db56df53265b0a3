/*
 * Stores one chat message as a LitePal row and supplies it to a multi-type list. getItemType
 * compares targetId with toUserId to decide which side of the chat a row belongs to. Besides the
 * sender and receiver ids, it keeps the text, a translation, the server time and several type
 * numbers. state, toActiveType, fromUserImage and fromUserName can be set but have no getter to
 * read them back.
 */
package com.belvelio.sasa.common.bean.post;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class PostChatBean extends LitePalSupport implements MultiItemEntity, Serializable {

    private int fromActiveType;
    private String fromHeadStr;
    private int fromType;
    private String fromUserId;
    private String msg;
    private String msgId;
    private String msgTranslation;
    /**
     * Kept as a string, so sorting by it gives text order unless a caller parses it first.
     */
    private String serverTime;
    /**
     * targetId has to hold the same kind of id as toUserId, because getItemType compares the two
     * by plain string equality.
     */
    private String targetId;
    private String toUserId;
    private int state;
    private int toActiveType;
    private String fromUserImage;
    private String fromUserName;

    public int getFromActiveType() {
        return fromActiveType;
    }

    public void setFromActiveType(int fromActiveType) {
        this.fromActiveType = fromActiveType;
    }

    public String getFromHeadStr() {
        return fromHeadStr;
    }

    public void setFromHeadStr(String fromHeadStr) {
        this.fromHeadStr = fromHeadStr;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgTranslation() {
        return msgTranslation;
    }

    public void setMsgTranslation(String msgTranslation) {
        this.msgTranslation = msgTranslation;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getToUserId() {
        return toUserId;
    }

    /**
     * Changing toUserId or targetId changes what getItemType returns, so set both before the row
     * is shown.
     */
    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setToActiveType(int toActiveType) {
        this.toActiveType = toActiveType;
    }

    public void setFromUserImage(String fromUserImage) {
        this.fromUserImage = fromUserImage;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }


    /** Public: the chat screen reads it directly. */
    public int toType;

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    /** 0 a message sent to the partner (targetId is the receiver), 1 one received from the partner. */
    @Override
    public int getItemType() {
        // TextUtils.equals treats two nulls as equal. For example, targetId "a" with toUserId "a"
        // gives 0, with toUserId "b" gives 1, both null give 0, and only one null gives 1.
        return TextUtils.equals(targetId, toUserId) ? 0 : 1;
    }
}

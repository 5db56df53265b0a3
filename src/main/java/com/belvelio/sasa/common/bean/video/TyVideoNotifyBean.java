/*
 * Carries a video notification: the sender's id and name, a message type number, a nickname,
 * roomSid and a userId. The sender fields and msgType can be set, while nickName, roomSid and
 * userId are read-only.
 */
package com.belvelio.sasa.common.bean.video;

import java.io.Serializable;

public class TyVideoNotifyBean implements Serializable {

    private String fromUserId;
    private String fromUserName;
    /**
     * An int, so the code that receives the notification branches on its number.
     */
    private int msgType;
    private String nickName;
    private String roomSid;
    private String userId;

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public String getUserId() {
        return userId;
    }
}

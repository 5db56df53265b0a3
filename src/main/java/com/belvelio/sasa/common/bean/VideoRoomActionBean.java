/*
 * Serializable message about a call room, identified by the roomSid and int msgType given to the
 * constructor. The sender's id, nickname and head image, and an int rejectType, are optional. They
 * are filled through setters and stay null or 0 until then.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class VideoRoomActionBean implements Serializable {
    private String  roomSid;
    private int msgType;
    private String fromHeadImg;
    private String fromId;
    private String fromNickname;
    private int rejectType;

    /**
     * Only the room sid and the message type are required at creation.
     */
    public VideoRoomActionBean(String roomSid, int msgType) {
        this.roomSid = roomSid;
        this.msgType = msgType;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public void setRoomSid(String roomSid) {
        this.roomSid = roomSid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public int getRejectType() {
        return rejectType;
    }

    public void setRejectType(int rejectType) {
        this.rejectType = rejectType;
    }
}

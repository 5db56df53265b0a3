/*
 * Bundles a group and room identity with sender details and a message type. Only the group and
 * room fields are given at construction; the sender fields and msgType are filled afterwards
 * through setters.
 */
package com.belvelio.sasa.common.bean.video;

import java.io.Serializable;

public class TyGroupNotifyBean implements Serializable {

    private String fromId; // 发送方id
    private String fromHeadImg; // 发送方头像
    private String fromNickname; // 发送方昵称
    private int msgType;

    private String groupId; // 群聊id
    private String roomSid; // 房间id
    private String roomUniqueName; // 房间唯一名

    /**
     * The sender ID, avatar and nickname stay null and msgType stays 0 until their setters run, so
     * an instance built here alone names no sender.
     */
    public TyGroupNotifyBean(String groupId, String roomSid, String roomUniqueName) {
        this.groupId = groupId;
        this.roomSid = roomSid;
        this.roomUniqueName = roomUniqueName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public void setRoomSid(String roomSid) {
        this.roomSid = roomSid;
    }

    public String getRoomUniqueName() {
        return roomUniqueName;
    }

    public void setRoomUniqueName(String roomUniqueName) {
        this.roomUniqueName = roomUniqueName;
    }

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

}

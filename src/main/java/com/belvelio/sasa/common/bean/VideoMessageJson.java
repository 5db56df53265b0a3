/*
 * Carries a video room message: the sender's id, name and image, the group, the room identifiers,
 * the invited members and a room access token. Everything is read-only here except msgId, which a
 * holder can replace after the object is filled.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoMessageJson implements Serializable {

    private String fromHeadImg;
    private String fromId;
    private String fromNickname;
    private String groupId;
    /**
     * The getter hands out this same list, so changes a caller makes to it show up in the object.
     * It is null when nothing filled it.
     */
    private ArrayList<VideoRoomUserBean> inviteMembers;
    /**
     * An int rather than a boolean, so callers test it by number.
     */
    private int isVideo;
    private String msgId;
    private String roomSid;
    private String roomUniqueName;
    private String toRoomAccessToken;

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public String getGroupId() {
        return groupId;
    }

    public ArrayList<VideoRoomUserBean> getInviteMembers() {
        return inviteMembers;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public String getRoomUniqueName() {
        return roomUniqueName;
    }

    public String getToRoomAccessToken() {
        return toRoomAccessToken;
    }
}

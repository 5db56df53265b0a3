/*
 * Holds one call message of a video room: who sent it, the room's identifiers, bitrates, member
 * lists and several int flags. No method checks or converts anything. Most fields have only a
 * getter, so they keep null or 0 unless something fills them reflectively, such as a JSON mapper
 * or Java deserialization. Setters exist only for the two dates, the sender fields, msgId, roomSid
 * and toId. toId can be written but has no getter here.
 */
package com.belvelio.sasa.common.bean.video;

import com.belvelio.sasa.common.bean.VideoRoomUserBean;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoMsgJson implements Serializable {

    /**
     * Member ids as plain strings; nickNames is a separate list with no link to these entries kept
     * by this class.
     */
    private ArrayList<String> allMembers;
    private String audioBitrate;
    private String dateCreated;
    private String dateUpdated;
    private String fromChannel;
    private String fromHeadImg;
    private String fromId;
    private String fromNickname;
    private String groupId;
    /**
     * Invited members as full VideoRoomUserBean objects, unlike the string lists above.
     */
    private ArrayList<VideoRoomUserBean> inviteMembers;
    /**
     * Kept as an int, not a boolean, so any value may arrive; no range is enforced here.
     */
    private int isVideo;
    private String msgId;
    private int msgType;
    private ArrayList<String> nickNames;
    private int reInvite;
    private String roomSid;
    private String roomStatus;
    private String roomUniqueName;
    private String toRoomAccessToken;
    private String type;
    private String videoBitrate;
    /**
     * Write-only in this class: setToId stores it and nothing here reads it.
     */
    private String toId;

    /**
     * Returns the list itself, not a copy, so a caller's edits change this message; null when
     * never filled.
     */
    public ArrayList<String> getAllMembers() {
        return allMembers;
    }

    public String getAudioBitrate() {
        return audioBitrate;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public String getFromChannel() {
        return fromChannel;
    }

    public void setFromChannel(String fromChannel) {
        this.fromChannel = fromChannel;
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

    public int getMsgType() {
        return msgType;
    }

    public ArrayList<String> getNickNames() {
        return nickNames;
    }

    public int getReInvite() {
        return reInvite;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public void setRoomSid(String roomSid) {
        this.roomSid = roomSid;
    }

    public String getRoomStatus() {
        return roomStatus;
    }

    public String getRoomUniqueName() {
        return roomUniqueName;
    }

    public String getToRoomAccessToken() {
        return toRoomAccessToken;
    }

    public String getType() {
        return type;
    }

    public String getVideoBitrate() {
        return videoBitrate;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}

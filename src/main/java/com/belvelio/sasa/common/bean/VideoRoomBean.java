/*
 * Records audio and video calls as LitePal rows keyed by a unique sid; the class is also
 * Serializable. It keeps room identity, status, bitrates, timestamps, the inviter's details and
 * member lists. accessToken and participantList are marked ignored, so they are never written to
 * the table. produceUserId and produceTimeData derive values from fields that are already set, so
 * they must run after those fields are filled.
 */
package com.belvelio.sasa.common.bean;

import android.text.TextUtils;

import com.belvelio.sasa.common.bean.video.VideoMemberBean;
import com.belvelio.sasa.common.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 *音视频
 */
public class VideoRoomBean extends LitePalSupport implements Serializable {
    /**
     * Ignored by LitePal: never written to or read from the table.
     */
    @Column(ignore = true)
    private String accessToken;
    /**
     * Unique column, so two rows with the same sid cannot both be stored.
     */
    @Column(unique = true)
    private String sid;
    private String status;
    private String uniqueName;
    private String reqTime;
    /** 音频码率 **/
    private String audioBitrate;
    /** 视频码率 **/
    private String videoBitrate;

    /**
     * Creation and update times exist twice: as longs here and as strings in dataCreated and
     * dataUpdated. Only the string form feeds produceTimeData.
     */
    private long dateCreated;
    private long dateUpdated;
    private String dataCreated;
    private String dataUpdated;
    private long duration;
    private String endTime;
    /**
     * Boolean video flag, separate from the int field video below. setVideo is overloaded, so
     * setVideo(true) writes this field while setVideo(1) writes video.
     */
    private boolean isVideo;
    private String fromId;//邀请人id
    private String fromNickname;
    private String fromHeadImg;


    private String type;

    private String msgId;
    private boolean singleMode;

    /**
     * Starts as "0" and changes only through setVideoStatus.
     */
    private String videoStatus = "0";
    private boolean isSender = false;

    /**
     * Written only by produceTimeData and has no setter, so it stays empty until that method runs.
     */
    protected String duringTime = "";
    private boolean isGroup;

    /**
     * An int marker separate from the boolean singleMode. The two are set independently, and
     * nothing here keeps them in step.
     */
    private int singleChat;
    private int video;
    private int reInvite;
    private List<VideoMemberBean> members;
    private List<VideoMemberBean> allMembers;
    /**
     * Not stored by LitePal, like accessToken. produceUserId works on this list.
     */
    @Column(ignore = true)
    private ArrayList<VideoRoomUserBean> participantList;
    private String groupId;
    /**
     * Starts at 0 and changes only through setIsRead.
     */
    private int isRead = 0;


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public ArrayList<VideoRoomUserBean> getParticipantList() {
        return participantList;
    }

    public void setParticipantList(ArrayList<VideoRoomUserBean> participantList) {
        this.participantList = participantList;
    }



    public String getReqTime() {
        return reqTime;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }

    public String getDataCreated() {
        return dataCreated;
    }

    public void setDataCreated(String dataCreated) {
        this.dataCreated = dataCreated;
    }

    public String getDataUpdated() {
        return dataUpdated;
    }

    public void setDataUpdated(String dataUpdated) {
        this.dataUpdated = dataUpdated;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * This overload takes a boolean and sets isVideo, not the int video field.
     */
    public void setVideo(boolean video) {
        isVideo = video;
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

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(String videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public List<VideoMemberBean> getMembers() {
        return members;
    }

    public void setMembers(List<VideoMemberBean> members) {
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSender() {
        return isSender;
    }

    public void setSender(boolean sender) {
        isSender = sender;
    }

    public String getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(String audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public String getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(String videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getSingleChat() {
        return singleChat;
    }

    public void setSingleChat(int singleChat) {
        this.singleChat = singleChat;
    }




    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getReInvite() {
        return reInvite;
    }

    public void setReInvite(int reInvite) {
        this.reInvite = reInvite;
    }
    /**
     * 如果没有获取到userId, 使用identity
     */
    public void produceUserId() {
        // With no participant list there is nothing to fill, so the method returns at once.
        if (participantList == null) return;
        for (VideoRoomUserBean memBean : participantList) {
            // Only participants with an empty userId and a non-empty identity are changed. For
            // example, userId "" with identity "abc" becomes userId "abc", while an entry with
            // both empty is left untouched.
            if (TextUtils.isEmpty(memBean.getUserId()) && !TextUtils.isEmpty(memBean.getIdentity())) {
                memBean.setUserId(memBean.getIdentity());
            }
        }
    }

    public void produceTimeData() {
        // If dataCreated is null or empty, duringTime keeps its previous value, which is "" until
        // it is first set.
        if(!TextUtils.isEmpty(dataCreated)) {
            // The result is the day label from TimeUtil.formatDayLabel, a space, then the HH:mm
            // time, both derived from the same dataCreated string.
            duringTime = TimeUtil.formatDayLabel("" + dataCreated) +
                    " " + TimeUtil.formatWithPattern("" + dataCreated, "HH:mm");
        }
    }

    public String getDuringTime() {
        return duringTime;
    }


    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public List<VideoMemberBean> getAllMembers() {
        return allMembers;
    }

    public void setAllMembers(List<VideoMemberBean> allMembers) {
        this.allMembers = allMembers;
    }

    /**
     * Sets only the long form; the string dataCreated is separate and is not updated.
     */
    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public int getVideo() {
        return video;
    }

    /**
     * This overload takes an int and sets video, leaving the boolean isVideo alone.
     */
    public void setVideo(int video) {
        this.video = video;
    }
}

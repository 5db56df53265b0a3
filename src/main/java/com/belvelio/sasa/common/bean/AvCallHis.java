/*
 * Holds one audio or video call record as a LitePal-persisted row that is also Serializable. The
 * unique meetingId column allows at most one stored row per meeting. Most members are plain
 * accessors. setMemberBeans is the one with side effects: it keeps the member list and passes it
 * to turnToJson. turnToJson rebuilds imageParts from those members plus the current user and
 * stores the result as a Gson JSON array in groupImages. A caller who changes the list returned by
 * getMemberBeans must call setMemberBeans again, or groupImages will still show the old members.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

/**
 * 视频电话记录
 */
public class AvCallHis extends LitePalSupport implements Serializable {

    // 会议ID
    @Column(unique=true)
    private long meetingId;
    // 会议名称
    private String meetingName;
    // 会议开始时间
    private String beginTime;
    // 会议时长
    private String duringTime;
    // 会议成员名称
    private String memberName;
    //会议成员ID
    private String memberId;

    // 通话类型
    private long callType=4;
    // 会议状态
    private long meetingStatus=0;
    // 会议类型
    private long meetingType=0;
    // 是否群通话
    private long isGroupCall=0;

    private int unRead = 0;//未读次数
    private int isCallJoin = 0;

    //通话时当前用户发送方的ID和名称

    private String sendId = "0";
    private String sendName;
    private String sendImage;

    private String memberImage;

    private long creatTime;
    /**
     * Starts at 0 and only changes through its setter, so 0 means no other value has been set.
     */
    private long rightULMeetingId = 0;
    private long beginMeetingTime;

    /**
     * Scratch list that turnToJson clears and refills on every call. Only its JSON form in
     * groupImages is kept as the result, and it has no accessor.
     */
    List<GroupImagePart> imageParts= new ArrayList<>();

    private List<AvMemberBean> memberBeans = new ArrayList<>();
    /**
     * Starts as an empty string rather than null, so reading it before any member list or JSON is
     * set gives "".
     */
    private String groupImages = "";

    public AvCallHis() {
    }


    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getDuringTime() {
        return duringTime;
    }

    public void setDuringTime(String duringTime) {
        this.duringTime = duringTime;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public long getCallType() {
        return callType;
    }

    public void setCallType(long callType) {
        this.callType = callType;
    }

    public long getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(long meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public long getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(long meetingType) {
        this.meetingType = meetingType;
    }

    public long getIsGroupCall() {
        return isGroupCall;
    }

    public void setIsGroupCall(long isGroupCall) {
        this.isGroupCall = isGroupCall;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberImage() {
        return memberImage;
    }

    public void setMemberImage(String memberImage) {
        this.memberImage = memberImage;
    }

    public String getSendId() {
        return sendId;
    }

    /**
     * Writes the argument into sendId only. The memberId field is left unchanged despite the
     * parameter name.
     */
    public void setSendId(String memberId) {
        this.sendId = memberId;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getSendImage() {
        return sendImage;
    }

    public void setSendImage(String sendImage) {
        this.sendImage = sendImage;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public List<AvMemberBean> getMemberBeans() {
        return memberBeans;
    }

    /**
     * Keeps the given list reference and then regenerates groupImages from it. groupImages
     * therefore reflects the last list passed here, not later edits to that list.
     */
    public void setMemberBeans(List<AvMemberBean> memberBeans) {
        this.memberBeans = memberBeans;
        turnToJson(memberBeans);

    }
    /**
     * With a null list, imageParts is emptied and the method returns early. groupImages then keeps
     * whatever value it held before. Otherwise each member is added in list order and the current
     * user is added last. For example, members with ids 5 and 9 give a three-entry JSON array: 5,
     * 9, then the current user.
     */
    protected void turnToJson(List<AvMemberBean> memberBeans){

        imageParts.clear();

        if(memberBeans==null){
            return;
        }
        for (AvMemberBean item:memberBeans) {
            GroupImagePart itemImage = new GroupImagePart();
            // Concatenating with an empty string gives the text form of the member id before it is
            // stored.
            itemImage.setUserId(""+item.getUserId());
            itemImage.setImage(item.getImage());
            imageParts.add(itemImage);
        }

        // The current user's entry is always added after the loop. An empty, non-null member list
        // therefore still produces a one-entry array.
        GroupImagePart itemSendImage = new GroupImagePart();
        // Reads the current user's id and image from UserCookies.getUserInfo(), so the result
        // depends on that user info being available when the list is set.
        itemSendImage.setUserId(UserCookies.getUserInfo().getUserId());
        itemSendImage.setImage(UserCookies.getUserInfo().getImage());//当前用户的信息
        imageParts.add(itemSendImage);
        groupImages =  new Gson().toJson(imageParts);
    }

    public String getGroupImages() {
        return groupImages;
    }

    /**
     * Replaces the JSON directly without touching memberBeans or imageParts, so after this call
     * the three can disagree.
     */
    public void setGroupImages(String groupImages) {
        this.groupImages = groupImages;
    }

    public int getIsCallJoin() {
        return isCallJoin;
    }
    //参与会议标识
    public void setIsCallJoin(int buttonJoinFlag) {
        this.isCallJoin = buttonJoinFlag;
    }

    public long getBeginMeetingTime() {
        return beginMeetingTime;
    }

    public void setBeginMeetingTime(long beginMeetingTime) {
        this.beginMeetingTime = beginMeetingTime;
    }

    public long getRightULMeetingId() {
        return rightULMeetingId;
    }

    public void setRightULMeetingId(long rightULMeetingId) {
        this.rightULMeetingId = rightULMeetingId;
    }
}

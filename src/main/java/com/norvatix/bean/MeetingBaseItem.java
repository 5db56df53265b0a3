/*
 * Serializable record of one meeting's identity, mode, creator, status, time span and passwords,
 * plus an optional call history. It can travel inside an Android Bundle: the main handler reads
 * one back under the key "meetingBaseItem" and uses only its meeting ID to join the room. Fields
 * are set either all at once through the full constructor or one by one through the setters. No
 * accessor checks or converts a value.
 */
package com.norvatix.bean;

import com.belvelio.sasa.common.bean.AvCallHis;

import java.io.Serializable;

/**
 * 会议实体类
 */
public class MeetingBaseItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after recompiling; changing it
     * makes reading older copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3996168119749781017L;
    private long                               ulMeetingID;                    //会议ID
    private String                             strMeetingName;                 //会议名
    private String                             strMeetingTitle;                //会议标题
    /**
     * Java bytes are signed, ranging from -128 to 127, so a source value of 200 reads back as -56;
     * the same holds for the type and status bytes.
     */
    private byte                               ucMeetingMode;                  //会议模式
    private long                               ulCreatorID;                    //创建者ID
    private String                             strCreatorNickName;             //创建者昵称
    private long                               ulUserLectureID;                //主讲ID
    private byte                               ucMeetingType;                  //会议类型
    private byte                               ucMeetingStatus;                //会议状态
    private long                               ulMeetingNumber;                //会议号
    private long                               ulStartTime;                    //会议起始时间
    private long                               ulEndTime;                      //终止时间
    private String                             szPass;                         //普通密码
    private String                             szHostPass;                     //主持密码

    /**
     * This field has package access and is serialized with the rest of the object, so a non-null
     * value whose class is not Serializable makes serialization throw NotSerializableException.
     */
    AvCallHis callHis;

    /**
     * Leaves numbers at 0 and strings and callHis at null until the setters run.
     */
    public MeetingBaseItem() {
    }

    /**
     * Sets every field except callHis, which stays null until setCallHis is called.
     */
    public MeetingBaseItem(long ulMeetingID, String strMeetingName, String strMeetingTitle, byte ucMeetingMode, long ulCreatorID, String strCreatorNickName, long ulUserLectureID, byte ucMeetingType, byte ucMeetingStatus, long ulMeetingNumber, long ulStartTime, long ulEndTime, String szPass, String szHostPass) {
        this.ulMeetingID = ulMeetingID;
        this.strMeetingName = strMeetingName;
        this.strMeetingTitle = strMeetingTitle;
        this.ucMeetingMode = ucMeetingMode;
        this.ulCreatorID = ulCreatorID;
        this.strCreatorNickName = strCreatorNickName;
        this.ulUserLectureID = ulUserLectureID;
        this.ucMeetingType = ucMeetingType;
        this.ucMeetingStatus = ucMeetingStatus;
        this.ulMeetingNumber = ulMeetingNumber;
        this.ulStartTime = ulStartTime;
        this.ulEndTime = ulEndTime;
        this.szPass = szPass;
        this.szHostPass = szHostPass;
    }


    /**
     * This is the only value the handler passes to CSMJoinMeetingRoom when it joins a meeting.
     */
    public long getUlMeetingID() {
        return ulMeetingID;
    }

    public void setUlMeetingID(long ulMeetingID) {
        this.ulMeetingID = ulMeetingID;
    }

    public String getStrMeetingName() {
        return strMeetingName;
    }

    public void setStrMeetingName(String strMeetingName) {
        this.strMeetingName = strMeetingName;
    }

    public String getStrMeetingTitle() {
        return strMeetingTitle;
    }

    public void setStrMeetingTitle(String strMeetingTitle) {
        this.strMeetingTitle = strMeetingTitle;
    }

    public byte getUcMeetingMode() {
        return ucMeetingMode;
    }

    public void setUcMeetingMode(byte ucMeetingMode) {
        this.ucMeetingMode = ucMeetingMode;
    }

    public long getUlCreatorID() {
        return ulCreatorID;
    }

    public void setUlCreatorID(long ulCreatorID) {
        this.ulCreatorID = ulCreatorID;
    }

    public String getStrCreatorNickName() {
        return strCreatorNickName;
    }

    public void setStrCreatorNickName(String strCreatorNickName) {
        this.strCreatorNickName = strCreatorNickName;
    }

    public long getUlUserLectureID() {
        return ulUserLectureID;
    }

    public void setUlUserLectureID(long ulUserLectureID) {
        this.ulUserLectureID = ulUserLectureID;
    }

    public byte getUcMeetingType() {
        return ucMeetingType;
    }

    public void setUcMeetingType(byte ucMeetingType) {
        this.ucMeetingType = ucMeetingType;
    }

    public byte getUcMeetingStatus() {
        return ucMeetingStatus;
    }

    public void setUcMeetingStatus(byte ucMeetingStatus) {
        this.ucMeetingStatus = ucMeetingStatus;
    }

    public long getUlMeetingNumber() {
        return ulMeetingNumber;
    }

    public void setUlMeetingNumber(long ulMeetingNumber) {
        this.ulMeetingNumber = ulMeetingNumber;
    }

    public long getUlStartTime() {
        return ulStartTime;
    }

    public void setUlStartTime(long ulStartTime) {
        this.ulStartTime = ulStartTime;
    }

    public long getUlEndTime() {
        return ulEndTime;
    }

    public void setUlEndTime(long ulEndTime) {
        this.ulEndTime = ulEndTime;
    }

    public String getSzPass() {
        return szPass;
    }

    public void setSzPass(String szPass) {
        this.szPass = szPass;
    }

    public String getSzHostPass() {
        return szHostPass;
    }

    public void setSzHostPass(String szHostPass) {
        this.szHostPass = szHostPass;
    }
    /**
     * Returns null unless setCallHis was called; neither constructor sets it.
     */
    public AvCallHis getCallHis() {
        return callHis;
    }

    public void setCallHis(AvCallHis callHis) {
        this.callHis = callHis;
    }
}

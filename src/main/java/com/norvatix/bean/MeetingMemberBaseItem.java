/*
 * Serializable record of one meeting member: membership status and type, audio and video state,
 * profile details, ordering and remark, platform, a status value, and an optional countdown timer
 * with its base time. Most fields are plain get and set pairs. The timer methods pass calls to the
 * timer only when one has been set, so setCountDownTimer must come before startTimerCount,
 * cancelTimer or setTimerOutListener for them to do anything. A few fields have a getter but no
 * setter, so this class's own code leaves them at their defaults.
 */
package com.norvatix.bean;

import com.belvelio.sasa.common.util.AvCountDownTimer;

import java.io.Serializable;

public class MeetingMemberBaseItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable; changing it makes reading older
     * copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1800669436056610040L;
    private long                               ulMeetingID;                    //会议ID
    private byte                               ucMemberStatus;                 //成员状态
    private byte                               ucMemberType;                   //成员类型
    /**
     * This byte and the video byte are signed, ranging from -128 to 127, so 130 reads as -126.
     */
    private byte                               ucAudioCount;                   //音频状态
    private byte                               ucVideoCount;                   //视频状态
    private long                               ulUserID;                       //用户ID
    private String                             strUserName;                    //用户名
    private String                             strNickName;                    //昵称
    private String                             strPassword;                    //密码
    private String                             strEmail;                       //邮箱
    private String                             strTheme;                       //主题
    private byte                               ucStatus;                       //状态
    private String                             strBirthday;                    //生日
    private String                             strJob;                         //工作
    private String                             strEducation;                   //教育情况
    private String                             strTitle;                       //标题
    private String                             strTelephone;                   //电话
    private String                             strMobile;                      //手机
    private String                             strProvince;                    //省
    private String                             strRegion;                      //区域
    private String                             strStreet_addr;                 //地址
    private String                             strPostalcode;                  //邮编
    private String                             strGender;                      //性别
    private byte                               ucShowEmail;                    //显示邮箱
    private String                             szIpInfo;                       //IP信息
    /**
     * Shorts are signed, with a maximum of 32767; one more wraps to -32768.
     */
    private short                              usOnlineDays;                   //在线天数
    private short                              usOnlineToday;                  //今天在线时间
    private String                             szDomain;                       //域名
    private String                             szDepart;                       //部门信息
    private String                             szVersion;                      //版本号
    /**
     * Stays null until setOrder is called, so unboxing getOrder() into an int before then throws
     * NullPointerException.
     */
    private Integer                            order = null;                   //排序ID
    private String                             remarkName;                     //备注

    /**
     * Field initializers give a new member platform 2 and status 1 rather than 0.
     */
    private long ulPlatform = 2;//类型
    private long status = 1;

    /**
     * Remains 0 until setBaseTime is called; nothing in this class reads it except getBaseTime.
     */
    private long                               baseTime = 0;                        //计时器起始时间
    /**
     * The timer is not transient, so serializing a member with a non-null timer needs
     * AvCountDownTimer to be Serializable, or writing throws NotSerializableException.
     */
    private AvCountDownTimer                   countDownTimer = null;

    /**
     * Public with no accessor, so callers read and write it directly; it starts at 0.
     */
    public long uBrocastState;

    /**
     * Has a getter but no setter, and no method here assigns it, so it stays 0 from this class's
     * own code.
     */
    private int userNetSttaus;

    public int getUserNetSttaus() {
        return userNetSttaus;
    }


    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public long getUlMeetingID() {
        return ulMeetingID;
    }

    public void setUlMeetingID(long ulMeetingID) {
        this.ulMeetingID = ulMeetingID;
    }

    public byte getUcMemberStatus() {
        return ucMemberStatus;
    }

    public void setUcMemberStatus(byte ucMemberStatus) {
        this.ucMemberStatus = ucMemberStatus;
    }

    public byte getUcMemberType() {
        return ucMemberType;
    }

    public void setUcMemberType(byte ucMemberType) {
        this.ucMemberType = ucMemberType;
    }

    public byte getUcAudioCount() {
        return ucAudioCount;
    }

    public void setUcAudioCount(byte ucAudioCount) {
        this.ucAudioCount = ucAudioCount;
    }

    public byte getUcVideoCount() {
        return ucVideoCount;
    }

    public void setUcVideoCount(byte ucVideoCount) {
        this.ucVideoCount = ucVideoCount;
    }

    public long getUlUserID() {
        return ulUserID;
    }

    public void setUlUserID(long ulUserID) {
        this.ulUserID = ulUserID;
    }

    public String getStrUserName() {
        return strUserName;
    }

    public void setStrUserName(String strUserName) {
        this.strUserName = strUserName;
    }

    public String getStrNickName() {
        return strNickName;
    }

    public void setStrNickName(String strNickName) {
        this.strNickName = strNickName;
    }

    public String getStrPassword() {
        return strPassword;
    }

    public void setStrPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public String getStrEmail() {
        return strEmail;
    }

    public void setStrEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public String getStrTheme() {
        return strTheme;
    }

    public void setStrTheme(String strTheme) {
        this.strTheme = strTheme;
    }

    /**
     * There is no matching setter, so ucStatus keeps its default of 0 from this class's own code.
     */
    public byte getUcStatus() {
        return ucStatus;
    }

    public String getStrBirthday() {
        return strBirthday;
    }

    public void setStrBirthday(String strBirthday) {
        this.strBirthday = strBirthday;
    }

    public String getStrJob() {
        return strJob;
    }

    public void setStrJob(String strJob) {
        this.strJob = strJob;
    }

    public String getStrEducation() {
        return strEducation;
    }

    public void setStrEducation(String strEducation) {
        this.strEducation = strEducation;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrTelephone() {
        return strTelephone;
    }

    public void setStrTelephone(String strTelephone) {
        this.strTelephone = strTelephone;
    }

    public String getStrMobile() {
        return strMobile;
    }

    public void setStrMobile(String strMobile) {
        this.strMobile = strMobile;
    }

    public String getStrProvince() {
        return strProvince;
    }

    public void setStrProvince(String strProvince) {
        this.strProvince = strProvince;
    }

    public String getStrRegion() {
        return strRegion;
    }

    public void setStrRegion(String strRegion) {
        this.strRegion = strRegion;
    }

    public String getStrStreet_addr() {
        return strStreet_addr;
    }

    public void setStrStreet_addr(String strStreet_addr) {
        this.strStreet_addr = strStreet_addr;
    }

    public String getStrPostalcode() {
        return strPostalcode;
    }

    public void setStrPostalcode(String strPostalcode) {
        this.strPostalcode = strPostalcode;
    }

    public String getStrGender() {
        return strGender;
    }

    public void setStrGender(String strGender) {
        this.strGender = strGender;
    }

    public byte getUcShowEmail() {
        return ucShowEmail;
    }

    public void setUcShowEmail(byte ucShowEmail) {
        this.ucShowEmail = ucShowEmail;
    }

    public String getSzIpInfo() {
        return szIpInfo;
    }

    public void setSzIpInfo(String szIpInfo) {
        this.szIpInfo = szIpInfo;
    }

    public short getUsOnlineDays() {
        return usOnlineDays;
    }

    public void setUsOnlineDays(short usOnlineDays) {
        this.usOnlineDays = usOnlineDays;
    }

    public short getUsOnlineToday() {
        return usOnlineToday;
    }

    public void setUsOnlineToday(short usOnlineToday) {
        this.usOnlineToday = usOnlineToday;
    }

    public String getSzDomain() {
        return szDomain;
    }

    public void setSzDomain(String szDomain) {
        this.szDomain = szDomain;
    }

    public String getSzDepart() {
        return szDepart;
    }

    public void setSzDepart(String szDepart) {
        this.szDepart = szDepart;
    }

    public String getSzVersion() {
        return szVersion;
    }

    public void setSzVersion(String szVersion) {
        this.szVersion = szVersion;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public byte getUcIsActive() {
        return ucIsActive;
    }

    public void setUcIsActive(byte ucIsActive) {
        this.ucIsActive = ucIsActive;
    }

    /**
     * Declared after its accessors, which Java allows; it defaults to 0.
     */
    private byte ucIsActive;

    public long getUlPlatform() {
        return ulPlatform;
    }

    public void setUlPlatform(long ulPlatform) {
        this.ulPlatform = ulPlatform;
    }


    /** 状态 */
    public void setStatus(long status) {
        this.status = status;
    }

    /** 状态 */
    public long getStatus() {
        return status;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public AvCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(AvCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * Does nothing while no timer is set, so call setCountDownTimer first.
     */
    public void startTimerCount() {
        if (this.countDownTimer != null) {
            this.countDownTimer.start();
        }
    }

    /**
     * Can be called when no timer is set; the call then does nothing.
     */
    public void cancelTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }

    /**
     * The listener goes only to the timer set now, so a timer set later through setCountDownTimer
     * does not inherit it and needs this call again.
     */
    public void setTimerOutListener(AvCountDownTimer.TimeListener listener) {
        if (this.countDownTimer != null) {
            this.countDownTimer.setTimeListener(listener);
        }
    }
}

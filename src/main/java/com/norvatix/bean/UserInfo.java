/*
 * A mutable user record holding account, profile and online-count fields, which can be passed
 * between Android components as a Parcel or written with Java serialization. Values come in
 * through one of two field-by-field constructors, through the empty constructor plus setters, or
 * through the Parcel constructor that CREATOR calls. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, because a Parcel stores no field names. contactType,
 * isfriend, remarkName, ucIsActive and ulPlatform are not written to the Parcel, so a copy rebuilt
 * from a Parcel holds their defaults. toString masks the password.
 */
package com.norvatix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 用户实体
 */
public class UserInfo implements Parcelable, Serializable {

    /**
     * Public and separate from ulUserID. The second constructor and the empty one leave it at 0.
     */
    public long id;
    private long ulUserID;
    /**
     * The empty-string initializers run before every constructor body, so a field starts as ""
     * rather than null unless a constructor or setter stores null. A null written with writeString
     * also reads back as null.
     */
    private String contactType = "";
    private String strUserName = "";
    private String strNickName = "";
    private String strPassword = "";
    private String strEmail = "";
    private String strTheme = "";
    private String szDomain = "";
    private byte ucStatus;

    /**
     * No constructor sets this field or contactType, remarkName, ucIsActive and ulPlatform, and
     * the Parcel path skips them. Only the setters and Java serialization carry their values.
     */
    private byte isfriend;
    private String remarkName = "";
    private byte ucIsActive;
    /**
     * Starts at 2 for every instance. Because it is not parcelled, a copy rebuilt from a Parcel
     * always reports 2, whatever the sender held.
     */
    private long ulPlatform = 2L;

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public byte getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(byte isfriend) {
        this.isfriend = isfriend;
    }

    /**
     * Only the setter and the Parcel constructor assign this. Both field-by-field constructors
     * leave it at 0.
     */
    private long ulOwnerID;

    private String strBirthday = "";
    private String strJob = "";
    private String strEducation = "";
    private String strTitle = "";
    private String strTelephone = "";
    private String strMobile = "";
    private String strProvince = "";
    private String strRegion = "";
    private String strStreet_addr = "";
    private String strPostalcode = "";
    private String strGender = "";
    private byte ucShowEmail;
    private String szIpInfo = "";
    /**
     * Held as a signed short, so a count above 32767 reads back from the getter as a negative
     * number. The Parcel code below keeps the 16 bits intact rather than the sign.
     */
    private short usOnlineDays;
    private short usOnlineToday;
    private String szDepart = "";
    private String szVersion = "";

    /**
     * Copies every argument as given, nulls included. ulOwnerID and the unparcelled fields keep
     * their initial values.
     */
    public UserInfo(long id, long ulUserID, String strUserName, String strNickName, String strPassword, String strEmail, String strTheme,
                    byte ucStatus, String strBirthday, String strJob, String strEducation, String strTitle, String strTelephone, String strMobile,
                    String strProvince, String strRegion, String strStreet_addr, String strPostalcode, String strGender, byte ucShowEmail,
                    String szIpInfo, short usOnlineDays, short usOnlineToday, String szDomain, String szDepart, String szVersion) {
        this.id = id;
        this.ulUserID = ulUserID;
        this.strUserName = strUserName;
        this.strNickName = strNickName;
        this.strPassword = strPassword;
        this.strEmail = strEmail;
        this.strTheme = strTheme;
        this.ucStatus = ucStatus;
        this.strBirthday = strBirthday;
        this.strJob = strJob;
        this.strEducation = strEducation;
        this.strTitle = strTitle;
        this.strTelephone = strTelephone;
        this.strMobile = strMobile;
        this.strProvince = strProvince;
        this.strRegion = strRegion;
        this.strStreet_addr = strStreet_addr;
        this.strPostalcode = strPostalcode;
        this.strGender = strGender;
        this.ucShowEmail = ucShowEmail;
        this.szIpInfo = szIpInfo;
        this.usOnlineDays = usOnlineDays;
        this.usOnlineToday = usOnlineToday;
        this.szDomain = szDomain;
        this.szDepart = szDepart;
        this.szVersion = szVersion;
    }

    /**
     * Same as the constructor above but without an id, so id stays 0 until assigned directly.
     */
    public UserInfo(long ulUserID, String strUserName, String strNickName, String strPassword, String strEmail, String strTheme,
                    byte ucStatus, String strBirthday, String strJob, String strEducation, String strTitle, String strTelephone,
                    String strMobile, String strProvince, String strRegion, String strStreet_addr, String strPostalcode,
                    String strGender, byte ucShowEmail, String szIpInfo, short usOnlineDays, short usOnlineToday, String szDomain, String szDepart, String szVersion) {
        this.ulUserID = ulUserID;
        this.strUserName = strUserName;
        this.strNickName = strNickName;
        this.strPassword = strPassword;
        this.strEmail = strEmail;
        this.strTheme = strTheme;
        this.ucStatus = ucStatus;
        this.strBirthday = strBirthday;
        this.strJob = strJob;
        this.strEducation = strEducation;
        this.strTitle = strTitle;
        this.strTelephone = strTelephone;
        this.strMobile = strMobile;
        this.strProvince = strProvince;
        this.strRegion = strRegion;
        this.strStreet_addr = strStreet_addr;
        this.strPostalcode = strPostalcode;
        this.strGender = strGender;
        this.ucShowEmail = ucShowEmail;
        this.szIpInfo = szIpInfo;
        this.usOnlineDays = usOnlineDays;
        this.usOnlineToday = usOnlineToday;
        this.szDomain = szDomain;
        this.szDepart = szDepart;
        this.szVersion = szVersion;
    }

    /**
     * Leaves every String at "", every number at 0, and ulPlatform at 2, ready to be filled
     * through the setters.
     */
    public UserInfo() {

    }

    /**
     * Fixed so Java serialization does not compute an ID from the class shape. A stream written
     * before a field is added or removed therefore still passes the ID check on read.
     */
    private static final long serialVersionUID = 1L;

    public long getUlUserID() {
        return ulUserID;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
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

    public byte getUcStatus() {
        return ucStatus;
    }

    public void setUcStatus(byte ucStatus) {
        this.ucStatus = ucStatus;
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

    public long getUlOwnerID() {
        return ulOwnerID;
    }

    public void setUlOwnerID(long ulOwnerID) {
        this.ulOwnerID = ulOwnerID;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: long, long, five strings, byte,
     * long, and so on. Reading one field out of place shifts every later read onto the wrong
     * bytes. Field initializers have already run here, so the skipped fields keep their defaults.
     */
    protected UserInfo(Parcel in) {
        id = in.readLong();
        ulUserID = in.readLong();
        strUserName = in.readString();
        strNickName = in.readString();
        strPassword = in.readString();
        strEmail = in.readString();
        strTheme = in.readString();
        ucStatus = in.readByte();
        ulOwnerID = in.readLong();
        strBirthday = in.readString();
        strJob = in.readString();
        strEducation = in.readString();
        strTitle = in.readString();
        strTelephone = in.readString();
        strMobile = in.readString();
        strProvince = in.readString();
        strRegion = in.readString();
        strStreet_addr = in.readString();
        strPostalcode = in.readString();
        strGender = in.readString();
        ucShowEmail = in.readByte();
        szIpInfo = in.readString();
        // writeToParcel sent the short as an int in the range 0 to 65535. Masking and casting back
        // restores the same 16 bits, so 65535 becomes -1 again, the value that was written.
        usOnlineDays = (short) (0xffff & in.readInt());
        usOnlineToday = (short) (0xffff & in.readInt());
        szDomain = in.readString();
        szDepart = in.readString();
        szVersion = in.readString();
    }

    public byte getUcIsActive() {
        return ucIsActive;
    }

    public void setUcIsActive(byte ucIsActive) {
        this.ucIsActive = ucIsActive;
    }

    public long getUlPlatform() {
        return ulPlatform;
    }

    public void setUlPlatform(long ulPlatform) {
        this.ulPlatform = ulPlatform;
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels a UserInfo,
     * including inside lists and arrays.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            // Hands the Parcel, positioned at this object's data, to the constructor that reads
            // the fields in order.
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Creates an array of nulls of the requested size. The framework fills the elements
            // itself.
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor or any other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor. A new field must be
        // added at the same position in both methods, or every field after it is read wrongly.
        dest.writeLong(id);
        dest.writeLong(ulUserID);
        dest.writeString(strUserName);
        dest.writeString(strNickName);
        dest.writeString(strPassword);
        dest.writeString(strEmail);
        dest.writeString(strTheme);
        dest.writeByte(ucStatus);
        // ulOwnerID sits between ucStatus and strBirthday in the stream even though the fields are
        // declared elsewhere. Only the two methods' shared order matters, not the declaration
        // order.
        dest.writeLong(ulOwnerID);
        dest.writeString(strBirthday);
        dest.writeString(strJob);
        dest.writeString(strEducation);
        dest.writeString(strTitle);
        dest.writeString(strTelephone);
        dest.writeString(strMobile);
        dest.writeString(strProvince);
        dest.writeString(strRegion);
        dest.writeString(strStreet_addr);
        dest.writeString(strPostalcode);
        dest.writeString(strGender);
        dest.writeByte(ucShowEmail);
        dest.writeString(szIpInfo);
        // Masking sends the short's 16 bits as a non-negative int. For example, a stored -25536 is
        // written as 40000 and cast back to -25536 when read.
        dest.writeInt(0xffff & usOnlineDays);
        dest.writeInt(0xffff & usOnlineToday);
        dest.writeString(szDomain);
        dest.writeString(szDepart);
        dest.writeString(szVersion);
    }

    @Override
    public String toString() {
        // Prints *** in place of the password so logs do not show it. Null strings print as null.
        // contactType, isfriend, remarkName, ucIsActive and ulPlatform are not included.
        return "UserInfo{" +
                "id=" + id +
                ", strBirthday='" + strBirthday + '\'' +
                ", strEducation='" + strEducation + '\'' +
                ", strEmail='" + strEmail + '\'' +
                ", strGender='" + strGender + '\'' +
                ", strJob='" + strJob + '\'' +
                ", strMobile='" + strMobile + '\'' +
                ", strNickName='" + strNickName + '\'' +
                ", strPassword='***'" +
                ", strPostalcode='" + strPostalcode + '\'' +
                ", strProvince='" + strProvince + '\'' +
                ", strRegion='" + strRegion + '\'' +
                ", strStreet_addr='" + strStreet_addr + '\'' +
                ", strTelephone='" + strTelephone + '\'' +
                ", strTheme='" + strTheme + '\'' +
                ", strTitle='" + strTitle + '\'' +
                ", strUserName='" + strUserName + '\'' +
                ", szDepart='" + szDepart + '\'' +
                ", szDomain='" + szDomain + '\'' +
                ", szIpInfo='" + szIpInfo + '\'' +
                ", szVersion='" + szVersion + '\'' +
                ", ucShowEmail=" + ucShowEmail +
                ", ucStatus=" + ucStatus +
                ", ulOwnerID=" + ulOwnerID +
                ", ulUserID=" + ulUserID +
                ", usOnlineDays=" + usOnlineDays +
                ", usOnlineToday=" + usOnlineToday +
                '}';
    }
}

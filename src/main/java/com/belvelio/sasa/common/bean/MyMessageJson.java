/*
 * Flat holder for message bodies of many kinds. Its field groups are named by prefixes such as av,
 * file, invite, meeting, moment, pay, transfer, wallet, workOrder and old, plus location, size and
 * mention fields. A given body fills only the fields it needs, and the rest keep Java defaults
 * (null, 0, 0.0, false), so an unset number cannot be told from a real zero. Access is uneven:
 * some fields have only a getter and some only a setter, so some keys can be read but not written
 * through this class, and others written but not read.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.List;

/** Body of a chat message, stored as JSON in MyMessage.msg; field names are the JSON keys. */
public class MyMessageJson implements Serializable {

    private String address;
    /**
     * A long, so a full epoch timestamp fits; the class does not say whether it counts seconds or
     * milliseconds.
     */
    private long avBeginTime;
    private String avatarUrl;
    /**
     * Amounts here, like money, are Strings, so the class never parses or rounds them; balance and
     * balanceAccount are read-only.
     */
    private String balance;
    private String balanceAccount;
    /**
     * currencyColor and currencyName are Strings with getters and setters; currencyType, though
     * related by name, is write-only.
     */
    private String currencyColor;
    private String currencyName;
    private String detailUrl;
    private long expiredTime;
    /**
     * Snake-case keys such as file_update, file_url, head_url, img_url, local_url, user_id and
     * av_type are separate fields from any camelCase namesake; user_id and userId, for example,
     * hold two different values.
     */
    private long file_update;
    private String file_url;
    private String fromOrTo;
    private String greeting;
    /**
     * h and w default to 0, so a missing size reads the same as a zero size.
     */
    private int h;
    private String head_url;
    /**
     * image has no setter; img_url is a different key that does have one.
     */
    private String image;
    private String img_url;
    /**
     * The four invite fields have getters only.
     */
    private long inviteId;
    private String inviteName;
    private String inviteText;
    private String inviteTitle;
    /**
     * An int rather than a boolean, so values other than 0 and 1 can be stored.
     */
    private int isReply;
    /**
     * Latitude and longitude default to 0.0 when absent, which is also a real coordinate, so
     * absence cannot be detected from these two fields alone.
     */
    private double latitude;
    private String local_url;
    private double longitude;
    /**
     * meetingId is numeric while meetingMsgId is a String; both have getters and setters.
     */
    private long meetingId;
    private String meetingMsgId;
    private String momentId;
    private String momentText;
    /**
     * momentId, momentText and momentType each have a getter and a setter; momentType is an int.
     */
    private int momentType;
    private String money;
    private String name;
    private String nickName;
    private String openId;
    private String openPaymentId;
    private String operateTime;
    private String payMethod;
    private String payOrderId;
    /**
     * payState is an int with getter and setter; payMethod and payOrderId are also writable, while
     * openPaymentId is read-only.
     */
    private int payState;
    private String poiName;
    private String questionUrl;
    private String recipientName;
    private String role;
    private int sec;
    /**
     * A long, so sizes past Integer.MAX_VALUE fit.
     */
    private long size;
    /**
     * status, like role, recipientName, questionUrl and textMessageDesc, has a getter only.
     */
    private int status;
    private String text;
    private String textMessageDesc;
    /**
     * transferTime can be read and set, but transferType can only be read.
     */
    private long transferTime;
    private int transferType;
    /**
     * Read-only; setUser_id fills the separate user_id field, not this one.
     */
    private String userId;
    private String user_id;
    private int w;
    private String walletIcon;
    private String walletTitle;
    /**
     * Kept as a String, while fields such as transferTime and receiptTime are longs.
     */
    private String workOrderCreateTime;
    private String workOrderTitle;
    private String workOrderId;
    private String workOrderDescription;
    /**
     * av_type is an int in snake case beside the camelCase avBeginTime; both can be read and
     * written.
     */
    private int av_type;
    /**
     * Write-only: set through setComeFromOff with no getter.
     */
    private boolean comeFromOff;
    /**
     * All eight old fields have setters, but only oldMsg, oldMsgType and oldUserName can be read
     * back; oldMsgTime is a String, while fields such as transferTime are longs.
     */
    private String oldGroupId;
    private String oldGroupName;
    private String oldMsg;
    private String oldMsgId;
    private String oldMsgTime;
    private int oldMsgType;
    private String oldUserId;
    private String oldUserName;
    /**
     * txt is write-only and separate from text; setting one does not change the other.
     */
    private String txt;
    /**
     * currencyType and qrcode are write-only.
     */
    private int currencyType;
    private String qrcode;
    private long receiptTime;
    /**
     * giftImg and receiptTime can both be read and set.
     */
    private String giftImg;
    /**
     * Write-only here; there is no getMsgId.
     */
    private String msgId;
    /**
     * Null until set; setAtPartList stores the list reference it is given, so later edits to that
     * list show through getAtPartList.
     */
    private List<AtPart> atPartList;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getAvBeginTime() {
        return avBeginTime;
    }

    public void setAvBeginTime(long avBeginTime) {
        this.avBeginTime = avBeginTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBalance() {
        return balance;
    }

    public String getBalanceAccount() {
        return balanceAccount;
    }

    public String getCurrencyColor() {
        return currencyColor;
    }

    public void setCurrencyColor(String currencyColor) {
        this.currencyColor = currencyColor;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getFile_update() {
        return file_update;
    }

    public void setFile_update(long file_update) {
        this.file_update = file_update;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFromOrTo() {
        return fromOrTo;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getHead_url() {
        return head_url;
    }

    public void setHead_url(String head_url) {
        this.head_url = head_url;
    }

    public String getImage() {
        return image;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public long getInviteId() {
        return inviteId;
    }

    public String getInviteName() {
        return inviteName;
    }

    public String getInviteText() {
        return inviteText;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingMsgId() {
        return meetingMsgId;
    }

    public void setMeetingMsgId(String meetingMsgId) {
        this.meetingMsgId = meetingMsgId;
    }

    public String getMomentId() {
        return momentId;
    }

    public String getMomentText() {
        return momentText;
    }

    public int getMomentType() {
        return momentType;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public void setMomentText(String momentText) {
        this.momentText = momentText;
    }

    public void setMomentType(int momentType) {
        this.momentType = momentType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenPaymentId() {
        return openPaymentId;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getQuestionUrl() {
        return questionUrl;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRole() {
        return role;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextMessageDesc() {
        return textMessageDesc;
    }

    public long getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(long transferTime) {
        this.transferTime = transferTime;
    }

    public int getTransferType() {
        return transferType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public String getWalletIcon() {
        return walletIcon;
    }

    public String getWalletTitle() {
        return walletTitle;
    }

    public String getWorkOrderCreateTime() {
        return workOrderCreateTime;
    }

    public String getWorkOrderTitle() {
        return workOrderTitle;
    }

    /**
     * setWorkOrderId and setWorkOrderDescription have no matching getters, so those values leave
     * the object only through reflection or serialization.
     */
    public void setWorkOrderId(String workOrderId) {
        this.workOrderId = workOrderId;
    }

    public void setWorkOrderCreateTime(String workOrderCreateTime) {
        this.workOrderCreateTime = workOrderCreateTime;
    }

    public void setWorkOrderDescription(String workOrderDescription) {
        this.workOrderDescription = workOrderDescription;
    }

    public void setWorkOrderTitle(String workOrderTitle) {
        this.workOrderTitle = workOrderTitle;
    }

    public int getAv_type() {
        return av_type;
    }

    public void setAv_type(int av_type) {
        this.av_type = av_type;
    }

    public void setComeFromOff(boolean comeFromOff) {
        this.comeFromOff = comeFromOff;
    }

    public void setOldGroupId(String oldGroupId) {
        this.oldGroupId = oldGroupId;
    }

    public void setOldGroupName(String oldGroupName) {
        this.oldGroupName = oldGroupName;
    }

    public void setOldMsg(String oldMsg) {
        this.oldMsg = oldMsg;
    }

    public String getOldMsg() {
        return oldMsg;
    }

    public int getOldMsgType() {
        return oldMsgType;
    }

    public String getOldUserName() {
        return oldUserName;
    }

    public void setOldMsgId(String oldMsgId) {
        this.oldMsgId = oldMsgId;
    }

    public void setOldMsgTime(String oldMsgTime) {
        this.oldMsgTime = oldMsgTime;
    }

    public void setOldMsgType(int oldMsgType) {
        this.oldMsgType = oldMsgType;
    }

    public void setOldUserId(String oldUserId) {
        this.oldUserId = oldUserId;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Returns the stored reference itself, or null when nothing was set.
     */
    public List<AtPart> getAtPartList() {
        return atPartList;
    }

    public void setAtPartList(List<AtPart> atPartList) {
        this.atPartList = atPartList;
    }


    /**
     * Leaves every field at its default value.
     */
    public MyMessageJson() {
    }

    /**
     * Sets only text; all other fields keep their defaults.
     */
    public MyMessageJson(String text) {
        this.text = text;
    }

    /** A mention in a group message; uid "-100" means every member. */
    public static class AtPart implements Serializable {

        /**
         * No setters exist, so uid and name are fixed once the constructor runs.
         */
        private String uid;
        private String name;

        /**
         * Stores both arguments as given, with no null or format check.
         */
        public AtPart(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }
    }
}

/*
 * Holds one contact's profile and per-contact chat settings on top of UserInfo, and presents
 * itself through IChat as a private chat target. The display name falls through contact name,
 * remark name and nickname, and ends at the mobile number. The int flags for mute, block,
 * favorite, top, reading and online status can be read or flipped by numeric operation codes, all
 * of which go through one switch. An optional call countdown timer must be attached with
 * setCountDownTimer before the start, cancel and listener methods have any effect.
 */
package com.belvelio.sasa.common.bean;

import android.text.TextUtils;

import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AvCountDownTimer;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Friend extends UserInfo implements IChat, Serializable, Cloneable {

    private String contactId;
    @Column(defaultValue = "")
    private String contactMobile;
    private String contactName;
    private int declined;  // 我是否能添加对方
    @Column(defaultValue = "0")
    private int decline;   // 对方是否能添加我
    /**
     * LitePal ignores this column, so the flag exists only in memory and reads as 0 on any Friend
     * loaded from the table. The same holds for isHisFriend, selectTime and groupRemarkName.
     */
    @Column(ignore = true)
    private int isHisBlock;   // 对方是否将我拉黑
    @Column(ignore = true)
    private int isHisFriend;   // 对方是否正常好友
    private int contactSet;   // 0-未设置通讯录好友 1-设置通讯录好友
    private int mute;
    private int top;
    private int stranger;
    /**
     * The -1 default applies only to database rows; a Friend created in code starts with auth 0
     * until setAuth is called.
     */
    @Column(defaultValue = "-1")
    private int auth;
    private int favorite;    //特别关注
    @Column(defaultValue = "0")
    private int black;               // 黑名单 1-拉黑 0 - 取消拉黑
    private int readingStatus;               // 消息是否已读 1-已读 0 - 未读 2-阅后即焚
    private int onlineStatus;                // 在线状态 1-在线 0 - 隐身
    private String firstSpelling;
    @Column(ignore = true)
    private long selectTime;
    private String remarkName;  //备注
    @Column(ignore = true)
    private String groupRemarkName;  //群备注
    @Column(defaultValue = "0")
    private int isDeleted;  //好友是否删除
    @Column(defaultValue = "0")
    private int type;   // 类型 0-正常 1-删除好友, 2-已注销账号
    @Column(defaultValue = "")
    private String website; // 个人网站
    @Column(defaultValue = "")
    private String about;   // 追加自我介绍
    @Column(defaultValue = "0")
    private int accountEnable;   // 否展示账号 0-展示 1-不展示
    @Column(defaultValue = "0")
    private int profileEnable;   // 是否允许查看个人主页 0-展示 1-不展示
    @Column(defaultValue = "")
    private String introduction;
    @Column(defaultValue = "0")
    private int status;   //对方是否关注我
    @Column(defaultValue = "0")
    private int addFriendStatus; //是否申请添加好友 1-已申请

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getAccountEnable() {
        return accountEnable;
    }

    public void setAccountEnable(int accountEnable) {
        this.accountEnable = accountEnable;
    }

    public int getProfileEnable() {
        return profileEnable;
    }

    public void setProfileEnable(int profileEnable) {
        this.profileEnable = profileEnable;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Compares this user id with the logged-in user's id from UserCookies. Calling equals on a
     * null id throws NullPointerException, so the user id must be set first.
     */
    public boolean isMySelf(){
        return getUserId().equals(UserCookies.getUserInfo().getUserId());
    }

    @Override
    public String getTargetId() {
        return getUserId();
    }

    @Override
    public String getTargetName() {
        return getRemarkOrNickName();
    }

    @Override
    public String getTargetImage() {
        return getImage();
    }

    /**
     * Friend targets report 1 and GroupBean targets report 2, so this value separates one-to-one
     * chats from groups.
     */
    @Override
    public int getTargetType() {
        return 1;
    }

    /**
     * Exposes the stored type field through IChat, whereas GroupBean returns a fixed 0 here.
     */
    @Override
    public int getFriendType() {
        return getType();
    }

    /**
     * Checks contact name, remark name and nickname in that order and returns the first one that
     * TextUtils finds non-null and non-empty. If none qualifies it returns the mobile, which may
     * itself be null. For example, contactName null, remarkName "" and nickname "nick" yields
     * "nick". getTargetName returns this same result.
     */
    public String getRemarkOrNickName() {
        if (!TextUtils.isEmpty(getContactName())) {
            return getContactName();
        }
        if (!TextUtils.isEmpty(getRemarkName())) {
            return getRemarkName();
        }
        if (!TextUtils.isEmpty(getNickname())) {
            return getNickname();
        }
        if (!TextUtils.isEmpty(getContactName())) {
            return getContactName();
        }
        return getMobile();
    }

    /**
     * True only when contactMobile holds text. Because the column default is an empty string,
     * stored rows without a number count as non-contacts.
     */
    public boolean isMobileContact() {
        return !TextUtils.isEmpty(getContactMobile());
    }

    @Override
    public boolean isPrivate() {
        return true;
    }

    /**
     * In switch mode 1 becomes 0 and every other value becomes 1, so 0 goes to 1 but 2 and -1 also
     * go to 1. In read mode the value comes back unchanged.
     */
    private int switchValue(int value, boolean isSwitch) {
        if (isSwitch) {
            return value == 1 ? 0 : 1;
        }

        return value;
    }


    /**
     * status is the same field that getStatus and setStatus use. Only exactly 1 reads as true, and
     * setFriend writes only 1 or 0.
     */
    public boolean isFriend() {
        return status == 1;
    }

    public void setFriend(boolean friend) {
        status = friend ? 1 : 0;
    }

    /**
     * Reads the same favorite field that operation code 4 reads and flips.
     */
    public boolean isLike() {
        return favorite == 1;
    }

    public void setLike(boolean like) {
        favorite = like ? 1 : 0;
    }

    public String getFirstSpelling() {
        return firstSpelling;
    }

    public void setFirstSpelling(String firstSpelling) {
        this.firstSpelling = firstSpelling;
    }

    public long getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(long selectTime) {
        this.selectTime = selectTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAddFriendStatus() {
        return addFriendStatus;
    }

    public void setAddFriendStatus(int addFriendStatus) {
        this.addFriendStatus = addFriendStatus;
    }

    public int getDecline() {
        return decline;
    }

    public void setDecline(int decline) {
        this.decline = decline;
    }

    public int getDeclined() {
        return declined;
    }

    public void setDeclined(int declined) {
        this.declined = declined;
    }

    public int getIsHisBlock() {
        return isHisBlock;
    }

    public void setIsHisBlock(int isHisBlock) {
        this.isHisBlock = isHisBlock;
    }

    public int getIsHisFriend() {
        return isHisFriend;
    }

    public void setIsHisFriend(int isHisFriend) {
        this.isHisFriend = isHisFriend;
    }

    @Override
    public int getMute() {
        return mute;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getGroupRemarkName() {
        return groupRemarkName;
    }

    public void setGroupRemarkName(String groupRemarkName) {
        this.groupRemarkName = groupRemarkName;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setReadingStatus(int readingStatus) {
        this.readingStatus = readingStatus;
    }

    public int getStranger() {
        return stranger;
    }

    public void setStranger(int stranger) {
        this.stranger = stranger;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public int getBlack() {
        return black;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public int getContactSet() {
        return contactSet;
    }

    public void setContactSet(int contactSet) {
        this.contactSet = contactSet;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public int getReadingStatus() {
        return readingStatus;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Marked transient, so Java serialization skips it and a deserialized Friend has no timer. The
     * timer methods below do nothing until setCountDownTimer supplies one.
     */
    private transient AvCountDownTimer countDownTimer = null;

    /**
     * Copies through the superclass clone. If that throws, the stack trace is printed and this
     * same instance is returned, so the result is then not a separate object.
     */
    @Override
    public Friend clone() {
        Friend other = null;
        try {
            other = (Friend) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            other = this;
        }
        return other;
    }

    /**
     * Reads the setting for the given code. In read mode the setter call writes back the unchanged
     * value.
     */
    public int getOperationType(int operationType) {
        return getOrSwitchOperationValue(operationType, false);
    }

    /**
     * Flips the setting for the code and returns the new value. For example, mute 0 with code 3
     * becomes 1, and 1 is returned.
     */
    public int switchOperationValue(int operationType) {
        return getOrSwitchOperationValue(operationType, true);
    }

    // 2-黑名单 3-免打扰 4-特别关注 6-置顶 7-已读状态 8-在线状态
    private int getOrSwitchOperationValue(int operationType, boolean isSwitch) {
        // Codes 2, 3, 4, 6, 7 and 8 each map to one int field. Each branch stores the read or
        // flipped value and then returns it through the getter.
        switch (operationType) {
            case 3:
                setMute(switchValue(getMute(), isSwitch));
                return getMute();

            case 2:
                setBlack(switchValue(getBlack(), isSwitch));
                return getBlack();

            case 4:
                setFavorite(switchValue(getFavorite(), isSwitch));
                return getFavorite();

            case 7:
                setReadingStatus(switchValue(getReadingStatus(), isSwitch));
                return getReadingStatus();

            case 8:
                setOnlineStatus(switchValue(getOnlineStatus(), isSwitch));
                return getOnlineStatus();

            case 6:
                setTop(switchValue(getTop(), isSwitch));
                return getTop();

            default:
                break;
        }

        // Any other code, such as 5, changes nothing and returns 0, which looks the same as a
        // setting that is off.
        return 0;
    }

    public AvCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(AvCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    /**
     * 倒计时开始
     */
    public void startTimerCount() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * 注销通话倒计时
     */
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 倒计时超时，自动挂断或接听回调
     *
     * @param timeListener AvCountDownTimer.TimeListener
     */
    public void setTimerOutListener(AvCountDownTimer.TimeListener timeListener) {
        // Set the listener after setCountDownTimer. A listener passed while no timer is set is
        // dropped and is not applied to a timer attached later.
        if (countDownTimer != null) {
            countDownTimer.setTimeListener(timeListener);
        }
    }
    /**
     * 是否需要在通讯录显示帐号 0-显示 1-不显示
     */
    public boolean isShowAccountInContacts() {
        // Any value other than 0, not just 1, hides the account; 0 is also the column default.
        return accountEnable == 0;
    }
    /**
     * 是否可以在通讯录中跳转好友主页
     */
    public boolean isCanClickInContacts() {
        // Follows the same rule for profileEnable: only 0 allows opening the profile.
        return profileEnable == 0;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}

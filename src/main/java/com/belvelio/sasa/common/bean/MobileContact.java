/*
 * Stores one phone-book entry in LitePal, keyed by phone number and linked to a matching app
 * user's id, nickname and avatar. getMobileContactName falls back to the phone number when the
 * stored name is null or empty, while toString prints the raw stored name. isSelect is a
 * memory-only selection flag for list display.
 */
package com.belvelio.sasa.common.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class MobileContact extends LitePalSupport implements Serializable {

    //手机通讯录名字(录完为空默认为电话)
    private String mobileContactName;
    //手机号码唯一标识
    @Column(unique = true)
    private String mobileContactPhone;
    //通讯录Id  记录数据库返回的userId
    private int mobileContactId;
    //通讯录手机号码对应的userId
    @Column(defaultValue = "")
    private String userId;
    //通讯录手机号码对应的userNickname（如果为空默认为电话）
    private String userNickname;
    //通讯录手机号码对用的头像
    private String userImage;
    /**
     * Read through getDel; rows saved without a value get 0 from the column default.
     */
    @Column(defaultValue = "0")
    private int del;  //0存在  1删除
    @Column(defaultValue = "0")
    private int statue; //0-不是通讯录朋友  -1-好友
    /**
     * Ignored by LitePal, so every contact loaded from the table starts unselected.
     */
    @Column(ignore = true)
    private boolean isSelect; //用来判断通讯录列表哪些是选中的联系人

    /**
     * Falls back only when the name is null or empty. For example, name "" with phone "100"
     * returns "100". A name of spaces is returned as is.
     */
    public String getMobileContactName() {
        if(TextUtils.isEmpty(mobileContactName)) {
            return mobileContactPhone;
        }
        return mobileContactName;
    }

    public void setMobileContactName(String mobileContactName) {
        this.mobileContactName = mobileContactName;
    }

    public String getMobileContactPhone() {
        return mobileContactPhone;
    }

    public void setMobileContactPhone(String mobileContactPhone) {
        this.mobileContactPhone = mobileContactPhone;
    }

    public int getMobileContactId() {
        return mobileContactId;
    }

    public void setMobileContactId(int mobileContactId) {
        this.mobileContactId = mobileContactId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatue() {
        return statue;
    }

    public void setStatue(int statue) {
        this.statue = statue;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Prints the raw mobileContactName field, so an empty name appears here even though the getter
     * would show the phone.
     */
    @Override
    public String toString() {
        return "MobileContact{" +
                "mobileContactPhone='" + mobileContactPhone + '\'' +
                ", mobileContactName='" + mobileContactName + '\'' +
                ", mobileContactId=" + mobileContactId +
                ", userId='" + userId + '\'' +
                ", userNickname='" + userNickname + '\'' +
                ", userImage='" + userImage + '\'' +
                ", del=" + del +
                ", statue=" + statue +
                ", isSelect=" + isSelect +
                '}';
    }

}

/*
 * Holds a user's profile, contact and session data as a LitePal model, so the same object can be
 * saved as a database row and passed around as a Serializable. Callers read it through getters and
 * change it through setters. Some fields, such as authoriseStatus, countryId, kycLevel, openId and
 * userNumber, have no setter and no constructor writes them, so only reflective code fills them.
 * clone gives a field-by-field copy that can be edited without changing the source object.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class UserInfo extends LitePalSupport implements Serializable, Cloneable {

    /**
     * No setter or constructor writes this, so it keeps the int default 0 unless reflective code
     * fills it, for example when LitePal loads a stored row.
     */
    private int authoriseStatus;
    private String autograph;
    private String bgImage;
    private String countryCode;
    private String countryId;
    private String countryName;
    private String dateOfBirth;
    private String email;
    private int emailState;
    private String encryption;
    private int gender;
    private String image;
    private int imageInteger;
    /**
     * An int rather than a boolean, so callers test it by number; like authoriseStatus it stays 0
     * unless filled reflectively.
     */
    private int isUpdateUserName;
    private String kyc;
    private int kycLevel;
    private String loginType;
    private String mobile;
    private String mobileCode;
    private String nickname;
    private String oauthName;
    private int oauthType;
    private String oauthUid;
    private String openId;
    private String qrCode;
    private String region;
    /**
     * tcpToken and token are separate strings, so setting one leaves the other as it was. Both are
     * ordinary fields of the persisted model, so a saved row stores them too.
     */
    private String tcpToken;
    private String token;
    private String userName;
    private String userNumber;
    private String watchImage;
    private String watchNickName;

    public int getAuthoriseStatus() {
        return authoriseStatus;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailState() {
        return emailState;
    }

    public void setEmailState(int emailState) {
        this.emailState = emailState;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getImageInteger() {
        return imageInteger;
    }

    public int getIsUpdateUserName() {
        return isUpdateUserName;
    }

    public String getKyc() {
        return kyc;
    }

    public void setKyc(String kyc) {
        this.kyc = kyc;
    }

    public int getKycLevel() {
        return kycLevel;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOauthName() {
        return oauthName;
    }

    public void setOauthName(String oauthName) {
        this.oauthName = oauthName;
    }

    public int getOauthType() {
        return oauthType;
    }

    public void setOauthType(int oauthType) {
        this.oauthType = oauthType;
    }

    public String getOauthUid() {
        return oauthUid;
    }

    public void setOauthUid(String oauthUid) {
        this.oauthUid = oauthUid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTcpToken() {
        return tcpToken;
    }

    public void setTcpToken(String tcpToken) {
        this.tcpToken = tcpToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public String getWatchImage() {
        return watchImage;
    }

    public void setWatchImage(String watchImage) {
        this.watchImage = watchImage;
    }

    public String getWatchNickName() {
        return watchNickName;
    }

    public void setWatchNickName(String watchNickName) {
        this.watchNickName = watchNickName;
    }

    /** Public: some callers read it directly. One stored Friend row per user (FriendDao's upserts insert, then update on conflict). */
    @Column(unique = true)
    public String userId;

    /**
     * Reads the public field, so a direct write to userId by any caller shows up here at once.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * The column is declared unique, so saving an object whose userId is already stored in another
     * row fails at the database instead of adding a second row.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Object.clone copies every field as it stands, including those inherited from LitePalSupport,
     * so the copy shares the same String references. Strings are immutable, so changing the copy
     * through its setters leaves the original unchanged. The covariant return type means callers
     * need no cast.
     */
    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // In practice this is not reached, because the class implements Cloneable and
            // Object.clone then does not throw. The AssertionError marks the case as impossible
            // instead of returning null.
            throw new AssertionError(e);
        }
    }
}

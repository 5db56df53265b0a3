/*
 * Registration request body built either from a RegOrLoginBean or from a phone number, country and
 * SMS code. Each constructor adds the platform type, empty token fields and a new
 * LoginReqOtherBean. setPlatformInfo can then overwrite uid, type and gender with third-party
 * account data.
 */
package com.belvelio.sasa.main.bean;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.http.CryptoUtil;

import java.io.Serializable;

/**
 * 作用: 注册时请求bean
 **/
public class RegisterReqBeanV2 implements Serializable {
    private String nickName;    //昵称
    private String countryCode; //国家代码
    private String countryId;   //国家id
    private String mobile;      //手机号
    private String email;       //邮箱
    private String sms;         //验证码
    private String userName;    //用户名
    private Long inviteBy;      //邀请者
    private String birthday;    //生日
    private int registerType;
    private String apnsToken;   //设备的token
    private String bundleIdentifier;//Bundle id
    private String passwd;      //加密的密码
    private String appType;     //应用类型
    private LoginReqOtherBean other;    //其它信息

    //第三方账号信息---------------------
    private String uid;         //第三方登录id
    private String openId;
    private String type;        //第三方类型
    private String gender;

    public RegisterReqBeanV2(RegOrLoginBean bean) {
        // When userInfo is present it wins for uid, countryCode and countryId; otherwise uid comes
        // from the bean and the country fields come from selectRegion, or are null when no region
        // was chosen.
        this.uid = bean.userInfo == null ? bean.uid : bean.userInfo.getOpenId();
        this.nickName = bean.nickName;
        this.countryCode = bean.userInfo == null ? (bean.selectRegion == null ? null : bean.selectRegion.getCountryCode()) : bean.userInfo.getCountryCode();
        this.countryId = bean.userInfo == null ? (bean.selectRegion == null ? null : bean.selectRegion.getCountryId()) : bean.userInfo.getCountryId();
        this.mobile = bean.phone;
        this.email = bean.email;
        this.sms = bean.sms;
        this.userName = bean.userName;
        // The primitive long is boxed, so inviteBy is never null here and is 0 when the bean never
        // set it.
        this.inviteBy = bean.inviteBy;
        this.birthday = bean.birthday;
        this.registerType = bean.registerType;
        // Gender is stored as the int's text, so an unset gender gives "0" rather than null.
        this.gender = String.valueOf(bean.gender);
        this.apnsToken = "";
        this.bundleIdentifier = "";
        this.bundleIdentifier = "";
        // Only the CryptoUtil.encrypt result of the password is stored.
        this.passwd = CryptoUtil.encrypt(bean.passwd);
        this.appType = AppConfig.platformType;

        this.other = new LoginReqOtherBean();
    }

    /**
     * Phone and SMS form: passwd, email, userName, birthday and inviteBy stay null, and
     * registerType stays 0.
     */
    public RegisterReqBeanV2(String mobile, String countryCode, String countryId, String nickName, String sms) {
        this.nickName = nickName;
        this.countryCode = countryCode;
        this.countryId = countryId;
        this.mobile = mobile;
        this.sms = sms;

        this.apnsToken = "";
        this.bundleIdentifier = "";
        this.appType = AppConfig.platformType;//客户端类型ios,android
        this.other = new LoginReqOtherBean();
    }

    public void setPlatformInfo(PlatformBean bean) {
        uid = bean.getAuthUserId();
        type = bean.getType() + "";
        gender = bean.getAuthUserGenderInt() + "";
    }
}

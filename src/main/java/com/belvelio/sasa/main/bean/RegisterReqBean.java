/*
 * Request body for registration. The constructor takes the form values and adds the platform type
 * and a fresh LoginReqOtherBean; setPlatformInfo can later add third-party account details.
 */
package com.belvelio.sasa.main.bean;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.PlatformBean;

import java.io.Serializable;

/**
 * 作用: 注册时请求bean
 **/
public class RegisterReqBean implements Serializable{
    private String nickName;    //昵称
    private String image;       //人物头像
    private String countryId;   //国家id
    private String mobile;      //手机号
    private String passwd;      //密码
    private String smsVerify;   //验证码
    private String sms;         //验证码
    private String appType;     //应用类型
    private LoginReqOtherBean other;    //其它信息

    //第三方账号信息---------------------
    private String uid;         //第三方登录id
    private String type;        //第三方类型
    private String gender;

    public RegisterReqBean(String nickName, String image, String countryId, String mobile, String passwd, String smsVerify) {
        this.nickName = nickName;
        this.image = image;
        this.countryId = countryId;
        this.mobile = mobile;
        this.passwd = passwd;
        this.smsVerify = smsVerify;
        // Both sms and smsVerify get the same code, so the request carries it under two names.
        this.sms = smsVerify;

        appType = AppConfig.platformType;//客户端类型ios,android
        other = new LoginReqOtherBean();
    }

    /**
     * Overwrites uid, type and gender from the platform bean and turns type and gender into text;
     * for example, a gender int of 1 becomes "1".
     */
    public void setPlatformInfo(PlatformBean bean) {
        uid = bean.getAuthUserId();
        type = bean.getType() + "";
        gender = bean.getAuthUserGenderInt() + "";
    }
}

package com.belvelio.sasa.main.bean;

import com.belvelio.sasa.common.AppConfig;

import java.io.Serializable;

/**
 * 作用: 登录时请求bean
 **/
public class LoginReqBean implements Serializable {
    private String type;        //登录方式
    private String countryCode; //国家代码
    private String account;     //手机号, 邮箱或第三方登录id
    private String passwd;      //加密的密码或短信验证码
    private String sms;         //短信验证码
    private String code;        //兑换授权码
    private String openid;      //兑换账号id
    private String appType;     //应用类型
    private LoginReqOtherBean other;    //其它信息

    /**
     * Account login without a country code: email, or a third-party user id with an empty passwd.
     */
    public LoginReqBean(String type, String account, String passwd) {
        this(type, null, account, passwd);
    }

    public LoginReqBean(String type, String countryCode, String account, String passwd) {
        this.type = type;
        this.countryCode = countryCode;
        this.account = account;
        this.passwd = passwd;
        this.appType = AppConfig.platformType;
        this.other = new LoginReqOtherBean();
    }

    /**
     * Exchange login: the code and openid returned by the exchange app.
     */
    public LoginReqBean(String code, String openid) {
        this.code = code;
        this.openid = openid;
        this.appType = AppConfig.platformType;
        this.other = new LoginReqOtherBean();
    }

    /**
     * OTP login: the phone, region and code gathered in the bean, with the bean's login type.
     */
    public LoginReqBean(RegOrLoginBean bean) {
        this(bean, bean.loginType);
    }

    /**
     * The account is the phone when the bean has one, otherwise the third-party uid.
     */
    public LoginReqBean(RegOrLoginBean bean, String type) {
        this.type = type;
        this.countryCode = bean.selectRegion == null ? null : bean.selectRegion.getCountryCode();
        this.account = bean.phone != null ? bean.phone : bean.uid;
        this.sms = bean.sms;
        this.appType = AppConfig.platformType;
        this.other = new LoginReqOtherBean();
    }

    public String getType() {
        return type;
    }
}

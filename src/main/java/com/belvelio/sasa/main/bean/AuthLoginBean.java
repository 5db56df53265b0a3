/*
 * Read-only result of an authorized third-party login: the auth code, the access token, and a
 * subscription flag kept as a string rather than a boolean.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;

/**
 * 作用: 第三方应用授权登录的返回
 **/
public class AuthLoginBean implements Serializable {
    private String code;            //授权码
    private String access_token;    //访问令牌
    private String isSubscribe;     //"1" 已订阅

    public String getCode() {
        return code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getIsSubscribe() {
        return isSubscribe;
    }
}

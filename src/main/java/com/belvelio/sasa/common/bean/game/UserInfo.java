/*
 * Holds an openid, an access token and an expiry as read-only strings. It shares its simple name
 * with the UserInfo in the parent bean package, so a file that uses both must qualify one of them.
 */
package com.belvelio.sasa.common.bean.game;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String openid;
    private String access_token;
    private String expireIn;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getExpireIn() {
        return expireIn;
    }
}

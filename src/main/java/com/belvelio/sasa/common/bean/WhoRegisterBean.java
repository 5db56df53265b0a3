package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** Reply of /friend/getRegistration: mobiles is the AES-encrypted JSON list of RegisterFriend. */
public class WhoRegisterBean implements Serializable {

    private String mobiles;

    public String getMobiles() {
        return mobiles;
    }


    /** A phone contact that has an account. */
    public static class RegisterFriend implements Serializable {

        private String userId;
        private String nickName;
        private String image;
        private String mobile;

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getImage() {
            return image;
        }

        public String getMobile() {
            return mobile;
        }
    }
}

/*
 * Holds a privacy-notice flag and its content text, set through the constructor and read or
 * replaced through plain getters and setters.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;

public class UserPrivacyBean implements Serializable {

    /**
     * 隐私说明的标识
     */
    private int isPrivacy;

    /**
     * 隐私说明的内容
     */
    private String content;

    public UserPrivacyBean(int isPrivacy, String content) {
        this.isPrivacy = isPrivacy;
        this.content = content;
    }

    public int getIsPrivacy() {
        return isPrivacy;
    }

    public void setIsPrivacy(int isPrivacy) {
        this.isPrivacy = isPrivacy;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

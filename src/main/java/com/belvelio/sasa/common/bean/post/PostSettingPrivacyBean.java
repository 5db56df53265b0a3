/*
 * Holds a privacy type code together with a follow list stored already encoded as one String. Both
 * start unset, as 0 and null.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostSettingPrivacyBean implements Serializable {
    private String followListBeanString;
    private int privacyType;

    public String getFollowListBeanString() {
        return followListBeanString;
    }

    public void setFollowListBeanString(String followListBeanString) {
        this.followListBeanString = followListBeanString;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }
}

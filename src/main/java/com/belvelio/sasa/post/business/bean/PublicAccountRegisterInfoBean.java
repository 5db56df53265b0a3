/*
 * Registration status made of an int state, a page url and the public account data. reqType is the
 * only field with a setter, so the receiving side can mark the object with a request type after it
 * is built. All other values stay as they arrived.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.PublicAccountBean;
import java.io.Serializable;

/**
 * Registration state of the user's public account; url opens the registration page.
 */
public class PublicAccountRegisterInfoBean implements Serializable {

    private int state;
    private String url;
    private PublicAccountBean publicBean;
    private int reqType;

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public PublicAccountBean getPublicBean() {
        return publicBean;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }
}

package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** A phone contact sent (as JSON) to /friend/getRegistration. */
public class UploadMobileBean implements Serializable {

    private String name;
    private String mobile;

    public String getMobile() {
        return mobile;
    }


    public UploadMobileBean(String name, String mobile) {
        this.name = name;
        this.mobile = mobile;
    }
}

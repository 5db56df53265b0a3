/*
 * Describes one device a login was made from: app type, bind id, device name and last login time
 * as a long; every field is read-only here.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class LoginDevice implements Serializable {

    private String appType;
    private String bindId;
    private String deviceName;
    private long lastLoginTime;

    public String getAppType() {
        return appType;
    }

    public String getBindId() {
        return bindId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }
}

/*
 * Serializable update record holding a version name, a version code kept as a string, a message,
 * an int update value and a url, readable only through getters.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable {
    private String versionName;
    private String versionCode;
    private String msg;
    private int update;
    private String url;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getMsg() {
        return msg;
    }

    public int getUpdate() {
        return update;
    }

    public String getUrl() {
        return url;
    }
}

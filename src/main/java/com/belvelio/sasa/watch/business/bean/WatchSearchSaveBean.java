/*
 * One key/value pair; the constructor sets both values, and the setters let either change later.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * One selected search filter, sent as a request parameter.
 */
public class WatchSearchSaveBean implements Serializable {
    /**
     * These mirror the fields of WatchDialogSearchFilterBean.ChildrenBean, so a chosen option
     * becomes one of these by copying its two values.
     */
    private String paramKey;
    private String paramValue;

    public WatchSearchSaveBean(String paramKey, String paramValue) {
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}

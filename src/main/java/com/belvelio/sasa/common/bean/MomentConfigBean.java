/*
 * Holds two integer limits for moments, duration and upload size, with plain accessors. No unit or
 * range is enforced, and a missing value reads as 0.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

public class MomentConfigBean implements Serializable {

    private int duration;

    private int uploadLimitSize;


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getUploadLimitSize() {
        return uploadLimitSize;
    }

    public void setUploadLimitSize(int uploadLimitSize) {
        this.uploadLimitSize = uploadLimitSize;
    }
}

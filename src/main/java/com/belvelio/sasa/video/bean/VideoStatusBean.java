package com.belvelio.sasa.video.bean;

import java.io.Serializable;

/**
 * Server status of one room (from /twilio/video/listRoom), matched to the call log by uniqueName.
 */
public class VideoStatusBean implements Serializable {

    private String status;
    private String uniqueName;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}

package com.fendano.video.bean;

import java.io.Serializable;

/**
 * A member in the call settings list (/twilio/video/v2/setup): user id and mute status.
 */
public class SetupParticipant implements Serializable {

    private String userId;
    private int status;

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

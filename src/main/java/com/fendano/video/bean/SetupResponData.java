/*
 * Holds the result of a call setup as two serializable lists of SetupParticipant: those on the
 * call and those not on it. The constructor and setters store the given list references directly,
 * and the getters return them.
 */
package com.fendano.video.bean;

import java.io.Serializable;
import java.util.List;

public class SetupResponData implements Serializable {


    private List<SetupParticipant> onCall;
    private List<SetupParticipant>  notOnCall;

    public SetupResponData(List<SetupParticipant> onCall, List<SetupParticipant> notOnCall) {
        this.onCall = onCall;
        this.notOnCall = notOnCall;
    }

    public List<SetupParticipant> getOnCall() {
        return onCall;
    }

    public void setOnCall(List<SetupParticipant> onCall) {
        this.onCall = onCall;
    }

    public List<SetupParticipant> getNotOnCall() {
        return notOnCall;
    }

    public void setNotOnCall(List<SetupParticipant> notOnCall) {
        this.notOnCall = notOnCall;
    }
}

/*
 * Records one meeting event; the constructor fixes eight fields and the packet counts are added
 * afterwards through setters.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** One event of a meeting, collected for the call log. */
public class MeetingData implements Serializable {

    private int type;
    private String account;
    private String nick;
    private long time;
    private int start;
    private String connectName;
    private int maxDuration;
    private String userPortrait;
    /**
     * lostPacket and totalPacket start at 0 and stay there unless their setters run; no getters
     * exist, so the values leave the object only through reflection or serialization.
     */
    private int lostPacket;
    private int totalPacket;

    public void setLostPacket(int lostPacket) {
        this.lostPacket = lostPacket;
    }

    public void setTotalPacket(int totalPacket) {
        this.totalPacket = totalPacket;
    }


    public MeetingData(int type, String account, String nick, long time, int start, String connectName,
                       int maxDuration, String userPortrait) {
        this.type = type;
        this.account = account;
        this.nick = nick;
        this.time = time;
        this.start = start;
        this.connectName = connectName;
        this.maxDuration = maxDuration;
        this.userPortrait = userPortrait;
    }
}

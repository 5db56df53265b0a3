/*
 * Holds one track's counters in fields that only the constructors set, since there are no getters
 * or setters.
 */
package com.belvelio.sasa.video.review;

import java.io.Serializable;

/**
 * One row of the room statistics report (/twilio/video/stats): a track's counters.
 */
public class ParticipantTrackInfo implements Serializable {

    private String trackSid;
    private String sid;
    private int lostw;
    private int losth;
    private int fps;
    private String type;

    public ParticipantTrackInfo(String trackSid, String sid, int lostw, int losth, int fps, String type) {
        this.trackSid = trackSid;
        this.sid = sid;
        this.lostw = lostw;
        this.losth = losth;
        this.fps = fps;
        this.type = type;
    }

    /**
     * Takes the same values with fps and type in swapped order and delegates to the first
     * constructor. Either argument order stores identical fields, e.g. (…, 2, 3, "video", 30)
     * equals (…, 2, 3, 30, "video").
     */
    public ParticipantTrackInfo(String trackSid, String sid, int lostw, int losth, String type, int fps) {
        this(trackSid, sid, lostw, losth, fps, type);
    }
}

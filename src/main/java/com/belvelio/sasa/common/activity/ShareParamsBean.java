package com.belvelio.sasa.common.activity;

/**
 * What a share link is requested for: type 0 a watch video (videoId), type 1 a podcast audio
 * (audioId).
 */
public class ShareParamsBean {
    private int type;
    private String videoId;
    private String audioId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }
}

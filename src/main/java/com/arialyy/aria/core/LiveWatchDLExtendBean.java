// The app's extend-field bean of a live-replay download from Watch works (fork class in Aria's package).
package com.arialyy.aria.core;

public class LiveWatchDLExtendBean {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}

package com.belvelio.sasa.video.review;

import com.twilio.video.LogLevel;
import com.twilio.video.Video;

/**
 * One-time set-up of the Twilio Video SDK before a room screen uses it.
 */
public class VideoSdkManager {

    private static VideoSdkManager instance;
    private boolean initialized;

    private VideoSdkManager() {
    }

    public static synchronized VideoSdkManager getInstance() {
        if (instance == null) {
            instance = new VideoSdkManager();
        }
        return instance;
    }

    /**
     * Only errors are logged by the SDK; later calls do nothing.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        Video.setLogLevel(LogLevel.ERROR);
        initialized = true;
    }
}

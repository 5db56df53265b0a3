// Stand-in for PLDroidShortVideo's PLRecordSetting (device SDK, not served): max duration (ms),
// variable record speed, cache dir, output file.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    long maxRecordDuration;
    boolean recordSpeedVariable;
    String cacheDir;
    String videoFilepath;

    public PLRecordSetting setMaxRecordDuration(long maxRecordDuration) {
        this.maxRecordDuration = maxRecordDuration;
        return this;
    }

    public PLRecordSetting setRecordSpeedVariable(boolean recordSpeedVariable) {
        this.recordSpeedVariable = recordSpeedVariable;
        return this;
    }

    public PLRecordSetting setVideoCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public PLRecordSetting setVideoFilepath(String videoFilepath) {
        this.videoFilepath = videoFilepath;
        return this;
    }
}

// Stand-in for PLDroidShortVideo's PLRecordSetting (device SDK, not served): a(long)=max duration ms,
// a(boolean)=show record speed, a(String)=cache dir, b(String)=output file.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
    long maxRecordDuration;
    boolean recordSpeedVariable;
    String cacheDir;
    String videoFilepath;

    public PLRecordSetting a(long maxRecordDuration) {
        this.maxRecordDuration = maxRecordDuration;
        return this;
    }

    public PLRecordSetting a(boolean recordSpeedVariable) {
        this.recordSpeedVariable = recordSpeedVariable;
        return this;
    }

    public PLRecordSetting a(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public PLRecordSetting b(String videoFilepath) {
        this.videoFilepath = videoFilepath;
        return this;
    }
}

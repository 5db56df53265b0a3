// Stand-in for PLDroidShortVideo's PLMicrophoneSetting (device SDK, not served): c(int) = channel config.
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {
    int channelConfig;

    public PLMicrophoneSetting c(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }
}

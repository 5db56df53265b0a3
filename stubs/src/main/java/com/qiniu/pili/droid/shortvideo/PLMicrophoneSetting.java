// Stand-in for PLDroidShortVideo's PLMicrophoneSetting (device SDK, not served): the channel config.
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {
    int channelConfig;

    public PLMicrophoneSetting setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
        return this;
    }
}

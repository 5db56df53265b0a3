// Stand-in for PLDroidShortVideo's PLAudioEncodeSetting (device SDK, not served): hardware encoding
// and channel count.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
    boolean hwEncoding;
    int channels = 1;

    public PLAudioEncodeSetting setHWCodecEnabled(boolean hwEncoding) {
        this.hwEncoding = hwEncoding;
        return this;
    }

    public PLAudioEncodeSetting setChannels(int channels) {
        this.channels = channels;
        return this;
    }
}

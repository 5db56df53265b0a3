// Stand-in for PLDroidShortVideo's PLAudioEncodeSetting (device SDK, not served): a(boolean)=hardware
// encoding, b(int)=channels.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
    boolean hwEncoding;
    int channels = 1;

    public PLAudioEncodeSetting a(boolean hwEncoding) {
        this.hwEncoding = hwEncoding;
        return this;
    }

    public PLAudioEncodeSetting b(int channels) {
        this.channels = channels;
        return this;
    }
}

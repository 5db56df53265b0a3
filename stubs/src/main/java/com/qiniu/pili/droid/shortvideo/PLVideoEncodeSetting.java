// Stand-in for PLDroidShortVideo's PLVideoEncodeSetting (device SDK, not served): a(int)=size preset,
// b(int)=bitrate preset, a(boolean)=hardware encoding, b(boolean)=constant frame rate.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
    int sizePreset;
    int bitratePreset;
    boolean hwEncoding;
    boolean constFrameRate;

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting a(int sizePreset) {
        this.sizePreset = sizePreset;
        return this;
    }

    public PLVideoEncodeSetting b(int bitratePreset) {
        this.bitratePreset = bitratePreset;
        return this;
    }

    public PLVideoEncodeSetting a(boolean hwEncoding) {
        this.hwEncoding = hwEncoding;
        return this;
    }

    public PLVideoEncodeSetting b(boolean constFrameRate) {
        this.constFrameRate = constFrameRate;
        return this;
    }
}

// Stand-in for PLDroidShortVideo's PLVideoEncodeSetting (device SDK, not served): encoding size
// level, bitrate, hardware encoding, constant frame rate.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLVideoEncodeSetting {
    int sizePreset;
    int bitratePreset;
    boolean hwEncoding;
    boolean constFrameRate;

    public PLVideoEncodeSetting(Context context) {
    }

    public PLVideoEncodeSetting setEncodingSizeLevel(int sizePreset) {
        this.sizePreset = sizePreset;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrate(int bitratePreset) {
        this.bitratePreset = bitratePreset;
        return this;
    }

    public PLVideoEncodeSetting setHWCodecEnabled(boolean hwEncoding) {
        this.hwEncoding = hwEncoding;
        return this;
    }

    public PLVideoEncodeSetting setConstFrameRateEnabled(boolean constFrameRate) {
        this.constFrameRate = constFrameRate;
        return this;
    }
}

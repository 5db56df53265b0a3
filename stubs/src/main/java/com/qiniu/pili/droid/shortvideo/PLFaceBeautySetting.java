// Stand-in for PLDroidShortVideo's PLFaceBeautySetting (device SDK, not served).
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
    final float beautyLevel;
    final float whiten;
    final float redden;

    public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }
}

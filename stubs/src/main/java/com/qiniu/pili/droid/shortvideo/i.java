// Stand-in for PLDroidShortVideo's PLFaceBeautySetting under its obfuscated name i.
package com.qiniu.pili.droid.shortvideo;

public class i extends PLFaceBeautySetting {

    public i(float beautyLevel, float whiten, float redden) {
        super(beautyLevel, whiten, redden);
    }
}

// Stand-in for PLDroidShortVideo's PLAudioEncodeSetting under its obfuscated name a (a_2 after decompiling).
package com.qiniu.pili.droid.shortvideo;

public class a_2 extends PLAudioEncodeSetting {
}

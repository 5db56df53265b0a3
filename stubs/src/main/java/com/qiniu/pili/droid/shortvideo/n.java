// Stand-in for PLDroidShortVideo's PLMicrophoneSetting under its obfuscated name n.
package com.qiniu.pili.droid.shortvideo;

public class n extends PLMicrophoneSetting {
}

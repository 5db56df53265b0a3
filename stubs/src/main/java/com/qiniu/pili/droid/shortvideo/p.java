// Stand-in for PLDroidShortVideo's PLRecordSetting under its obfuscated name p.
package com.qiniu.pili.droid.shortvideo;

public class p extends PLRecordSetting {
}

// Stand-in for PLDroidShortVideo's PLShortVideoEnv under its obfuscated name u: a(context) = init.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class u {
    private static Context appContext;

    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }
}

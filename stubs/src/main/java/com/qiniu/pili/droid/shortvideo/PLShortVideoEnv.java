// Stand-in for PLDroidShortVideo's PLShortVideoEnv: init(context) keeps the application context.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLShortVideoEnv {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}

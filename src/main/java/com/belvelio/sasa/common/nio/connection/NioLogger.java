/*
 * Adds the current thread id to each message, prints it to Logcat under tag "xxx" only in debug
 * builds, and always passes it to LoganUtils.logNormal.
 */
package com.belvelio.sasa.common.nio.connection;

import android.util.Log;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;

public class NioLogger {

    public static void log(String content) {
        content = content + " ,curThread id:"+Thread.currentThread().getId();
        if (BaseApplication.isDebug()) {
            Log.i("xxx", content);
        }
        LoganUtils.logNormal(content);
    }

}

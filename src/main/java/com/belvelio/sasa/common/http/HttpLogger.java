package com.belvelio.sasa.common.http;

import com.belvelio.sasa.common.util.LogUtils;

/**
 * Sends HttpLoggingInterceptor output to the app log (written only in debuggable builds).
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }
}

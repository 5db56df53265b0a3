/*
 * Sends debug messages to Logger and sends API, slow-request, location and custom errors to
 * CrashReport, each wrapped in an app exception type. When AppConfig.enableHotfix is set, messages
 * are also passed to RemoteReporter. initLogger installs the Logger adapter, so Logger output
 * depends on it having run. The debug methods drop everything in builds where
 * BaseApplication.isDebuggable() is false. The short-named methods at the end forward to the
 * longer ones.
 */
package com.belvelio.sasa.common.util;

import android.text.TextUtils;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.http.exception.ApiHttpException;
import com.belvelio.sasa.common.http.exception.ApiTooSlowException;
import com.belvelio.sasa.common.http.exception.LbsHttpException;
import com.belvelio.sasa.common.http.exception.MyException;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.crashreport.CrashReport;

public final class LogUtils {
    /**
     * The adapter's isLoggable ignores priority and tag, so enabled turns all Logger output on or
     * off. methodCount(3) prints three stack frames with each entry.
     */
    public static void initLogger(final boolean enabled) {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .methodCount(3)
                .tag("SaSaLog")
                .build();

        AndroidLogAdapter loggerPrinter = new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return enabled;
            }
        };

        Logger.addLogAdapter(loggerPrinter);

        if(AppConfig.enableHotfix) {
            RemoteReporter.getInstance().setEnabled(true);
        }
    }

    public static void logMessage(String message) {
        // Empty messages and non-debuggable builds are dropped before either Logger or the remote
        // reporter sees them.
        if(!BaseApplication.isDebuggable() || TextUtils.isEmpty(message)) {
            return;
        }

        Logger.d((Object) message);
        reportToRemote("", message);
    }

    public static void logFormatted(String message) {
        if(!BaseApplication.isDebuggable() || TextUtils.isEmpty(message)) {
            return;
        }

        Logger.d(message, new Object[0]);
        reportToRemote("", message);
    }

    public static void logWithTag(String tag, String message) {
        // Requires both a non-empty tag and a non-empty message. Logger.t sets the tag for this
        // one call only.
        if(!BaseApplication.isDebuggable() || TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return;
        }

        Logger.t(tag).d((Object) message);
        reportToRemote(tag, message);
    }

    public static void logFormattedWithTag(String tag, String message) {
        if(!BaseApplication.isDebuggable() || TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return;
        }

        Logger.t(tag).d(message, new Object[0]);
        reportToRemote(tag, message);
    }

    /**
     * The untagged methods pass "" as the tag. Nothing is sent unless AppConfig.enableHotfix is
     * set.
     */
    private static void reportToRemote(String tag, String message) {
        if(AppConfig.enableHotfix) {
            RemoteReporter.report(tag, message);
        }
    }

    /**
     * The report's message is "apiPath,params". The throwable is not passed to CrashReport.
     */
    public static void reportException(String apiPath, String params, Throwable throwable) {
        CrashReport.postCatchedException(new ApiHttpException(apiPath+","+params));
    }

    /**
     * Returns without reporting when AppConfig.logLevel is 3. Otherwise only times above 10000 ms
     * are posted; for example, 12000 is sent as "path,12000ms".
     */
    public static void reportSlowRequest(String apiPath, long usedTime) {
        if(AppConfig.logLevel == 3) {
            return;
        }

        if(usedTime > 10 * 1000L) {//如果超过十秒钟
            CrashReport.postCatchedException(new ApiTooSlowException(apiPath + "," + usedTime+"ms"));
        }
    }

    public static void reportLbsError(Throwable throwable) {
        CrashReport.postCatchedException(new LbsHttpException(throwable));
    }

    public static void reportMyError(Throwable throwable) {
        CrashReport.postCatchedException(new MyException(throwable));
    }

    // Other names callers use for the calls above.

    public static void d(String message) {
        logMessage(message);
    }

    public static void d(String tag, String message) {
        logWithTag(tag, message);
    }

    public static void debug(String tag, String message) {
        logWithTag(tag, message);
    }

    public static void debugWithTag(String tag, String message) {
        logWithTag(tag, message);
    }

    public static void log(String tag, String message) {
        logWithTag(tag, message);
    }

    public static void e(String message) {
        error(message);
    }

    /** Errors are logged at error level even when the app is not debuggable. */
    public static void error(String message) {
        // A null message is logged as "" but passed to reportToRemote unchanged.
        android.util.Log.e("SaSaLog", message == null ? "" : message);
        reportToRemote("", message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message == null ? "" : message);
        reportToRemote(tag, message);
    }
}

package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.user.UserCookies;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Name of today's log file of the current user.
 */
public class LogFileNameUtil {

    /** userId_yyyyMMdd.log */
    public static String getUserLogFileName() {
        return UserCookies.getUserInfo().getUserId() + "_"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log";
    }
}

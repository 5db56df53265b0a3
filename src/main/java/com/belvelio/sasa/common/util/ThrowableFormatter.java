package com.belvelio.sasa.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text, for logs and crash reports.
 */
public class ThrowableFormatter {

    /** The throwable with its stack and causes, as printStackTrace writes it. */
    public static String getFullStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}

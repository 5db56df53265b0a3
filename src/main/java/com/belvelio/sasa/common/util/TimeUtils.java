package com.belvelio.sasa.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number parsing and file-name time stamps.
 */
public class TimeUtils {

    public static class DateParser extends com.belvelio.sasa.common.util.time.DateParser {
    }

    public static class NumberConverter extends com.belvelio.sasa.common.util.convert.NumberConverter {
    }

    /** Current local time as yyyyMMddHHmmssSSS, for unique file names. */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}

package com.belvelio.sasa.common.util;

/**
 * String resources and text helpers; the implementation is StringUtils2.
 */
public class CommonUtils extends StringUtils2 {

    /** A file path quoted for an ffmpeg command line. */
    public static String toCommandPath(String path) {
        return quotePath(path);
    }
}

// Stand-in for Aria's CommonUtil (not served by Maven Central).
package com.arialyy.aria.util;

import java.util.Locale;

public class CommonUtil {

    /** 1536 -> "1.50KB". */
    public static String formatFileSize(double size) {
        if (size < 0) {
            return "0KB";
        }
        double kb = size / 1024;
        if (kb < 1) {
            return String.format(Locale.US, "%.0fB", size);
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        double tb = gb / 1024;
        if (tb < 1) {
            return String.format(Locale.US, "%.2fGB", gb);
        }
        return String.format(Locale.US, "%.2fTB", tb);
    }
}

// Stand-in for PatternLockView's PatternLockUtils (not served): a pattern as the dots' indexes, "0148".
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return sb.toString();
    }
}

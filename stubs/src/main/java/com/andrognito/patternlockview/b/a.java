// Stand-in for PatternLockUtils under its obfuscated name b.a: a(view, pattern) = patternToString.
package com.andrognito.patternlockview.b;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.List;

public class a {

    public static String a(PatternLockView view, List<PatternLockView.Dot> pattern) {
        return PatternLockUtils.patternToString(view, pattern);
    }
}

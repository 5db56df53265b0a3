// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): d.c is the obfuscated
// DensityUtil; a(dp) gives pixels on the device's display.
package com.scwang.smartrefresh.layout.d;

import android.content.res.Resources;

public class c {
    public static int a(float dpValue) {
        return (int) (0.5f + dpValue * Resources.getSystem().getDisplayMetrics().density);
    }
}

package com.belvelio.sasa.common.util;

import android.content.Context;

/**
 * Status bar height; measured by StatusBarUtil.
 */
public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil.getStatusBarHeight(context);
    }
}

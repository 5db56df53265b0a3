/*
 * Shows a custom toast from text or a string resource, but only while the given activity exists
 * and isn't finishing.
 */
package com.belvelio.sasa.chatm.utils;

import android.app.Activity;

import com.belvelio.sasa.common.util.ToastUtil;

public class ToastUtils {
    public static void showToast(Activity activity, String toast){
        if(activity != null && !activity.isFinishing())
            ToastUtil.showCustomToastText(toast);
    }
    public static void showToast(Activity activity, int toast){
        if(activity != null && !activity.isFinishing())
            ToastUtil.showCustomToastRes(toast);
    }

}

package com.belvelio.sasa.common.dialog;

import android.content.Context;

/**
 * Static entry to the one shared loading indicator (see DialogHelper.showLoading).
 */
public class LoadingDialog {

    public static void show(Context context, String message) {
        DialogHelper.showLoading(context, message);
    }

    public static void dismiss() {
        DialogHelper.hideLoading();
    }
}

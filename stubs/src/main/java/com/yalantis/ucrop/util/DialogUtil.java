// Stand-in for the app's uCrop fork's DialogUtil (not served): one shared progress dialog.
package com.yalantis.ucrop.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
    private static ProgressDialog progressDialog;

    public static void showProgressHUD(Context context, String message) {
        closeProgressDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            progressDialog = null;
        }
    }
}

package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Login-screen dialog helpers on top of DialogHelper: the shared alert layout and loading
 * indicator, with an ok/cancel listener.
 */
public class DialogUtils {

    public interface DialogListener {
        void onOk();

        void onCancel();
    }

    /** Message with a single confirm button. */
    public static Dialog showTipDialog(Context context, String message, DialogListener listener) {
        return DialogHelper.showMessageWithCallback(context, message, wrap(listener));
    }

    /** Alert with an optional icon (0 for none); a null or empty cancel text shows only ok. */
    public static Dialog showDialog(Context context, int iconRes, String title, String content,
                                    String okText, String cancelText, DialogListener listener) {
        return DialogHelper.showDialog(context, iconRes, title == null ? "" : title,
                content == null ? "" : content, okText, cancelText, wrap(listener));
    }

    public static void dismissLoading() {
        DialogHelper.hideLoading();
    }

    private static DialogHelper.OkCancelCallback wrap(final DialogListener listener) {
        if (listener == null) {
            return null;
        }
        return new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                listener.onOk();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }
}

package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;

/**
 * Title/message/two-button alert built on ConfirmDialog. The buttons only report to the callback,
 * which decides when to dismiss. Style 0 marks the positive action as destructive (red).
 */
public class CommonDialog {
    public static final int STYLE_DESTRUCTIVE = 0;

    private final Context context;
    private final ConfirmDialog confirmDialog;
    private int style = -1;
    private Callback callback;

    public interface Callback {
        void onConfirm(CommonDialog dialog);

        void onCancel(CommonDialog dialog);
    }

    public CommonDialog(Context context) {
        this.context = context;
        this.confirmDialog = new ConfirmDialog(context);
    }

    public CommonDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    public CommonDialog setTitle(String title) {
        confirmDialog.setTitle(title);
        return this;
    }

    public CommonDialog setMessage(String message) {
        confirmDialog.setContent(message);
        return this;
    }

    public CommonDialog setPositiveText(String text) {
        confirmDialog.setOkText(text);
        return this;
    }

    public CommonDialog setNegativeText(String text) {
        confirmDialog.setCancelText(text);
        return this;
    }

    public CommonDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Builds the dialog; call before show. */
    public CommonDialog create() {
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                if (callback != null) {
                    callback.onConfirm(CommonDialog.this);
                } else {
                    dismiss();
                }
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                if (callback != null) {
                    callback.onCancel(CommonDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        Dialog dialog = confirmDialog.buildDialog();
        if (style == STYLE_DESTRUCTIVE) {
            TextView okView = dialog.findViewById(R.id.tv_ok);
            okView.setTextColor(ContextCompat.getColor(context, R.color.text_color_red));
        }
        return this;
    }

    public void show() {
        confirmDialog.show();
    }

    public void dismiss() {
        confirmDialog.dismiss();
    }
}

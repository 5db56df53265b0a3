/*
 * Static helpers that build a ConfirmDialog with the given title and text, "not now" and "submit"
 * button labels and the caller's listener, then show it. The two helpers differ only in which
 * extra section they turn on, and each returns the shown Dialog so the caller can close it.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;

public class SimpleDialogs {

    public static Dialog show(Context context, String title, String content, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitle(title);
        confirmDialog.setContent(content);
        confirmDialog.setCancelText(StringUtils2.getString(R.string.post_txt_public_account_not_now));
        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_submit));
        confirmDialog.setListener(listener);
        Dialog dialog = confirmDialog.buildDialog();
        // Turned on after buildDialog() and before the dialog is shown.
        confirmDialog.showRatingBar();
        dialog.show();

        return dialog;
    }

    public static Dialog showSilently(Context context, String title, String content, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitle(title);
        confirmDialog.setContent(content);
        confirmDialog.setCancelText(StringUtils2.getString(R.string.post_txt_public_account_not_now));
        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_submit));
        confirmDialog.setListener(listener);
        Dialog dialog = confirmDialog.buildDialog();
        // Turned on after buildDialog() and before the dialog is shown.
        confirmDialog.showRecyclerList();
        dialog.show();

        return dialog;
    }
}

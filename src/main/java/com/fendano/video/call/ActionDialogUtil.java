/*
 * Builds and shows a VideoActionDialog from a list of CallActionItem entries and hands the user's
 * choice to an ItemClickListener. The short overload passes an empty title and message, which the
 * long overload skips, and turns off cancel-on-outside-touch. A tapped item reports the original
 * list and its position. The cancel button reaches the listener only when it also implements
 * DialogHelper.SelectCancelListener. Any exception while building or showing the dialog is caught
 * and printed, so the caller gets no dialog and no error.
 */
package com.fendano.video.call;

import android.content.Context;
import android.text.TextUtils;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.fendano.video.bean.CallActionItem;
import com.fendano.video.view.VideoActionDialog;

import java.util.ArrayList;
import java.util.List;

public class ActionDialogUtil {
    public static void showActionDialog(Context context, final ArrayList<CallActionItem> items, final ItemClickListener listener) {
        showActionDialog(context, "", "", items, false, listener);
    }

    public static void showActionDialog(Context context, String title, String message, final ArrayList<CallActionItem> items, boolean touchOutside, final ItemClickListener listener) {
        try {
            VideoActionDialog dialog = new VideoActionDialog(context);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitleText(title);
            }
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessageText(message);
            }
            dialog.setItems(items);
            dialog.setCanceledOnTouchOutside(touchOutside);
            dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
            dialog.setActionListener(new VideoActionDialog.ActionListener() {
                @Override
                public void onItemSelected(VideoActionDialog dialog, VideoActionDialog.ActionItem currentItem, int position) {
                    if (listener != null) {
                        // Passes the same list that was given to the dialog, so position indexes
                        // straight into it; the clicked ActionItem itself is not forwarded.
                        listener.onItemClick(items, position);
                    }
                }

                @Override
                public void onCancelClick(VideoActionDialog dialog) {
                    if (listener == null) {
                        return;
                    }
                    // A plain ItemClickListener gets no callback when the user cancels.
                    if (listener instanceof DialogHelper.SelectCancelListener) {
                        ((DialogHelper.SelectCancelListener) listener).onCancel();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ItemClickListener {
        void onItemClick(List items, int position);
    }



    public interface ActionItemClickListener extends ItemClickListener {

    }
}

/*
 * Shows a full-width bottom popup where the user picks how to make a transfer, and reports the
 * choice to a callback. The constructor stores the activity, anchor and listener in inherited
 * fields and builds the popup right away. The wallet and mobile money rows each dismiss the popup
 * with its animation and then pass a fixed index to the listener. The close button only dismisses.
 */
package com.belvelio.sasa.chat.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.base.BasePopup;

public class ChatTransferMethodDialog extends BasePopup {
    private ChooseListener listener;

    public interface ChooseListener {
        void onChoose(int index);
    }

    public ChatTransferMethodDialog(Activity activity, View anchorView, ChooseListener listener) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.listener = listener;
        // Builds the view at once, so popupWindow and contentView are set before the constructor
        // returns.
        onDismissed();
    }

    private void onDismissed() {
        View noticeView = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_transfer_method, null);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
        popupWindow = new PopupWindow(noticeView, -1, -2);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        contentView = noticeView.findViewById(R.id.ll_contentView);
        noticeView.findViewById(R.id.iv_close).setOnClickListener(view -> onCloseClick(view));
        noticeView.findViewById(R.id.ll_wallet).setOnClickListener(view -> onWalletClick(view));
        noticeView.findViewById(R.id.ll_mobile_money).setOnClickListener(view -> onMobileMoneyClick(view));
    }

    private void onCloseClick(View view) {
        dismissWithAnimation();
    }

    private void onWalletClick(View view) {
        dismissWithAnimation();
        // A null listener is allowed; the popup still dismisses.
        if (listener != null) {
            // Index 0 stands for the wallet row and index 1 for the mobile money row.
            listener.onChoose(0);
        }
    }

    private void onMobileMoneyClick(View view) {
        dismissWithAnimation();
        if (listener != null) {
            listener.onChoose(1);
        }
    }
}

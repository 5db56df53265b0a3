/*
 * Shows the sender's view of a red pack they sent, chosen by its pay state. State 2 fills in the
 * amount, currency and transfer time. State 3 hides the open section, title and time and shows an
 * expired notice with the expiry time. Any other state shows only the waiting title built from the
 * receiver's nickname. The chatName argument is not read.
 */
package com.belvelio.sasa.chat.dialog.redpack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

/**
 * 发送者状态
 */

public class SendRedPackStatusDialog {
    /**
     * Every view is looked up right after showDialog, so the layout must contain all of these ids
     * or the setters below fail.
     */
    @SuppressLint("SetTextI18n")
    public static void showRedPackStatusDialog(Context context, final MyMessageJson messageJson, String chatName) {
        Dialog dialog = new BottomDialogBuilder(context)
                .setGravity(Gravity.CENTER)
                .setTheme(R.style.ConfirmDialogStyle)
                .setLayoutRes(R.layout.dialog_send_red_pack_open)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .showDialog();

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        TextView tvOpenMoney = dialog.findViewById(R.id.tv_open_money);
        TextView tvCurrency = dialog.findViewById(R.id.tv_currency);
        TextView tvTime = dialog.findViewById(R.id.tv_time);

        LinearLayout llOpen = dialog.findViewById(R.id.ll_open);

        TextView tvGiftCardOverdue = dialog.findViewById(R.id.tv_gift_card_overdue_title);
        TextView tvOverdue = dialog.findViewById(R.id.tv_gift_card_overdue);

        // The title always joins a localized "waiting" prefix, the nickname and a "to receive"
        // suffix, whatever the state.
        tvTitle.setText(StringUtils2.getString(R.string.wallet_txt_waiting) + messageJson.getNickName() + StringUtils2.getString(R.string.wallet_txt_to_receive));
        dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(v -> dismissDialog(dialog, v));

        // State 2 is the transferred state, so only here is there an amount and transfer time to
        // show.
        if (messageJson.getPayState() == 2) {
            tvOpenMoney.setText(messageJson.getMoney());
            tvCurrency.setText(messageJson.getCurrencyName());

            tvTime.setText(StringUtils2.getString(R.string.wallet_txt_transfer_time) + TimeUtil.formatMillis(Long.valueOf(messageJson.getTransferTime()), "yyyy-MM-dd HH:mm:ss"));

        } else if (messageJson.getPayState() == 3) {
            // State 3 is the expired state; the overdue title and text are made visible here.
            tvGiftCardOverdue.setVisibility(View.VISIBLE);
            tvOverdue.setVisibility(View.VISIBLE);
            tvOverdue.setText(StringUtils2.getString(R.string.wallet_txt_on)+"\u3000" +
                    TimeUtil.formatMillis(Long.valueOf(messageJson.getExpiredTime()), "yyyy-MM-dd HH:mm:ss"));

            // Hiding the open block, title and time leaves only the expired notice in the dialog.
            llOpen.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);

        }

    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}

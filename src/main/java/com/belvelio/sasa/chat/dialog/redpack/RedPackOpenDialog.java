/*
 * Shows the dialog where a receiver opens a red pack, then calls the pay service to claim it and
 * acts on the result code. showRedPackOpenDialog fills the dialog from the message JSON and wires
 * the buttons. Tapping open shows a loading indicator and sends a getRedPack request keyed by
 * openId. handleOpenResult hides the indicator, branches on the code and always dismisses the
 * dialog at the end. On success or expiry, updateRedPackState writes the new pay state into the
 * same MyMessageJson object and saves it to the message database.
 */
package com.belvelio.sasa.chat.dialog.redpack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.http.pay.PayResp;
import com.belvelio.sasa.common.nio.MyMessageJsonCodec;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;

/**
 * 拆开红包
 */

public class RedPackOpenDialog {

    /**
     * messageJson supplies every shown value, and its openId is what the claim request sends;
     * message is only carried through to the result handler for database updates and navigation.
     */
    public static void showRedPackOpenDialog(Context context, final MyMessageJson messageJson, final MyMessage message) {
        Dialog dialog = new BottomDialogBuilder(context)
                .setTheme(R.style.ConfirmDialogStyle)
                .setLayoutRes(R.layout.dialog_red_pack_open)
                .setGravity(Gravity.CENTER)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .showDialog();

        dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(v -> dismissDialog(dialog, v));

        ImageView ivImg = dialog.findViewById(R.id.iv_img);
        ImageUtils.loadAvatar(ivImg, UserCookies.getUserInfo().getUserId(), messageJson.getAvatarUrl());

        TextView tvName = dialog.findViewById(R.id.tv_name);
        TextView tvOpenMoney = dialog.findViewById(R.id.tv_open_money);
        TextView tvExpired = dialog.findViewById(R.id.tv_gift_card_expired);
        TextView tvTime = dialog.findViewById(R.id.tv_time);
        TextView tvOpen = dialog.findViewById(R.id.tv_open);


        tvName.setText(messageJson.getNickName());
        tvOpenMoney.setText(messageJson.getGreeting());
        // The expiry time is formatted for every state, but the layout shows it only once the
        // state-3 branch below makes it visible.
        tvTime.setText(TimeUtil.formatMillis(Long.valueOf(messageJson.getExpiredTime()), "yyyy-MM-dd HH:mm:ss"));
        // Pay state 3 is the state this code later writes for an expired pack, so the open button
        // is hidden and the expiry notice and time are shown instead.
        if (messageJson.getPayState() == 3) {
            tvOpen.setVisibility(View.GONE);
            tvExpired.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
        }
        // Re-looks up tv_open rather than reusing tvOpen, so it is the same view; when it is GONE
        // the listener is set but cannot be tapped.
        dialog.findViewById(R.id.tv_open).setOnClickListener(v -> requestOpenRedPack(context, messageJson, message, dialog, v));
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void requestOpenRedPack(Context context, final MyMessageJson messageJson, final MyMessage message, final Dialog dialog, View v) {
        // The loading indicator stays up until handleOpenResult calls hideLoading, which happens
        // for every response code.
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
        PayHttpClient.getInstance()
                .sendRequest(PayRequest.create("/api-trade/api-trade/redpack/getRedPack")
                        .addParam("openId", messageJson.getOpenId()), (resp) -> handleOpenResult(messageJson, message, context, dialog, resp)
                );
    }

    /**
     * Whatever the code, dialog.dismiss() runs after the switch, so every outcome (including -400
     * and the wallet prompt for 504) closes the open dialog.
     */
    private static void handleOpenResult(MyMessageJson messageJson, MyMessage message, Context context, Dialog dialog, PayResp resp) {
        DialogHelper.hideLoading();
        switch (resp.getCode()) {
            case 200:
                //红包已领取
                updateRedPackState(messageJson, message, 1, resp.getCode());
                RouteNavigator.toGetRedEnvelope(message);
                break;
            // -400 shows nothing; the dialog is still closed below.
            case -400:
                break;
            // Offers a wallet-activation prompt; OK opens the wallet activation screen, cancel
            // does nothing.
            case 504:
                //Sasai未激活
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.chat_txt_activate_fendano_wallet), StringUtils2.getString(R.string.chat_txt_gift_hints_tip),
                        StringUtils2.getString(R.string.chat_txt_gift_hints_continue), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                RouteNavigator.toMainWalletActivated();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case 511:
                //已过期
                updateRedPackState(messageJson, message, 3, resp.getCode());
            default:
                //接口返回的提示
                ToastUtil.showCustomToastText(resp.getMsg());
                break;
        }
        dialog.dismiss();
    }

    /**
     * state is the pay state to store (1 on claim, 3 on expiry) and result is the server code,
     * which decides whether a tip message is added.
     */
    private static void updateRedPackState(MyMessageJson messageJson, MyMessage message, int state, int result) {
        messageJson.setPayState(state);
        // The server time is in seconds; the 1000L factor makes it milliseconds and keeps the
        // product in long, e.g. 1,700,000,000 s times 1000 would overflow an int.
        messageJson.setReceiptTime(TimeUtil.serverSeconds() * 1000L);
        // The whole JSON is re-encoded and stored under the message id, so the new state survives
        // reopening the chat.
        MessageDao.getInstance().updateEGiftCardReceipt(message.getMsgId(), MyMessageJsonCodec.toJson2(messageJson));

        // Only a successful claim saves the extra tip message, built from a localized prefix plus
        // the sender's nickname.
        if (result == 200) {
            String nickName = message.getMsgJson().getNickName();
            String tipMsg = StringUtils2.getString(R.string.wallet_text_receive_message_tip) + nickName;
            MessageDao.getInstance().saveGiftCardMessage(message, tipMsg);
        }

    }
}

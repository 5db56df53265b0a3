/*
 * Shows the shared OK/cancel dialog telling the user that the wallet is not activated. OK routes
 * to the wallet activation screen through RouteNavigator, and cancel runs an empty callback.
 */
package com.belvelio.sasa.live.util;

import android.content.Context;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;

public class WalletDialogs {

    public static void showWalletActivateDialog(Context context) {
        // The title, message and both button labels are resolved from string resources each time
        // the dialog is shown.
        DialogHelper.showDialog(
                context,
                0,
                StringUtils2.getStringRes(R.string.live_title_wallet_is_not_activated),
                StringUtils2.getStringRes(R.string.live_txt_wallet_or_donation),
                StringUtils2.getStringRes(R.string.live_ctrl_wallet_activate_now),
                StringUtils2.getStringRes(R.string.common_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        RouteNavigator.toMainWalletActivated();
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

}

/*
 * Handles a balance shortage prompt: OK closes the dialog and goes to the main wallet, while
 * cancel only closes the dialog.
 */
package com.belvelio.sasa.pay.business.transfer

import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.router.RouteNavigator

internal class BalanceShortageListener : ConfirmDialog.ConfirmListener {
    override fun onOkClick(dialog: ConfirmDialog) {
        dialog.dismiss()
        RouteNavigator.toMainWallet()
    }

    override fun onCancelClick(dialog: ConfirmDialog) {
        dialog.dismiss()
    }
}

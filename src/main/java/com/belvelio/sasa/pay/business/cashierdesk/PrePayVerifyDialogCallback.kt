/*
 * A dialog callback whose OK action navigates through RouteNavigator.toMainWalletActivated; cancel
 * does nothing.
 */
package com.belvelio.sasa.pay.business.cashierdesk

import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.router.RouteNavigator

class PrePayVerifyDialogCallback() : DialogHelper.OkCancelCallback {
    override fun onOk() {
        RouteNavigator.toMainWalletActivated()
    }

    override fun onCancel() {

    }
}

/*
 * Confirm-dialog listener that just closes the dialog on either button, so no choice needs
 * handling.
 */
package com.belvelio.sasa.pay.business.link

import com.belvelio.sasa.common.dialog.ConfirmDialog

class DismissDialogListener : ConfirmDialog.ConfirmListener {
    override fun onOkClick(dialog: ConfirmDialog) {
        dialog.dismiss()
    }

    override fun onCancelClick(dialog: ConfirmDialog) {
        dialog.dismiss()
    }
}

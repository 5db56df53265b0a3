/*
 * Handles a dialog where OK and cancel both just close it, and does nothing when the dialog is
 * null.
 */
package com.belvelio.sasa.pay.business.transfer

import com.belvelio.sasa.common.dialog.ConfirmDialog

internal class DismissDialogListener : ConfirmDialog.ConfirmListener {
    override fun onOkClick(dialog: ConfirmDialog?) {
        dialog?.dismiss()
    }

    override fun onCancelClick(dialog: ConfirmDialog?) {
        dialog?.dismiss()
    }
}

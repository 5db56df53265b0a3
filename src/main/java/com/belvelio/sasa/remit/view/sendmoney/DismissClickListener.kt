/*
 * Closes the shared bottom dialog in BottomDialogBuilder.dialog whenever the attached view is
 * clicked.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import com.belvelio.sasa.common.dialog.BottomDialogBuilder

internal object DismissClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        BottomDialogBuilder.dialog!!.dismiss()
    }
}

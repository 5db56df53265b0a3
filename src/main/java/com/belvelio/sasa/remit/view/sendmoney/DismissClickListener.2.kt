package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import com.belvelio.sasa.common.dialog.BottomDialogBuilder

/**
 * A stateless singleton that closes the shared bottom dialog; it is set on the close icon.
 */
internal object DismissClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        BottomDialogBuilder.dialog.dismiss()

    }
}

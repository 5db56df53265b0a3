/*
 * Click listener that closes whichever dialog the static BaseWindowDialog.dialog field holds.
 */
package com.belvelio.sasa.remit.view.profile

import android.view.View
import com.belvelio.sasa.common.dialog.BaseWindowDialog

internal object DismissClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        BaseWindowDialog.dialog.dismiss()
    }
}

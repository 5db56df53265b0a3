/*
 * Adapts a payment identity, an id with an optional name, into an entry that BottomListDialog can
 * list and let the user choose.
 */
package com.belvelio.sasa.pay.bean

import com.belvelio.sasa.common.dialog.BottomListDialog

class PayIdentity(val identityId: Int, val identityName: String?) : BottomListDialog.Choosable {
    override fun getChooseResIcon(): Int? {
        return getDefaultIconRes()
    }

    override fun getChooseName(): String {
        // Throws NullPointerException when identityName is null, so each listed identity needs a
        // name.
        return identityName!!
    }

    override fun getChooseIcon(): String? {
        return ""
    }

    fun getDefaultIconRes(): Int {
        return 0
    }
}

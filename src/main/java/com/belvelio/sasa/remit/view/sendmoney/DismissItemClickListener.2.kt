package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvelio.sasa.common.dialog.BottomDialogBuilder

/**
 * A stateless singleton that closes the shared bottom dialog on any item tap.
 */
internal object DismissItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
        BottomDialogBuilder.dialog.dismiss()
    }
}

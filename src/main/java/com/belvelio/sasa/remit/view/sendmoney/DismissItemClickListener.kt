/*
 * Closes the shared bottom dialog in BottomDialogBuilder.dialog when any list item is clicked,
 * whatever the adapter, view or position.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvelio.sasa.common.dialog.BottomDialogBuilder

internal object DismissItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
        BottomDialogBuilder.dialog!!.dismiss()
    }
}

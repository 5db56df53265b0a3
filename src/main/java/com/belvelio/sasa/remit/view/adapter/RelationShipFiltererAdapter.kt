/*
 * Shows each RelationShipBean's name in a tv_status text. The base adapter is given layout id 0
 * and no list, and the constructor is protected.
 */
package com.belvelio.sasa.remit.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RelationShipBean

class RelationShipFiltererAdapter protected constructor() : BaseQuickAdapter<RelationShipBean, BaseViewHolder>(0) {
    override fun convert(helper: BaseViewHolder, item: RelationShipBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: RelationShipBean?) {
        // A null bean throws here through !!.
        helper.getView<TextView>(R.id.tv_status).text = bean!!.name
    }
}

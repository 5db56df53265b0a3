/*
 * Lists country names and colours the row whose countryId equals selectId in the accent colour,
 * and every other row in the default dark colour. convert forwards each row to bindItem.
 */
package com.belvelio.sasa.remit.view.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.CountryBean

class CountryAdapter(
    private val layout: Int,
    private val list: MutableList<CountryBean>,
    private val selectId: String?
) : BaseQuickAdapter<CountryBean, BaseViewHolder>(layout, list) {

    override fun convert(helper: BaseViewHolder, item: CountryBean?) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, bean: CountryBean?) {
        helper.getView<TextView>(R.id.tv_country).text = bean!!.countryName
        // selectId must be non-null, because !! throws otherwise. Both branches set the colour, so
        // a recycled row never keeps an earlier highlight.
        if (selectId!! == bean.countryId) {
            helper.getView<TextView>(R.id.tv_country).setTextColor(Color.parseColor("#16AF9F"))
        } else {
            helper.getView<TextView>(R.id.tv_country).setTextColor(Color.parseColor("#1f2f62"))
        }

    }

}

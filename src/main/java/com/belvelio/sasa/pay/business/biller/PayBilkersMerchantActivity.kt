/*
 * Shows a two-tab screen with a local-merchant page and a global-merchant page in a ViewPager.
 * initViews fills the fragment list first and only then attaches the adapter, which reads that
 * same list, and binds the tab layout to the pager with the titles array. Titles and fragments
 * therefore pair by index.
 */
package com.belvelio.sasa.pay.business.biller

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.belvelio.sasa.common.base.BaseFragment
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.business.main.V3PayIndexViewModel
import kotlinx.android.synthetic.main.include_tab_layout_view.*

class PayBilkersMerchantActivity : PayBaseActivity<V3PayIndexViewModel>() {
    private val fragments: ArrayList<BaseFragment> = ArrayList()
    private val titles =  arrayOf(StringUtils2.getString(R.string.pay_txt_local_merchant), StringUtils2.getString(R.string.pay_txt_global_merchant))

    override fun getLayoutResId(): Int = R.layout.include_tab_layout_view

    override fun initViews() {
        setTitleText(StringUtils2.getString(R.string.pay_bilkers_merchant))
        fragments.add(PayLocalMerchantFragment())
        fragments.add(PayGlobalMerchantFragment())
        view_pager.adapter = PagerAdapter(supportFragmentManager)
        // The limit is set to the title count, which is 2, so neither page's fragment is destroyed
        // while the other one is shown.
        view_pager.offscreenPageLimit = titles.size
        include_tab_layout_view.setViewPager(view_pager, titles)
    }

    inner class PagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
        /**
         * Returns the instances made in initViews rather than new ones, so the list must be filled
         * before the pager asks for pages.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size
    }
}

/*
 * Hosts the day, month and year pages in a pager tied to the tabs and registers each page with the
 * shared notifier. It then asks the view model to load the limits once the pager has been laid
 * out. The observers are cleared when the activity is destroyed.
 */
package com.belvelio.sasa.remit.view.sendinglimits

import android.view.View
import androidx.fragment.app.Fragment
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.SendingLimitsViewModel
import kotlinx.android.synthetic.main.activity_sending_limits.*

/**
 * @Description 发送限额
 */
class SendingLimitsActivity : BaseRemitActivity() {
    private val dayFragment: SendingLimitsDayFragment = SendingLimitsDayFragment()
    private val monthFragment: SendingLimitsMonthFragment = SendingLimitsMonthFragment()
    private val yearFragment: SendingLimitsYearFragment = SendingLimitsYearFragment()
    private val viewModel by viewModels<SendingLimitsViewModel>()
    override fun getLayoutResId(): Int {
        return R.layout.activity_sending_limits
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_sending_limits))
        titleBar.setBottomLineVisibility(View.VISIBLE)
        val fragments: ArrayList<Fragment> = ArrayList()
        val titles = arrayOf(StringUtils2.getString(R.string.text_title_day), StringUtils2.getString(R.string.text_title_month), StringUtils2.getString(
            R.string.text_title_year))
        SendingLimitsNotifier.addObserver(dayFragment)
        SendingLimitsNotifier.addObserver(monthFragment)
        SendingLimitsNotifier.addObserver(yearFragment)
        fragments.add(dayFragment)
        fragments.add(monthFragment)
        fragments.add(yearFragment)
        viewPager.setNoScroll(false)
        viewPager.setNoAnim(true)
        viewPager.setLazyLoad(false)
        // Set to the page count, three here, so no page is detached and each page's views stay
        // reachable when the limits arrive while it is off screen.
        viewPager.offscreenPageLimit = fragments.size
        tabLayout.setViewPager(viewPager, titles, this, fragments)
        // The pages' views exist once the pager has laid them out; the limits are pushed to them.
        viewPager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                // Removed before loading so that later relayouts do not start a second load.
                v.removeOnLayoutChangeListener(this)
                viewModel.loadLimits()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The notifier is a singleton and addObserver appends without checking for duplicates.
        // Without this, each new instance of the activity would add three more fragments and keep
        // the old ones referenced.
        SendingLimitsNotifier.clearObservers()
    }
}

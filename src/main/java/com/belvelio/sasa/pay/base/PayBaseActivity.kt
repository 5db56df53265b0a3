/*
 * Base screen for the pay module. onCreate sets a shared layout that holds two title bars. It
 * wires the back icon and rl_close to finish unless isBackIntercepted returns true. It then
 * inflates the subclass layout into ll_container and calls initViews. Titles go to whichever bar
 * is showing.
 */
package com.belvelio.sasa.pay.base

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.view.PayTitleBar
import com.belvelio.sasa.wallet.base.WalletBaseActivity
import kotlinx.android.synthetic.main.activity_pay_base.*

/*
 *  描述：钱包模块基類
 */
abstract class PayBaseActivity<T : AbsViewModel<*>> : WalletBaseActivity<T>() {
    // Assigned in onCreate; as a lateinit field, reading it earlier throws.
    protected lateinit var payTitleBar: PayTitleBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBase()
        setContentView(R.layout.activity_pay_base)
        titleBar = findViewById(R.id.titleBar)
        payTitleBar = findViewById(R.id.payTitleBar)
        titleBar.initView()
        titleBar.setLeftIcon(R.drawable.common_icon_back_blue_small).setOnClickListener { if (!isBackIntercepted()) finish() }
        titleBar.setTitleColor(R.color.text_color_purple_deep).typeface = Typeface.DEFAULT_BOLD
        titleBar.setBottomLineVisibility(View.GONE)
        payTitleBar.rl_close.setOnClickListener { if (!isBackIntercepted()) finish() }
        // A subclass that returns 0 gets no content inflated; initViews runs after this, so the
        // subclass views already exist.
        if (getLayoutResId() != 0) layoutInflater.inflate(getLayoutResId(), ll_container)
        initViews()
    }


    // Swaps the bars, so setTitle2 then routes titles to payTitleBar.
    fun showPayTitleBar() {
        titleBar.visibility = View.GONE
        payTitleBar.visibility = View.VISIBLE
    }

    fun setTitleFromRes(resId: Int) {
        val title = StringUtils2.getString(resId)
        setTitle2(title)
    }


    fun setTitle2(title: String) {
        // Picks the bar by titleBar visibility, so call showPayTitleBar first for titles to land
        // on payTitleBar.
        if (titleBar.visibility == View.GONE) {
            payTitleBar.setTitle(title)
        } else {
            titleBar.setTitle(title)
        }
    }

    abstract fun getLayoutResId(): Int
    /**
     * 是否需要拦截返回键
     * @return [Boolean]  true:拦截，不执行finish方法
     */
    override fun isBackIntercepted() = false

    abstract fun initViews()
}

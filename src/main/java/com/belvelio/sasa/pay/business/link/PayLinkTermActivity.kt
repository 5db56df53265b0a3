/*
 * Shows the terms page in a WebView with JavaScript on. Its button opens the personal-details web
 * page in WalletWebActivity and then closes this screen.
 */
package com.belvelio.sasa.pay.business.link

import android.view.Gravity
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TokenSignUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.wallet.business.web.WalletWebActivity
import kotlinx.android.synthetic.main.activity_link_terms.*

class PayLinkTermActivity : PayBaseActivity<PayBaseViewModel>() {

    override fun getLayoutResId(): Int = R.layout.activity_link_terms

    override fun initViews() {
        showPayTitleBar()
        setTitle2(StringUtils2.getString(R.string.wallet_overdraft_terms))
        // With a plain WebViewClient set, links followed inside the terms page load in this
        // WebView rather than being passed to another app.
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        var url=AppConfig.TERMS_URL
        webView.loadUrl(url)
        tv_add.setOnClickListener {
            val path = AppConfig.PERSONAL_DETAILS_URL
            // These settings pass the title, colours, skip button and cookie/login support to
            // WalletWebActivity through the builder.
            val paramsBuilder = WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.pay_txt_personal_details))
                    .setType(3)
                    .setMenuTypeOnclick(4)
                    .setTitleGravity(Gravity.CENTER)
                    .setTitleNameColor(R.color.text_color_purple_deep)
                    .setTitleLeftIcon(R.drawable.common_icon_back_blue)
                    .setRightTitleColor(R.color.color_main)
                    .setRightTitle(StringUtils2.getString(R.string.text_btn_skip))
                    .setSupportOpenAuthLogin(true)
                    .setSupportPhoneCookie(true)
                    .setSupportUidAndTokenCookie(true)
                    .setSupportSubscription(true)
            // The token part of the URL is built from the uid stored in PaySharedPrefs.
            val uidTokenAndSign = TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getUid())
            val blockChain = PaySharedPrefs.getInstance().getBlockChain()
            // The token string is appended directly to path with no separator added here. The
            // "&status=1&blockChain=" parameters follow it.
            val url = "$path$uidTokenAndSign&status=1&blockChain=$blockChain"
            val builder = paramsBuilder.setLoadUrl(url)
            WalletWebActivity.start(context, builder)

            // Finishing removes the terms screen, so going back from the web page skips it.
            finish()
        }

    }

}

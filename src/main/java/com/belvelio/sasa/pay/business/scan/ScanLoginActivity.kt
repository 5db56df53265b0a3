/*
 * Shows a confirmation screen for a scanned login QR code. initViews reads four intent extras into
 * fields, asks ScanLoginViewModel to parse the code, and wires the cancel and login buttons to
 * calls that reuse those fields. Results come back through the view model's status LiveData.
 */
package com.belvelio.sasa.pay.business.scan

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.util.LogUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayTextHolder

class ScanLoginActivity : PayBaseActivity<ScanLoginViewModel>() {
    private var type: String? = null
    private var value: String? = null
    private var action: String? = null
    private var sign: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_scan_login
    }

    override fun initViews() {
        showPayTitleBar()
        setTitle2(StringUtils2.getString(R.string.pay_txt_scan_login_title))

        type = intent.getStringExtra("type")
        value = intent.getStringExtra("value")
        action = intent.getStringExtra("action")
        sign = intent.getStringExtra("sign")

        // Sent as soon as the screen opens; its reply decides whether the buttons appear or the
        // screen closes.
        viewModel.parseQrCode(type, value, sign)

        findViewById<TextView>(R.id.tv_scan_login_cancel).setOnClickListener {
            viewModel.cancelLogin(type, value, sign)
        }
        findViewById<TextView>(R.id.tv_scan_login_login).setOnClickListener {
            viewModel.login(type, action, value, sign)
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.result.observe(this, LogObserver)
        // Only "parse" keeps the screen open; "parseNone", "cancel" and "login" from the view
        // model all finish it.
        viewModel.status.observe(this) { status ->
            when (status) {
                "parse" -> {
                    findViewById<TextView>(R.id.tv_scan_login_cancel).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_scan_login_login).visibility = View.VISIBLE
                }
                else -> finish()
            }
        }
    }

    /**
     * Logs each result's text under the tag "Http".
     */
    private object LogObserver : Observer<PayTextHolder> {
        override fun onChanged(t: PayTextHolder) {
            LogUtils.logWithTag("Http", t.text)
        }
    }
}

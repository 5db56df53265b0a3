/*
 * Screen where the user types a four-digit payment password twice, with submit enabled only when
 * both entries are four characters and equal. The "type" extra picks the submit action: 0 either
 * activates the account or hands the password to the card-linking input screen, 1 resets the
 * password using security extras, and 2 binds a wallet card. View-model outcomes come back as
 * integer codes on getSizeLiveData, and codes 3, 4 and 5 each close the screen after a toast or a
 * navigation.
 */
package com.belvelio.sasa.pay.business.password

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.PaySP
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.business.link.PayLinkDoneActivity
import com.belvelio.sasa.wallet.business.secure.WalletSecureInputActivity
import kotlinx.android.synthetic.main.activity_payment_password.*

class PasswordCreateActivity : PayBaseActivity<PayPasswordViewModel>() {


    //页面来源，0为钱包设置支付密码，1为忘记密码重置支付密码，2为绑卡设置支付密码
    private var type = 0
    // Assigned in initViews; reading it before then throws.
    private lateinit var paySP: PaySP
    // When this is empty, type 0 starts plain card linking; otherwise it links against the order
    // using orderNumber and cardToken.
    private var extraSR: String? = null
    private var orderNumber: String? = null
    private var cardToken: String? = null
    // Defaults to 1 when absent; only 2, with a stored payment password, sends type 0 to account
    // activation.
    private var version = 1

    override fun getLayoutResId() = R.layout.activity_payment_password

    override fun initViews() {
        paySP = PaySP.getInstance()
        extraSR = intent.getStringExtra("sR")
        orderNumber = intent.getStringExtra("orderNumber")
        cardToken = intent.getStringExtra("cardToken")
        version = intent.getIntExtra("version", 1)
        type = intent.getIntExtra("type", 0)
        // One watcher on both fields, so editing either rechecks the submit state.
        pwd_new.addTextWatcher(textWatcher)
        pwd_confirm.addTextWatcher(textWatcher)
        tv_sub.setOnClickListener {
            if (type == 0) {
                // With version 2 and a stored password it activates; version 1 always goes to the
                // card-linking screen.
                if (version == 2 && !TextUtils.isEmpty(paySP.getPayPassword())) {
                    viewModel.activatePayAccount(pwd_confirm.text.toString())
                } else {
                    if (TextUtils.isEmpty(extraSR)) {
                        WalletSecureInputActivity.startBankcardLink(this, "", "", "",
                            "", pwd_confirm.text.toString(), 0, version)
                    } else {
                        WalletSecureInputActivity.startCardLinkOrder(this, orderNumber, cardToken, extraSR, pwd_confirm.text.toString(), version)
                    }
                    // Only the hand-off branch closes here; the activation branch waits for a
                    // result code.
                    finish()
                }
            } else if (type == 1) {
                // A missing extra throws a NullPointerException at the moment of submitting.
                val securityCode = intent.getStringExtra("securityCode")!!
                val securityPhone = intent.getStringExtra("securityPhone")!!
                val securityVerify = intent.getStringExtra("securityVerify")!!
                // Sends pwd_new; submit is only enabled when it equals pwd_confirm.
                viewModel.resetPayPassword(securityCode, securityPhone, securityVerify, pwd_new.text.toString(), version)
            } else if (type == 2) {
                // These nullable extras are passed on unchanged.
                val pwd = intent.getStringExtra("pwd")
                val phone = intent.getStringExtra("phone")
                val countryCode = intent.getStringExtra("countryCode")
                val bankCardType = intent.getIntExtra("bankCardType", 0)
                val verify = intent.getStringExtra("verify")
                viewModel.bindWalletCard(pwd, pwd_new.text.toString(), version, phone, countryCode, bankCardType, verify)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Any other code, including null, is ignored and the screen stays open.
        viewModel.getSizeLiveData().observe(this@PasswordCreateActivity) { size: Int? ->
            when(size) {
                3 -> {
                    ToastUtil.showCustomToastRes(R.string.common_tip_operation_sus)
                    finish()
                }
                4 -> {
                    PayLinkDoneActivity.start(this)
                    finish()
                }
                5 -> {
                    RouteNavigator.toWalletLinkList()
                    finish()
                }
            }
        }
    }

    //监听EditText
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val etPwd = pwd_new.text
            val etConfirmPwd = pwd_confirm.text
            // Both entries must be four characters and compare equal; "123" and "1234" keeps
            // submit disabled.
            val isEnable = !TextUtils.isEmpty(etPwd) && !TextUtils.isEmpty(etConfirmPwd) && etPwd.length == 4 && etConfirmPwd.length == 4 &&
                    etPwd == etConfirmPwd
            tv_sub.isEnabled = isEnable
            // Clickable follows enabled, so a disabled button ignores taps.
            tv_sub.isClickable = isEnable
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    companion object
}

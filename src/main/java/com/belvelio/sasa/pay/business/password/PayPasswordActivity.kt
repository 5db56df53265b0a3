/*
 * Lets the user enter a four-digit payment password and, depending on the "type" extra, either
 * submits a card activation or has the view model check the password. The soft keypad sends each
 * change to the password cells, and a complete entry starts the request. The view model's outcome
 * codes arrive in observeViewModel, which opens the done screen, returns the password to the
 * caller or opens account binding, then closes this screen. Both launcher functions set "type" and
 * set "version" to 2, and setTitleByType relies on payType having already been read from the
 * intent.
 */
package com.belvelio.sasa.pay.business.password

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.user.PaySP
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.PasswordSoftInputView
import com.belvelio.sasa.common.view.PasswordView
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.pay.business.link.PayLinkDoneActivity
import com.belvelio.sasa.wallet.business.secure.WalletSecureInputActivity
import kotlinx.android.synthetic.main.activity_pay_password.*

/**
 * 支付密码-输入
 */
class PayPasswordActivity : PayBaseActivity<PayPasswordViewModel>() {

    // Mirrors the "type" extra: 1 activates a linked card, 2 verifies identity and returns the
    // password, and 3 verifies before account binding; any other value sets no title and sends
    // nothing.
    private var payType = 1
    private var version = 1
    // Kept after input completes so that a successful type-2 check can hand it back as the "pwd"
    // result extra.
    private var password = ""

    private var linkMasterModel: PayLinkMasterModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_password
    }

    override fun initViews() {
        // Without the extra, payType becomes 0, not the field's initial 1.
        payType = intent.getIntExtra("type", 0)
        // Both launchers pass 2; the default of 1 would send verification to the wallet endpoint
        // in the view model.
        version = intent.getIntExtra("version", 1)

        linkMasterModel = intent.getSerializableExtra("payLinkMasterModel") as? PayLinkMasterModel

        setTitleByType()

        pwd_view.builder
            .setLength(4)
            .setCellSize(60)
            .build()

        pwd_input.setPasswordLength(4)
            .setActionMode(false)
            .setOnPasswordChangeListener(object : PasswordSoftInputView.OnPasswordInputListener {
                override fun onPasswordChanged(chars: MutableList<String>) {
                    pwd_view.setPassWordKeys(chars)
                }

                // For type 1 this needs linkMasterModel, which only startPayPassword supplies;
                // types 2 and 3 go through verifyPayPassword with the version read from the
                // intent.
                override fun onPasswordComplete(chars: MutableList<String>) {
                    password = pwd_input.joinPassword(chars)
                    when (payType) {
                        1 -> viewModel.submitCardActivation(linkMasterModel!!, password, true)
                        2, 3 -> viewModel.verifyPayPassword(password, version)
                    }
                }

            })

        tv_forgot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The forgot-password flow gets the stored phone number and country code plus the
                // current version, and this screen is finished, so going back from that flow skips
                // it.
                val countryCode = PaySP.getInstance().countryCode
                val mobile = PaySP.getInstance().phoneNumber
                WalletSecureInputActivity.startForgotPassword(
                    this@PayPasswordActivity,
                    mobile,
                    countryCode,
                    version
                )
                finish()
            }
        })
    }

    private fun setTitleByType() {
        when (payType) {
            1 -> {
                tv_title_1.text = StringUtils2.getString(R.string.pay_txt_payment_password)
                tv_tip.text = StringUtils2.getString(R.string.pay_tip_payment_password_desc)
            }
            2 -> {
                tv_title_1.text = StringUtils2.getString(R.string.wallet_txt_verify_identity)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_verify_identity_desc)
            }
            3 -> {
                tv_title_1.text = StringUtils2.getString(R.string.wallet_txt_account_binding)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_account_binding_desc)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Outcome 1 comes from card activation and 2 from password verification; other codes the
        // view model posts are ignored here.
        viewModel.sizeLiveData.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                if (t == 1) {
                    //跳转卡绑定成功页面
                    PayLinkDoneActivity.start(this@PayPasswordActivity)
                    ToastUtil.showIconToast(
                        this@PayPasswordActivity,
                        R.string.register_txt_auth_link_success_title,
                        R.drawable.common_icon_complete_white
                    )
                    finish()
                } else if (t == 2) {
                    // For type 2, the caller of startPayPasswordForResult receives RESULT_OK with
                    // the entered password; type 3 moves on to PayExchangeAccountBindingActivity
                    // instead; both then finish.
                    if (payType == 2) {
                        val resultIntent = Intent().apply {
                            putExtra("pwd", password)
                        }
                        setResult(Activity.RESULT_OK, resultIntent)
                    } else if (payType == 3) {
                        openActivity(PayExchangeAccountBindingActivity::class.java)
                    }
                    finish()
                }
            }

        })
        // Only verifyPayPassword posts errorCode, so a failed check clears the cells for re-entry,
        // while a failed card activation does not.
        viewModel.errorCode.observe(this, object : Observer<Int?> {
            override fun onChanged(t: Int?) {
                pwd_view.resetCellStyle()
            }

        })
    }

    companion object Launcher {
        fun startPayPassword(act: Activity, payLinkMasterModel: PayLinkMasterModel) {
            val intent = Intent(act, PayPasswordActivity::class.java).apply {
                putExtra("payLinkMasterModel", payLinkMasterModel)
                //卡激活状态
                putExtra("type", 1)
                putExtra("version", 2)//支付密码 version = 2
            }
            act.startActivity(intent)
        }

        /**
         * Only a type of 2 sets RESULT_OK with the password; with type 3 the screen finishes
         * without setting a result.
         */
        fun startPayPasswordForResult(act: Activity, type: Int, requestCode: Int) {
            val intent = Intent(act, PayPasswordActivity::class.java).apply {
                // 校验密码
                putExtra("type", type)
                // 1钱包 version=2支付密码
                putExtra("version", 2)
            }
            act.startActivityForResult(intent, requestCode)
        }
    }

}

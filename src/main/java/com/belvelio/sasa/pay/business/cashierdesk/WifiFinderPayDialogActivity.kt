/*
 * Hosts the wifi-finder payment as a fully transparent activity that shows only the pay
 * verification dialog, submits through WifiFinderPayDialogViewModel, and reports the result over
 * LiveBus. The payment details arrive as the JSON string extra "payWifi", which is parsed when the
 * window attaches. Password entry, fingerprint success and the no-verification path all call
 * submitPay with that same object. Results come back through the view model's success and code
 * LiveData, and busSender both posts the event and finishes the activity.
 */
package com.belvelio.sasa.pay.business.cashierdesk

import android.view.View
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.json.GsonProvider
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.user.WalletSp
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.dialog.PayVerifyDialog

class WifiFinderPayDialogActivity : PayBaseActivity<WifiFinderPayDialogViewModel>() {

    /**
     * Posts the key and value on LiveBus, then finishes this activity, so every result passed
     * through it also closes the screen.
     */
    val busSender: (String, Boolean) -> Unit = { key, value ->
        LiveBus.getInstance().post(key, value)
        this@WifiFinderPayDialogActivity.finish()
    }

    override fun getLayoutResId(): Int {
        return 0
    }

    override fun initViews() {
        titleBar.visibility = View.GONE

        // Alpha 0 makes the host window invisible, so only the pay dialog is seen.
        mActivity.window.attributes = mActivity.window.attributes.apply {
            alpha = 0f
        }
    }

    /**
     * The dialog is anchored on window.decorView, so it is shown only once the window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showPayDialog()
    }

    private fun showPayDialog() {
        // Both payType and paymentArea are read with asString, so payWifi must contain both keys.
        val payWifi = GsonProvider.getGson().fromJson(intent.getStringExtra("payWifi"), JsonObject::class.java)
        val payType = payWifi["payType"].asString
        val paymentArea = payWifi["paymentArea"].asString

        // Password entry submits the entered key as the password, while fingerprint success
        // submits the stored fingerToken and no password.
        val popup = PayVerifyDialog(this, window.decorView, object : PayVerifyDialog.PayVerifyListener {
            override fun onPasswordEntered(payDialog: PayVerifyDialog, key: String) {
                viewModel.submitPay(key, null, payWifi)
            }

            override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                viewModel.submitPay(null, WalletSp.getInstance().fingerToken, payWifi)
            }
        })
        // Ask for verification only for pay types 1/2 or an active payment outside the user's area; otherwise pay directly
        if (payType == "1" || payType == "2" || (paymentArea != UserCookies.getUserInfo().mobileCode && AppConfig.payActive == 1)) {
            popup.show()
            // Dismissing the popup finishes the activity, so cancelling the dialog does not leave
            // the invisible activity open.
            popup.popupWindow?.setOnDismissListener { this@WifiFinderPayDialogActivity.finish() }
        } else {
            // Pays directly with both credentials null.
            viewModel.submitPay(null, null, payWifi)
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // For 504 or -400, the user is asked to activate the wallet, and dismissing that dialog
        // posts wifiFinderSubmitOrder as false and finishes. For 505, wifiFinderNoBalance is
        // posted as true. Other codes do nothing here.
        viewModel.code.observe(this, Observer { code ->
            if (code == 504 || code == -400) {
                val dialog = DialogHelper.showDialog(
                    mContext,
                    0, StringUtils2.getString(R.string.watch_txt_activate_fendano_wallet),
                    StringUtils2.getString(R.string.watch_tip_activities_not_available_tips),
                    StringUtils2.getString(R.string.watch_ctrl_go_to_sasaipay),
                    StringUtils2.getString(R.string.common_ctrl_cancel),
                    object : DialogHelper.OkCancelCallback {
                        override fun onOk() {
                            RouteNavigator.toMainWallet()
                        }

                        override fun onCancel() {

                        }
                    })
                dialog?.setOnDismissListener { _ ->
                    busSender(PayEvents.wifiFinderSubmitOrder, false)
                }
            } else if (code == 505) {
                busSender(PayEvents.wifiFinderNoBalance, true)
            }
        })
        // Forwards the view model's true or false result unchanged as wifiFinderSubmitOrder.
        viewModel.success.observe(this, Observer {
            busSender(PayEvents.wifiFinderSubmitOrder, it)
        })
    }
}

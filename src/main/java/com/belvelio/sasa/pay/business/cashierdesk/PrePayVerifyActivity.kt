/*
 * Runs a pre-pay order check with no visible screen of its own. initViews reads the preId extra,
 * hides the title bar, asks the view model to verify the order and makes the window transparent.
 * The observers then drive the flow: the order result leads to a verification dialog or a direct
 * submit, the submit state is posted on LiveBus or shown as a toast, code 504 offers wallet
 * activation, and a whiteList bus event shows a notice. Most paths end by calling finish, either
 * directly or when the shown dialog is dismissed.
 */
package com.belvelio.sasa.pay.business.cashierdesk

import android.view.View
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.user.WalletSP
import com.belvelio.sasa.common.util.StringUtils
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.business.cashierdesk.bean.PrePayOrderBean
import com.belvelio.sasa.pay.dialog.PayVerifyDialog

/**
 * This activity has no layout (getLayoutResId() is 0). It verifies the order named by the "preId" extra,
 * then finishes once the outcome is handled.
 */
class PrePayVerifyActivity : PayBaseActivity<PrePayVerifyViewModel>() {
    override fun getLayoutResId() = 0


    override fun initViews() {
        val outId = intent.getStringExtra("preId")
        titleBar2.visibility = View.GONE
        viewModel.verifyPayOrder(outId)
        // Alpha 0 makes the activity window fully transparent, so only the dialogs drawn over it
        // are seen.
        val params = mActivity.window.attributes
        params.alpha = 0f
        mActivity.window.attributes = params
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.prePayOrder.observe(this, object : Observer<PrePayOrderBean?> {
            override fun onChanged(bean: PrePayOrderBean?) {
                handleOrder(bean)
            }


            fun handleOrder(b: PrePayOrderBean?) {
                if (b != null) {
                    val payDialog = PayVerifyDialog(this@PrePayVerifyActivity, window.decorView, object : PayVerifyDialog.PayVerifyListener {
                        override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                            viewModel.submitOrder(b, null, WalletSP.getInstance().fingerToken)
                        }

                        override fun onPasswordEntered(payDialog: PayVerifyDialog, password: String) {
                            viewModel.submitOrder(b, password, null)
                        }
                    })
                    // payType 1 and 2 both ask the user through PayVerifyDialog: a fingerprint
                    // success submits the stored finger token, and a typed password submits the
                    // password. Any other payType submits with neither.
                    if (b.payType == 1) {
                        payDialog.show()
                    } else if (b.payType == 2) {
                        payDialog.show()
                    } else {
                        viewModel.submitOrder(b, null, null)
                    }
                    // Closing the verify popup finishes the activity; in the direct submit branch
                    // the popup is never shown, so the prePayState observer ends the activity
                    // instead.
                    payDialog.popupWindow.setOnDismissListener {
                        finish()
                    }
                } else {
                    // A null order is reported to paySubmitOrder listeners as false instead of a
                    // state request.
                    LiveBus.get().post(PayEvents.paySubmitOrder, false)
                    finish()
                }
            }

        })
        viewModel.prePayState.observe(this, object : Observer<PrePayStateReq> {
            override fun onChanged(req: PrePayStateReq) {
                // On success the whole request goes out on paySubmitOrder; on failure only its
                // message is shown. The activity finishes in both cases.
                if (req.isOk) {
                    LiveBus.get().post(PayEvents.paySubmitOrder, req)
                } else {
                    ToastUtil.showCustomToastText(req.msg)
                }
                finish()
            }
        })
        viewModel.code.observe(this, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                if (integer != null) {
                    // Only code 504 is handled; its dialog uses PrePayVerifyDialogCallback, and
                    // dismissing it finishes the activity. Other codes leave the activity open.
                    if (integer == 504) {
                        val dialog = DialogHelper.showDialog(
                                mContext, 0, StringUtils.getString(R.string.watch_txt_activate_fendano_wallet),
                                StringUtils.getString(R.string.watch_tip_activities_not_available_tips), StringUtils.getString(R.string.watch_ctrl_go_to_sasaipay),
                                StringUtils.getString(R.string.common_ctrl_cancel), PrePayVerifyDialogCallback()
                        )
                        dialog?.setOnDismissListener { finish() }
                    }
                }
            }
        })
        LiveBus.get().getChannel(PayEvents.whiteList, String::class.java).observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // The dialog has an empty cancel label and no callback, and its dismissal finishes
                // the activity.
                val dialog = DialogHelper.showDialog(
                        mContext, R.drawable.pay_nowhitelist, StringUtils.getString(R.string.pay_no_token_tips_title),
                        StringUtils.getString(R.string.pay_no_token_tips_desc), StringUtils.getString(R.string.pay_no_token_tips_close), "", null
                )
                dialog?.setOnDismissListener { finish() }
            }
        })
    }

    companion object {


    }
}

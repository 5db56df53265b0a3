/*
 * Shows a payment confirmation for a payment request passed in the intent, and lets the user pick
 * a payment method, confirm and verify the payment, or give it up. initViews reads the request and
 * asks the view model to verify the order and load payment methods. The observers fill the screen,
 * start the expiry countdown and store the order in PaySdkOrderAnPaymentBean, while
 * showPaymentMethod stores the chosen method there. The pay button reads both stored values:
 * differing currencies go through a rate dialog first, then verification and submitSdkOrder, whose
 * result opens PaySDKResultPageActivity. Dialogs are reached through the shared
 * BottomDialogBuilder.dialog, which refers to whichever bottom dialog was shown last.
 */
package com.belvelio.sasa.pay.business.paysdk

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.bean.sdk.PaySDKData
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.WalletSP
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TimeUtil
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.business.cashierdesk.PrePayVerifyViewModel
import com.belvelio.sasa.pay.business.paysdk.adapter.PaySDKThirdPartyCallAdapter
import com.belvelio.sasa.pay.business.paysdk.bean.PaySdkOrderAnPaymentBean
import com.belvelio.sasa.pay.business.paysdk.bean.PaySdkPaymentBean
import com.belvelio.sasa.pay.dialog.PayVerifyDialog
import kotlinx.android.synthetic.main.activity_paysdk_thirdparty_call.*
import java.io.Serializable

class PaySDKThirdPartyCallActivity : PayBaseActivity<PrePayVerifyViewModel>() {

    /**
     * Index into the adapter's data for the chosen method. It is kept between openings of the
     * method dialog so the list reopens on the same row.
     */
    private var selectedPosition = 0
    /**
     * Stays null when the intent has no PAY_DATA extra; verifyPayOrder then gets a null paymentId,
     * and giving up only finishes the activity.
     */
    private var paySdkData: PaySDKData? = null
    private lateinit var payVerifyDialog: PayVerifyDialog
    private var countDownTimer: CountDownTimer? = null
    private var adapter: PaySDKThirdPartyCallAdapter? = null
    /**
     * Keys and result codes are handed to the result page; prePayState maps 200 to 10004, 516 to
     * 10006 and any other code to 10005.
     */
    private val payDataKey = "PAY_DATA"       // 支付数据
    private val payResultKey = "PAY_RESULT"  // 支付结果标识
    private val successResultCode = 10004
    private val giveUpResultCode = 10006
    private val failResultCode = 10005

    override fun getLayoutResId() = R.layout.activity_paysdk_thirdparty_call

    /**
     * setIntent must come first so that initViews reads the new PAY_DATA extra rather than the one
     * from the first launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        initViews()
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setTitle2(StringUtils2.getString(R.string.pay_txt_confirmation))
        titleBar.rightView.setOnClickListener {
            showExitTipDialog()
        }

        // The cast throws if the extra is a Serializable of another type.
        val serializableExtra =
            intent.getSerializableExtra(payDataKey)
        if (serializableExtra != null) {
            paySdkData = serializableExtra as PaySDKData
        }

        // These two requests feed the prePayOrder and paymentList observers below.
        viewModel.verifyPayOrder(paySdkData?.paymentId)
        viewModel.loadSdkPayments()

        adapter = PaySDKThirdPartyCallAdapter()

        // The lambda's adapter parameter shadows the field. The field is used to move the checked
        // row, and the chooser dialog is then dismissed.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            selectedPosition = position
            val bean = (adapter.data[selectedPosition] as PaySdkPaymentBean)
            showPaymentMethod(bean)
            this.adapter?.changeSelection(selectedPosition)
            BottomDialogBuilder.dialog.dismiss()
        }
    }

    /**
     * Dispatches clicks by view id, covering views on this screen and inside the bottom dialogs.
     */
    fun onClickPaySdk(v: View) {
        if (v.id == R.id.btn_pay) {
            // True when the order and method currencies differ. For example, an order in USD paid
            // from a ZWL method calls queryRate(USD, ZWL), and the rate observer then shows the
            // confirm dialog, while USD to USD goes straight to verification.
            val rate = PaySdkOrderAnPaymentBean.getPrePayOrderBean?.currency != PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency
            if (rate && !StringUtils2.isEmpty(PaySdkOrderAnPaymentBean.getPrePayOrderBean?.currency) &&
                !StringUtils2.isEmpty(PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency)
            ) {
                viewModel.queryRate(
                    PaySdkOrderAnPaymentBean.getPrePayOrderBean?.currency,
                    PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency
                )
            } else {
                showPayVerifyDialog()
            }
        } else if (v.id == R.id.rl_item) {
            //选择支付方式的弹框
            if ((adapter?.data ?: null) == null) return
            BottomDialogBuilder(this)
                .setLayoutRes(R.layout.dialog_pay_sdk_payment_method)
                .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .showDialog()

            val rlvRecyclerView =
                BottomDialogBuilder.dialog.findViewById<RecyclerView>(R.id.rlv_recyclerView)
            // More than three methods caps the list height at half the screen minus 100px; for
            // example, a 2000px screen gives 2000*50/100-100 = 900px.
            if (adapter!!.data.size > 3) {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                rlvRecyclerView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                rlvRecyclerView.layoutParams.height = (dm.heightPixels * 50 / 100) - 100
            }
            rlvRecyclerView.layoutManager =
                (LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
            rlvRecyclerView.adapter = adapter
            // Re-applies the stored selection and scrolls to it, because the dialog is rebuilt on
            // every click.
            adapter?.selectPosition(selectedPosition)
            rlvRecyclerView.smoothScrollToPosition(selectedPosition)
        } else if (v.id == R.id.bt_give_up_pay) {
            BottomDialogBuilder.dialog?.dismiss()

            // With both caller package and class present, an explicit MAIN intent returns the user
            // to the calling screen. The activity finishes whether or not that intent is started.
            if (!StringUtils2.isEmpty(paySdkData?.appPkgName) &&
                !StringUtils2.isEmpty(paySdkData?.appClassName)
            ) {
                if (StringUtils2.isNotEmpty(paySdkData?.appPkgName) &&
                    StringUtils2.isNotEmpty(paySdkData?.appClassName)
                ) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.component =
                        ComponentName(
                            paySdkData?.appPkgName.toString(),
                            paySdkData?.appClassName.toString()
                        )
                    // Only an intent that passes isAllowedReturnTarget is started; finish still
                    // runs when it fails.
                    if (isAllowedReturnTarget(intent)) {
                        startActivity(intent)
                    }
                    finish()
                }
            } else {
                finish()
            }
        } else if (v.id == R.id.btn_confirm) {
            // Confirm button of the rate dialog: verification starts, then that dialog is closed.
            showPayVerifyDialog()
            BottomDialogBuilder.dialog?.dismiss()

        } else if (v.id == R.id.bt_give_up_out) {
            BottomDialogBuilder.dialog?.dismiss()
        } else if (v.id == R.id.iv_art_close) {//关闭
            BottomDialogBuilder.dialog?.dismiss()
        }
    }

    // the back key shows the exit tip instead of its default handling
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and shows the exit tip instead of closing the screen; other keys keep
        // their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        showExitTipDialog()
        return true
    }

    /**
     * Any other package passes. A component in this app's own package passes only if it resolves
     * to an exported activity.
     */
    private fun isAllowedReturnTarget(intent: Intent): Boolean {
        if (intent.component?.packageName != packageName) return true
        return packageManager.resolveActivity(intent, 0)?.activityInfo?.exported == true
    }

    private fun showExitTipDialog() {
        BottomDialogBuilder(this)
            .setTheme(R.style.DefaultDialog)
            .setGravity(Gravity.CENTER)
            .setLayoutRes(R.layout.dialog_pay_sdk_tip)
            .showDialog()
    }

    /**
     * A new dialog is built on each call. Only methods with payType "1" show it, submitting either
     * the entered password or the stored finger token; any other method submits with both null.
     */
    private fun showPayVerifyDialog() {
        payVerifyDialog = PayVerifyDialog(
            this,
            csl_root_pay,
            object : PayVerifyDialog.PayVerifyListener {
                override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                    viewModel.submitSdkOrder(null, WalletSP.getInstance().getFingerToken())
                }

                override fun onPasswordEntered(payDialog: PayVerifyDialog, password: String) {
                    viewModel.submitSdkOrder(password, null)
                }
            })
        if (PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.payType == "1")
            payVerifyDialog.show()
        else
            viewModel.submitSdkOrder(null, null)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A null order closes the screen. The order is stored in the shared holder that the pay
        // click and rate dialog read. orderExpireSecond must be non-null: for example, 900 seconds
        // gives a 900000 ms countdown and a ring divisor of 9, while under 100 seconds the divisor
        // is floored at 1.
        viewModel.prePayOrder.observe(this, Observer {
            //初始化数据
            if (it != null) {
                tv_currency.text = it?.currency
                tv_product.text = it?.goodsDetail
                tv_currency_nb.setText(it?.orderAmount)
                tv_merchant.text = it?.merchantName
                tv_merchant_order.text = it?.orderNo
                startCountDown(
                    it.orderExpireSecond!!.toLong() * 1000,
                    ((it.orderExpireSecond!!).toInt() / 100).coerceAtLeast(1)
                )
                // startCountDown only creates the timer, so it has to be started here.
                countDownTimer?.start()
                // Pay stays enabled until the timer's onFinish disables it.
                btn_pay.isEnabled = true
                PaySdkOrderAnPaymentBean.getPrePayOrderBean = it
            } else {
                finish()
            }
        })

        // Code 504 offers the wallet route. Dismissing the dialog finishes this screen whichever
        // button was pressed.
        viewModel.code.observe(this, Observer {
            when (it) {
                504 -> {
                    DialogHelper.showDialog(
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
                        }
                    )?.setOnDismissListener {
                        finish()
                    }
                }
            }
        })

        viewModel.prePayState.observe(this, Observer {
            // 503 only shows a toast and leaves the user here to retry. Every other code opens the
            // result page and closes this screen.
            if (it.code != 503) {
                val intent = Intent(this, PaySDKResultPageActivity::class.java)
                // 根据状态码设置不同的支付结果
                intent.putExtra(
                    payResultKey, when (it.code) {
                        200 -> successResultCode
                        516 -> giveUpResultCode
                        else -> failResultCode // 默认处理其他情况
                    }
                )
                // The original request goes back out so that the result page gets the same caller
                // data.
                intent.putExtra(payDataKey, paySdkData as Serializable?)
                intent.putExtra("PAY_DESCRIBE", it.msg)
                startActivity(intent)
                finish()
            } else {
                ToastUtil.showCustomToastText(it.msg)
            }
        })

        // An empty or null list is ignored. Otherwise the first method becomes the displayed
        // default, and check states are sized to the list.
        viewModel.paymentList.observe(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            adapter?.setNewData(it)
            adapter?.initCheckedStates(it.size)
            showPaymentMethod(it[0])
        })

        // The amount actually paid is the order amount times the rate as a float. For example, 10
        // at a rate of 2.5 shows 25.0 and "1 USD = 2.5 ZWL". A null orderAmount throws.
        viewModel.rate.observe(this, Observer {//获取汇率
            BottomDialogBuilder(this)
                .setLayoutRes(R.layout.dialog_pay_sdk_confirm)
                .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .showDialog()
            (BottomDialogBuilder.dialog.findViewById(R.id.tv_should_pay_vl) as PriceEditText).setText(
                PaySdkOrderAnPaymentBean.getPrePayOrderBean?.orderAmount
            )
            (BottomDialogBuilder.dialog.findViewById(R.id.tv_should_pay_curr) as TextView).setText(
                PaySdkOrderAnPaymentBean.getPrePayOrderBean?.currency
            )
            (BottomDialogBuilder.dialog.findViewById(R.id.tv_actually_pay_vl) as PriceEditText).setText(
                "${PaySdkOrderAnPaymentBean.getPrePayOrderBean?.orderAmount?.toFloat()!! * it.toFloat()}"
            )
            (BottomDialogBuilder.dialog.findViewById(R.id.tv_actually_pay_curr) as TextView).setText(
                PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency
            )
            (BottomDialogBuilder.dialog.findViewById(R.id.tv_exchange_rate_vl) as TextView).setText(
                "1 ${
                    PaySdkOrderAnPaymentBean.getPrePayOrderBean?.currency
                } = ${
                    it
                } ${
                    PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency
                }"
            )

            (BottomDialogBuilder.dialog.findViewById(R.id.tv_total_pay_vl) as TextView).setText(
                "${(BottomDialogBuilder.dialog.findViewById(R.id.tv_actually_pay_vl) as PriceEditText).text} ${PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency}"
            )
        })
    }

    /**
     * Records the method as the shared selection used for the currency check and payType. With
     * balanceSource "1", the label shows the method name and the last four card digits, so
     * "123456789" shows 6789. Any other source shows the balance with its currency.
     */
    private fun showPaymentMethod(bean: PaySdkPaymentBean) {
        PaySdkOrderAnPaymentBean.getPaySdkPaymentBean = bean
        ImageUtils.loadImageWithDefault(iv_logo, bean.cardIconUrl)
        tv_method_payment_name.text = if (bean.balanceSource == "1") StringUtils2.formatString(
            R.string.wallet_txt_payment_method_name_ecocash, *arrayOf(
                bean.paymentMethond,
                bean.cardNumber?.takeLast(4)
            )
        ) else StringUtils2.formatString(
            R.string.wallet_txt_payment_method_name,
            *arrayOf(
                StringUtils2.getString(R.string.common_txt_balance),
                bean.balanceWithdrawal,
                bean.currency
            )
        )
    }

    /**
     * The tick is fixed at 1000 ms; countDownInterval only divides the remaining seconds for the
     * ring. For example, with 900 s and a divisor of 9, the ring starts near 100 and shows 50 at
     * 450 s left. Any earlier timer is cancelled first so that a repeated order does not leave two
     * timers running.
     */
    private fun startCountDown(millisInFuture: Long, countDownInterval: Int) {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_time.text = TimeUtil.formatMinSec(millisUntilFinished)
                view_annulus.setCount(millisUntilFinished / 1000 / countDownInterval)
                view_annulus.refresh()
            }

            override fun onFinish() {
                btn_pay.isEnabled = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from touching views after the screen is gone.
        countDownTimer?.cancel()
    }
}

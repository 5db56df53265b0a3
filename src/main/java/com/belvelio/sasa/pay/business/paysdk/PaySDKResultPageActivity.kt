/*
 * Shows the outcome of a payment made on behalf of another app and hands that outcome back to the
 * caller. initViews binds AidlService, reads the payment data and the result code from the
 * launching intent, and fills the labels for the success, expired or failed state. Pressing
 * tv_return either finishes the screen or reopens the caller's activity, then sends the result
 * through the bound service before finishing. The service binding is asynchronous, so each use of
 * the interface checks that it has connected.
 */
package com.belvelio.sasa.pay.business.paysdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import com.belvelio.sasa.common.bean.sdk.PaySDKData
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.IAidlInterface
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.business.paysdk.bean.PaySdkOrderAnPaymentBean
import kotlinx.android.synthetic.main.activity_pay_result_page.*

/**
 * PAY付款结果展示页
 *
 */
class PaySDKResultPageActivity : PayBaseActivity<PayBaseViewModel>() {
    // Stays null until initViews runs; while it is null, tapping tv_return does nothing.
    private var payData: PaySDKData? = null

    private var payResult: Int = 0

    // Set only in onServiceConnected, so resultClick checks isInitialized before using it.
    private lateinit var mAidlInterface: IAidlInterface

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_result_page
    }

    override fun initViews() {
        initBaseView()
        bindAidlService()
        // The cast is to a non-null type, so a missing PAY_DATA extra throws here.
        payData = intent.getSerializableExtra("PAY_DATA") as PaySDKData
        // A missing extra gives 0, which falls into the failed branch of showResult.
        payResult = intent.getIntExtra("PAY_RESULT", 0)
        showResult()
    }

    private fun showResult() {
        // 10004 fills in the success details, 10006 shows the expired state, and any other code,
        // including 0, shows the failed state.
        when (payResult) {
            10004 -> {
                iv_status.background = resources.getDrawable(R.drawable.watch_icon_pre_pay_success)
                tv_pay_re.text = StringUtils2.getString(R.string.common_tip_submitted_successful)
                tv_transaction_status_vl.text = StringUtils2.getString(R.string.common_tip_sus)
                tv_describe.text = StringUtils2.getString(R.string.common_tip_describe_sdk_sus)
                tv_transaction_time_vl.text = PaySdkOrderAnPaymentBean.getPrePayOrderBean?.orderTimeStart
                tv_transaction_id_vl.text = PaySdkOrderAnPaymentBean.getPrePayOrderBean?.orderNo
                // A balanceSource of "1" selects the card label; any other value, or a missing
                // payment bean, selects the balance label with amount and currency.
                tv_payment_method_vl.text =
                    if (PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.balanceSource == "1") {
                        // Shows the last four characters of the card number; a shorter number is
                        // shown whole.
                        StringUtils2.formatString(R.string.wallet_txt_payment_method_name_ecocash, PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.paymentMethond, PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.cardNumber?.takeLast(4))
                    } else {
                        StringUtils2.formatString(R.string.wallet_txt_payment_method_name, StringUtils2.getString(R.string.common_txt_balance), PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.balanceWithdrawal, PaySdkOrderAnPaymentBean.getPaySdkPaymentBean?.currency)
                    }
            }
            10006 -> {
                iv_status.background = resources.getDrawable(R.drawable.ic_payment_expired)
                tv_pay_re.text = StringUtils2.getString(R.string.common_tip_payment_expired)
                tv_transaction_status_vl.text = StringUtils2.getString(R.string.common_tip_expired)
            }
            else -> {
                iv_status.background = resources.getDrawable(R.drawable.watch_icon_pre_pay_failed)
                tv_pay_re.text = StringUtils2.getString(R.string.common_tip_payment_failed)
                tv_transaction_status_vl.text = StringUtils2.getString(R.string.common_tip_failed)
            }
        }
        // Without both a package and a class name there is no caller to return to, so the button
        // reads as done and resultClick only finishes.
        if (StringUtils2.isEmpty(payData?.appPkgName) || StringUtils2.isEmpty(payData?.appClassName)) {
            tv_return.text = StringUtils2.getString(R.string.common_ctrl_done)
        }
    }

    fun resultClick(v: View) {
        when (v.id) {
            R.id.tv_return -> {
                payData?.let {
                    if (StringUtils2.isEmpty(payData?.appPkgName) || StringUtils2.isEmpty(payData?.appClassName)) {
                        finish()
                    } else {
                        // The explicit component sends ACTION_MAIN to that exact activity.
                        val intent = Intent(Intent.ACTION_MAIN)
                        val component = ComponentName(payData!!.appPkgName.toString(), payData!!.appClassName.toString())
                        intent.component = component
                        if (isLaunchableComponent(component)) {
                            startActivity(intent)
                        }
                        // The result goes to the service whether or not the caller activity was
                        // started. It is skipped if the service has not connected yet.
                        if (::mAidlInterface.isInitialized) {
                            try {
                                // DeadObjectException is a RemoteException, so a call after the
                                // service has died is caught and only printed.
                                mAidlInterface.dispatchResult(payResult, payData!!.appPkgName)
                            } catch (e: RemoteException) {
                                e.printStackTrace()
                            }
                        }
                        finish()
                    }
                }
            }
        }
    }

    private fun isLaunchableComponent(component: ComponentName): Boolean {
        // An activity in another package is taken as launchable without a lookup; one in this app
        // must be exported, and one that is not found returns false.
        if (component.packageName != packageName) {
            return true
        }
        return try {
            packageManager.getActivityInfo(component, 0).exported
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 绑定AIDL Service
     */
    private lateinit var serviceConnection: ServiceConnection

    private fun bindAidlService() {
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // asInterface returns a proxy over the binder, or the local object when the
                // service runs in this process.
                mAidlInterface = IAidlInterface.Stub.asInterface(service)
                try {
                    mAidlInterface.asBinder().linkToDeath(deathRecipient, 0)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }

            // Nothing is cleared, so mAidlInterface keeps the last binder after a disconnect.
            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        val intent = Intent(applicationContext, AidlService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy undoes this binding.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 解绑Service
        unbindService(serviceConnection)
    }

    // Created with the activity, so it exists before any connection tries to link it; on death it
    // only detaches itself and leaves mAidlInterface pointing at the dead binder.
    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            mAidlInterface.asBinder().unlinkToDeath(this, 0)
        }
    }
}

/*
 * Shows the outcome of a send-money transaction. start packs the transaction ID and a mode string
 * (flange) into extras. initView reads them and asks SendMoneyViewModel to fetch the detail, and
 * the observer registered in onViewModelBound formats a mode-specific string resource into
 * tv_content. The observer reads flange when the detail arrives, so it uses the value initView
 * stored from the intent.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.app.Activity
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.view.MainRemitActivity
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ActivityFactoryProvider
import com.belvelio.sasa.remit.view.base.provider.ActivityStoreProvider
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel

/**
 * 展示发送金额结果界面
 */
class ResultsDisplayActivity:BaseRemitActivity() {

    companion object Launcher{
        /**
         * flange selects the message: web, now, or any other value for the later-style text.
         */
        fun start(activity:Activity, transactionId:String?, flange:String){
            activity.startActivity(
                Intent(activity, ResultsDisplayActivity::class.java)
                    .putExtra("TRANSACTION_ID",transactionId)
                    .putExtra("FLANGE",flange)
            )
        }
    }

    private var transactionId:String?=null
    var messageFormat:String? = ""
    private val viewModel by ViewModelLazy(
        this,
        SendMoneyViewModel::class,
        ActivityStoreProvider(this),
        ActivityFactoryProvider(this)
    )

    /**
     * initView overwrites this with the extra, which is null when absent. Kotlin's nullable equals
     * returns false for null, so such a launch falls into the later branch.
     */
    var flange:String?="now"

    override fun getLayoutResId(): Int {
        return R.layout.activity_results_display
    }

    override fun initView() {
        transactionId = intent.getStringExtra("TRANSACTION_ID")
        viewModel.fetchTransactionDetail(transactionId)
        flange = intent.getStringExtra("FLANGE")

        val resultsContent = findViewById<TextView>(R.id.tv_content)
        resultsContent.movementMethod = ScrollingMovementMethod.getInstance()
        // Web mode centers the text, while the other modes keep the layout's gravity.
        if (flange.equals("web")) {
            val resultsContent = findViewById<TextView>(R.id.tv_content)
            resultsContent.gravity = Gravity.CENTER
        }

        // The back icon returns to MainRemitActivity and closes this screen unless interceptBack()
        // returns true.
        titleBar.setLeftIcon(R.drawable.common_icon_back_blue_small).setOnClickListener {
            if (!interceptBack()) {
                openActivity(MainRemitActivity::class.java)
                finish()
            }
        }
    }


    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.transactionDetail.observe(this) {
            // A null detail is ignored, leaving the previous text in place.
            val data = it ?: return@observe

            if (flange.equals("now")) {
                messageFormat = StringUtils2.getString(R.string.text_send_money_result_info)
                // The arguments fill the resource placeholders in order: the sender's three names
                // joined by spaces, the code, the currency plus amount twice, then the code again.
                messageFormat = String.format(
                    messageFormat!!,
                    data.senderFirstName + " " + data.senderMiddleName + " " + data.senderLastName,
                    data.transactionCode,
                    data.sendingCurrencyCode + " " + data.amountToPay,
                    data.sendingCurrencyCode + " " + data.amountToPay,
                    data.transactionCode
                )
            }else if(flange.equals("web")){
                messageFormat = StringUtils2.getString(R.string.text_send_money_result_etf_info)
                // Web mode shows the ID received from the page instead of the fetched
                // transactionCode.
                messageFormat = String.format(
                    messageFormat!!,
                    data.senderFirstName + " " + data.senderMiddleName + " " + data.senderLastName,
                    transactionId
                )
                val resultsContent = findViewById<TextView>(R.id.tv_content)
                resultsContent.text = messageFormat
            } else {
                messageFormat = StringUtils2.getString(R.string.text_send_money_result_later_info)
                messageFormat = String.format(
                    messageFormat!!,
                    data.senderFirstName + " " + data.senderMiddleName + " " + data.senderLastName,
                    data.transactionCode,
                    data.sendingCurrencyCode + " " + data.amountToPay,
                    data.transactionCode
                )
            }
            // Every branch ends here, so the web branch's text is set twice with the same string.
            val resultsContent = findViewById<TextView>(R.id.tv_content)
            resultsContent.text = messageFormat
        }
    }


    /**
     * 点击事件
     */
    fun resClick(v: View) {
        when (v.id) {

            // OK returns to MainRemitActivity and finishes, like the back icon but without
            // consulting interceptBack().
            R.id.tv_ok -> {
                openActivity(MainRemitActivity::class.java)
                finish()
            }
        }
    }
}

/*
 * Shows one transaction's details: it asks TransactionHistoryViewModel to load a calculation
 * detail using the two ids from the launching intent, then reacts to three LiveData streams. The
 * detail stream decides which action views appear and keeps the latest bean. The list stream fills
 * the RecyclerView and the bottom total. The form stream builds a form and opens
 * TransactionFormActivity. Clicks go through tdOnclick, which either requests beneficiary details
 * under a form title or starts MyChoiceActivity with ids taken from the stored bean, so those
 * actions depend on a detail having arrived.
 */
package com.belvelio.sasa.remit.view.history

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.TransactionDetailBean
import com.belvelio.sasa.remit.view.adapter.TransactionDetailsAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.view.sendmoney.MyChoiceActivity
import com.belvelio.sasa.remit.viewmodel.TransactionHistoryViewModel
import kotlinx.android.synthetic.main.activity_transaction_details.*

/**
 * 交易详情
 */
class TransactionDetailsActivity : BaseRemitActivity() {

    private val viewModel by viewModels<TransactionHistoryViewModel>()

    // Created in initView and filled only by the detail list observer.
    private var adapter : TransactionDetailsAdapter? = null

    // Latest emitted detail; until the first emission it is null, so pay-now and form launches
    // would pass null ids or a null bean.
    private var detailBean : TransactionDetailBean? = null

    override fun getLayoutResId()= R.layout.activity_transaction_details

    override fun initView() {

        setTitleText(StringUtils2.getString(R.string.text_title_transaction_details))

        // Both ids come from extras put by Launcher.start; getStringExtra returns null for a key
        // that was not put.
        viewModel.loadCalculationDetail(
            intent.getStringExtra(Launcher.CALCULATIONS_ID),
            intent.getStringExtra(Launcher.TRANSACTION_ID)
        )

        rcl_view.run {

            val layoutManager = LinearLayoutManager(this@TransactionDetailsActivity)
            layoutManager.orientation = RecyclerView.VERTICAL
            setLayoutManager(layoutManager)

            // Starts with an empty list; rows arrive later through setNewData.
            this@TransactionDetailsActivity.adapter = TransactionDetailsAdapter(R.layout.adapter_transaction_details, mutableListOf())

            setAdapter(this@TransactionDetailsActivity.adapter)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewModelBound() {
        super.onViewModelBound()

        viewModel.transactionDetailLiveData.observe(this@TransactionDetailsActivity){

            // Status is matched ignoring case and only the first matching branch runs: "S" shows
            // pay-now but leaves the form entry untouched; any status other than "S" or "E" shows
            // the form entry, and "P" or "X" (for example "p") then hide the invoice button; "E"
            // changes nothing.
            when{
                it.status.equals("S",true) -> tv_pay_now.visibility = View.VISIBLE

                //判断详情状态 控制报表入口的显示
                !it.status.equals("E", true) -> {
                    crl_from.visibility = View.VISIBLE

                    if(
                        it.status.equals("P", true) ||
                        it.status.equals("X",true)
                    )
                        tv_invoice_from.visibility = View.GONE
                }
            }

            //两个版本显示的报表样式逻辑不同
            if(RemitPrefs.getInstance().version == 2)
                // Runs after the status branch, so on version 2 the form entry is hidden even when
                // the branch above showed it.
                crl_from.visibility = View.GONE

            detailBean = it
        }

        viewModel.detailListLiveData.observe(this){
            tv_total_amount.text = viewModel.summaryText//设置底部文本
            // The !! relies on initView having created the adapter before this observer fires.
            adapter!!.setNewData(it)//设置列表
        }

        viewModel.skipFormLiveData.observe(this){
            // Only emissions flagged isRequestTag open a form; the title is compared with the same
            // invoice string that tdOnclick passes, choosing the invoice builder over the combined
            // one.
            if(it.isRequestTag){ /*拉取表单数据*/

                if(it.title == StringUtils2.getString(R.string.text_invoice_from))
                    viewModel.buildTaxInvoiceForm()//发票表单
                else
                    viewModel.buildDetailForms()//综合表单

                //跳转表单
                TransactionFormActivity.start(this,it.title,detailBean)
            }
        }
    }

    // Dispatches by view id; each form button passes its own title string to
    // loadBeneficiaryDetails.
    fun tdOnclick(v: View) {
        when(v.id){
            /*官方报表*/
            R.id.tv_invoice_from ->       viewModel.loadBeneficiaryDetails(StringUtils2.getString(R.string.text_invoice_from))
            /*综合报表*/
            R.id.tv_integrated_from ->   viewModel.loadBeneficiaryDetails(StringUtils2.getString(R.string.text_integrate_form_title))
            /*立即支付*/
            R.id.tv_pay_now->{
                Intent(this,MyChoiceActivity::class.java).run {
                    putExtra(Launcher.TRANSACTION_ID, detailBean?.transactionId)
                    putExtra("productId", detailBean?.productId)
                    putExtra("RECEIVE_COUNTRY", detailBean?.receivingCountry)
                    putExtra(Launcher.CALCULATIONS_ID, detailBean?.calculationsId)
                    putExtra("BENEFICIARY_ID", detailBean?.beneficiaryId)
                    putExtra("GOTO_TAG", 1)
                    startActivity(this)
                }
            }
        }
    }


    // Holds the two extra keys read in initView; start puts both ids under them.
    companion object Launcher{

        internal const val TRANSACTION_ID  ="TRANSACTION_ID"

        internal const val CALCULATIONS_ID ="CALCULATIONS_ID"

        fun start(activity: Activity,transactionId:String,calculationsId:String){
            activity.startActivity(Intent(activity,TransactionDetailsActivity::class.java)
                .putExtra(TRANSACTION_ID,transactionId)
                .putExtra(CALCULATIONS_ID,calculationsId))
        }
    }
}

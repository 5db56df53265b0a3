/*
 * Shows a form for one transaction. The title and detail bean come from the intent put by
 * Launcher.start. The result of loadFormList arrives through formListLiveData and replaces the
 * adapter's rows, and a signature line is built from the bean. For the invoice title, or when the
 * stored version is 2, the checkbox, declaration and signature views are hidden. Each onStop
 * clears RemitCache.listCache.
 */
package com.belvelio.sasa.remit.view.history

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.model.TransactionDetailBean
import com.belvelio.sasa.remit.view.adapter.TransactionFormAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.TransactionHistoryViewModel
import kotlinx.android.synthetic.main.activity_transaction_form.*

/**
 * 单子表单
 */
class TransactionFormActivity : BaseRemitActivity() {

    private val viewModel by viewModels<TransactionHistoryViewModel>()

    // Uses separate item and header layouts; rows are supplied only by the form list observer.
    private var adapter : TransactionFormAdapter? = null

    override fun getLayoutResId()= R.layout.activity_transaction_form

    override fun initView() {
        //获取传递Value
        val title       = intent.getStringExtra(LAUNCHER_VIEW_TITLE)
        // Requires a non-null bean under this key; the non-null cast throws if start was given
        // null or the extra is absent.
        val transaction = intent.getSerializableExtra(LAUNCHER_DETAIL_BEAN) as TransactionDetailBean
        //顶部标题
        setTitleText(title)
        //获取表单列表
        viewModel.loadFormList()
        //对应与的样式问题 逻辑都是一样这里判断样式的问题
        if(title == StringUtils2.getString(R.string.text_invoice_from) || RemitPrefs.getInstance().version == 2){
            checkBox_agree.visibility       = View.GONE
            tv_declaration_data.visibility  = View.GONE
            tv_declaration.visibility       = View.GONE
            tv_signature.visibility         = View.GONE
        }
        //顶部签名
        tv_signature.text = String.format(
            resources.getString(R.string.text_form_sig_data),
            StringUtils2.getString(RemitStatusHelper.statusTextMapper("${transaction.beneficiaryName}")),
            transaction.logDate
        )
        rcl_view.run {

            val layoutManager = LinearLayoutManager(this@TransactionFormActivity)
            layoutManager.orientation = RecyclerView.VERTICAL
            setLayoutManager(layoutManager)

            this@TransactionFormActivity.adapter = TransactionFormAdapter(
                R.layout.adapter_form_item,
                R.layout.adapter_form_header, mutableListOf())

            setAdapter(this@TransactionFormActivity.adapter)
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.formListLiveData.observe(this){
            // Each emission replaces the whole row list.
            adapter?.setNewData(it)//设置列表
        }
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when another screen covers this one, not only when the
        // activity finishes, so the shared cache is emptied each time.
        RemitCache.listCache.clear()//退出前情况缓存
    }

    companion object Launcher{
        private const val LAUNCHER_VIEW_TITLE      ="VIEW_TITLE"
        private const val LAUNCHER_DETAIL_BEAN     ="TRANSACTION_DETAIL_BEAN"

        /**
         * The keys are private, so this is how callers supply them; the bean parameter is nullable
         * even though initView casts it to non-null.
         */
        fun start(activity: Activity,title:String,bean: TransactionDetailBean?){
            activity.startActivity(Intent(activity,TransactionFormActivity::class.java)
                .putExtra(LAUNCHER_VIEW_TITLE,title)
                .putExtra(LAUNCHER_DETAIL_BEAN,bean))
        }
    }

}

/*
 * Shows a paged list of remittance transactions that can be filtered by status, by date and by a
 * search on item name or item code. The four filters live in this activity's fields, and every
 * filter change restarts the refresh spinner and asks the view model for the first page with all
 * four values. Pull-to-refresh and load-more also call loadTransactionsPage, and the append flag
 * tells it which of the two is wanted. Results come back through historyLiveData, whose observer
 * stops both spinners and replaces or appends rows based on viewModel.pageNumber. The status
 * dialog, the date picker and the search-mode choice are handled in historyOnClick, and they share
 * the static BaseWindowDialog.dialog.
 */
package com.belvelio.sasa.remit.view.history

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.belvelio.sasa.common.dialog.BaseWindowDialog
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.common.view.SearchLayout
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.TransactionHistoryBean
import com.belvelio.sasa.remit.util.RemitListPlaceholderView
import com.belvelio.sasa.remit.view.adapter.StatusFiltererAdapter
import com.belvelio.sasa.remit.view.adapter.TransactionHistoryAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.TransactionHistoryViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_transaction_history.*
import kotlinx.android.synthetic.main.dialog_status_filrer_item.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TransactionHistoryActivity : BaseRemitActivity(), OnRefreshListener, OnLoadMoreListener {

    private val viewModel by viewModels<TransactionHistoryViewModel>()
    private val statusOptions = arrayListOf(
        StringUtil.getString(R.string.text_status_all),
        StringUtil.getString(R.string.text_status_quoted),
        StringUtil.getString(R.string.text_status_pending),
        StringUtil.getString(R.string.text_status_authorised),
        StringUtil.getString(R.string.text_status_completed),
        StringUtil.getString(R.string.text_status_cancelled),
        StringUtil.getString(R.string.text_status_expired),
        StringUtil.getString(R.string.text_status_reversed)
    )
    private lateinit var transactionAdapter: TransactionHistoryAdapter

    private lateinit var statusAdapter: StatusFiltererAdapter

    /**
     * An empty string means no status filter is applied, which is what the "all" option selects.
     */
    private var statusCode = ""
    /**
     * Empty means no date filter; otherwise it holds the picked day formatted as yyyy-MM-dd.
     */
    private var date = ""
    /**
     * onSubmit fills only one of itemName and itemCode and clears the other, so at most one search
     * term is sent at a time.
     */
    private var itemName = ""
    private var itemCode = ""
    private var placeholderView: RemitListPlaceholderView? = null

    override fun getLayoutResId() = R.layout.activity_transaction_history

    override fun initView() {
        setTitleText(StringUtil.getString(R.string.text_title_transaction_history))
        searchLayout.showCollapsedView()
        searchLayout.setSearchHint(StringUtil.getString(R.string.text_title_search_recipient))

        searchLayout.applyTheme()
        sl_refresh.autoRefresh()
        sl_refresh.setEnableRefresh(true)
        sl_refresh.setOnLoadMoreListener(this)
        sl_refresh.setOnRefreshListener(this)
        searchLayout.setup(activity, arrayOf(titleBar), null, object : SearchLayout.SearchListener {
            override fun onStart() {

            }

            override fun onTextChanged2(key: String) {

            }

            // Clears both search terms but keeps the current status and date filters, then reloads
            // from the first page.
            override fun onCancel() {
                itemName = ""
                itemCode = ""
                sl_refresh.autoRefresh()
                viewModel.loadTransactionsPage(false, statusCode, date, itemName, itemCode)
            }

            override fun onSubmit(key: String) {
                // The search mode is read from the label text that historyOnClick writes into
                // downViewText. If the label matches neither string, both fields keep their
                // earlier values and the reload reuses them.
                if (searchLayout.downViewText == StringUtil.getString(R.string.text_item_name)) {
                    itemName = key
                    itemCode = ""
                } else if (searchLayout.downViewText == StringUtil.getString(R.string.text_item_code)) {
                    itemName = ""
                    itemCode = key
                }
                sl_refresh.autoRefresh()
                viewModel.loadTransactionsPage(false, statusCode, date, itemName, itemCode)
            }
        })
        rcl_view.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        transactionAdapter = TransactionHistoryAdapter(R.layout.adapter_transaction_history, mutableListOf())
        rcl_view.adapter = transactionAdapter
        placeholderView = RemitListPlaceholderView(this)
        transactionAdapter.setEmptyView(placeholderView)
        transactionAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                // The cast assumes every row in this adapter is a TransactionList. Both ids are
                // converted to strings for the detail screen.
                val data = adapter.data[position] as TransactionHistoryBean.TransactionList
                TransactionDetailsActivity.Launcher.start(
                    this@TransactionHistoryActivity,
                    data.transactionId.toString(),
                    data.calculationsId.toString()
                )
            }
        })


        statusAdapter = StatusFiltererAdapter(R.layout.adapter_status_filterer, statusOptions)

        statusAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {

            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                val displayStatus = adapter.data[position] as String
                tv_status.text = displayStatus
                // "All" maps to an empty code, Quoted to "S" and Cancelled to "X". Every other
                // code is the first character of the shown label, so a label "Pending" yields "P"
                // and "Completed" yields "C". These codes therefore depend on the text of the
                // string resources.
                statusCode = when (displayStatus) {
                    StringUtil.getString(R.string.text_status_all) -> ""
                    StringUtil.getString(R.string.text_status_quoted) -> "S"
                    StringUtil.getString(R.string.text_status_cancelled) -> "X"
                    else -> displayStatus.substring(0, 1)
                }
                sl_refresh.autoRefresh()
                viewModel.loadTransactionsPage(false, statusCode, date, itemName, itemCode)
                // Closes the shared static dialog that historyOnClick opened.
                BaseWindowDialog.dialog.dismiss()
            }

        })

    }

    @SuppressLint("SimpleDateFormat")
    fun historyOnClick(view: View) {
        when (view.id) {
            R.id.tv_status -> {
                // showDialog runs before BaseWindowDialog.dialog is used, because rcl_dialog_item
                // is looked up inside that dialog's content.
                BaseWindowDialog(this).setLayoutRes(R.layout.dialog_status_filrer_item).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).showDialog()
                BaseWindowDialog.dialog.apply {
                    rcl_dialog_item.layoutManager = LinearLayoutManager(this@TransactionHistoryActivity, RecyclerView.VERTICAL, false)
                    rcl_dialog_item.adapter = statusAdapter
                }
            }
            R.id.tv_date -> {
                // The current time becomes the upper bound at setRangDate, so no future day can be
                // picked. The null start leaves no lower bound.
                val selectedDate = Calendar.getInstance()
                selectedDate.get(Calendar.YEAR)
                // The lambda's date parameter shadows the field, which is why the field is written
                // as this.date.
                val pvTime = TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, _ ->
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    this.date = dateFormat.format(date)
                    tv_date.text = this.date
                    sl_refresh.autoRefresh()
                    viewModel.loadTransactionsPage(false, statusCode, this.date, itemName, itemCode)

                }).setSubmitText(StringUtil.getString(R.string.common_ctrl_confirm))
                    .setCancelText(
                        StringUtil.getString(
                            if (StringUtil.isNotEmpty(date))
                                R.string.text_status_clear
                            else
                                R.string.common_ctrl_cancel
                        )
                    )
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setLabel("", "", "", "", "", "")
                    .setRangDate(null, selectedDate)
                    .build()
                // Replaces the picker's own cancel action. When a date filter is set, this button
                // clears it, restores the placeholder label and reloads. In every case it then
                // dismisses the picker.
                pvTime.findViewById(R.id.btnCancel).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (StringUtil.isNotEmpty(date)) {
                            date = ""
                            tv_date.text = StringUtil.getString(R.string.text_date_filter)
                            sl_refresh.autoRefresh()
                            viewModel.loadTransactionsPage(false, statusCode, date, itemName, itemCode)
                        }
                        pvTime.dismiss()
                    }

                })
                pvTime.show()
            }

            // The same static dialog is used for the status list and the search-mode chooser, so
            // one close button serves both.
            R.id.iv_close -> BaseWindowDialog.dialog.dismiss()
            R.id.tv_item_name -> {
                // Sets the label that onSubmit compares against, which switches the next search to
                // item name.
                searchLayout.downViewText = StringUtil.getString(R.string.text_item_name)
                searchLayout.setSearchHint(StringUtil.getString(R.string.text_title_search_recipient))
                BaseWindowDialog.dialog.dismiss()
            }
            R.id.tv_item_code -> {
                // Switches the next search to item code and changes the hint to match.
                searchLayout.downViewText = StringUtil.getString(R.string.text_item_code)
                searchLayout.setSearchHint(StringUtil.getString(R.string.text_title_search_translation))
                BaseWindowDialog.dialog.dismiss()
            }
        }
    }

    /**
     * Passing true asks for the next page to be appended. The view model tracks which page that
     * is.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.loadTransactionsPage(true, statusCode, date, itemName, itemCode)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        viewModel.loadTransactionsPage(false, statusCode, date, itemName, itemCode)
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // Both spinners are stopped on every emission, because this observer does not know whether
        // a refresh or a load-more started the request.
        viewModel.historyLiveData.observe(this, Observer {

            sl_refresh.finishLoadMore()
            sl_refresh.finishRefresh()
            // 处理数据

            it.transactionList?.let { transactionList ->
                if (viewModel.pageNumber == 1) {
                    transactionAdapter.setNewData(transactionList)
                } else if (viewModel.pageNumber <= it.pagination!!.pages) {
                    transactionAdapter.addData(transactionList)
                }
            }
            // Visibility follows only the latest response, so a null or empty list shows the
            // placeholder and any rows make it disappear.
            if (it.transactionList.isNullOrEmpty()) {
                placeholderView?.visibility = View.VISIBLE

            } else {
                placeholderView?.visibility = View.GONE

            }

        })
    }
}

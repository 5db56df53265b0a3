/*
 * Shows the user's saved recipients for a money transfer and lets them search, page through,
 * delete or pick one, passing the transfer context on to the next screen. initView reads the
 * country, product, pricing and recipient-type extras from the launching intent, then wires up the
 * search bar, the pull-to-refresh layout and the RecipientAdapter. onViewModelBound subscribes to
 * SendMoneyViewModel results and to LiveBus events. Every reload from the top clears the shared
 * beneficiaries list before calling fetchBeneficiaries, and the beneficiary observer then appends
 * the filtered page back into that same list, which the adapter also holds.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.SearchLayout
import com.belvelio.sasa.common.view.SwipeMenuView
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.BeneficiaryBean
import com.belvelio.sasa.remit.model.CalculateBean
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.util.RemitListPlaceholderView
import com.belvelio.sasa.remit.view.adapter.RecipientAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ActivityFactoryProvider
import com.belvelio.sasa.remit.view.base.provider.ActivityStoreProvider
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_choose_recipient.*
import java.util.Collections

class ChooseRecipientActivity : BaseRemitActivity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * The view model comes from this activity's own store and factory, so every fetch, delete and
     * observer below works on the same SendMoneyViewModel instance.
     */
    private val viewModel: SendMoneyViewModel by ViewModelLazy(
        this,
        SendMoneyViewModel::class,
        ActivityStoreProvider(this),
        ActivityFactoryProvider(this)
    )
    /**
     * Starts as a default CountryBean. An empty countryId means no destination country came in the
     * intent, and that decides whether taps pass the transfer extras on.
     */
    private var country = CountryBean()
    private var searchKey: String = ""
    /**
     * After the first page this is also the adapter's backing list, because setNewData hands the
     * adapter this same list. Clearing it and calling notifyDataSetChanged therefore empties the
     * screen.
     */
    private var beneficiaries = arrayListOf<BeneficiaryBean.BeneficiaryList>()
    private var productName: String? = ""
    private var modify: Boolean? = false
    /**
     * Comma-joined recipient type codes, used as a substring filter on each beneficiary's
     * recipientType. For example, accepted types [P] with modify true give "P,", so an item of
     * type E is dropped.
     */
    var recipientTypes = "P,E"
        private set
    private var placeholderView: RemitListPlaceholderView? = null
    private var productId: String? = null
    private var promotion: String? = null
    private var calculate: CalculateBean? = null
    var acceptedRecipientTypes: Array<String>? = null
        private set
    private var proCalculate: CalculateBean? = null
    private lateinit var adapter: RecipientAdapter
    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_recipient
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_choose_recipient))
        // modify stays false unless the intent carries the flag set to true. It decides below
        // whether the accepted types narrow the list.
        modify = if (intent.hasExtra("modify")) {
            intent?.getBooleanExtra("modify", false)
        } else {
            false
        }
        titleBar.setRightIcon(R.drawable.pay_remit_add_recipient_bg)
        // With no country id, the add screen opens with no extras at all. Otherwise it receives
        // the full transfer context with modify set to true and fromType 0.
        titleBar.tvRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ChooseRecipientActivity, AddRecipientActivity::class.java)
                if (country.countryId.isNotEmpty()) {
                    intent.putExtra("modify", true)
                    intent.putExtra("data_to", country)
                    intent.putExtra("productId", productId)
                    intent.putExtra("productName", productName)
                    intent.putExtra("acceptedRecipientTypes", acceptedRecipientTypes)
                    intent.putExtra("fromType", 0)
                    intent.putExtra("calculate", calculate)
                }
                startActivity(intent)
            }

        })
        searchLayout.setSearchHint(StringUtils2.getString(R.string.chat_txt_search_phone_name))
        val countryData = intent?.getSerializableExtra("countryData")
        if (countryData != null) {
            country = countryData as CountryBean
        }
        productId = intent?.getStringExtra("productId")
        if (intent.hasExtra("promotion")) {
            promotion = intent?.getStringExtra("promotion")
        }
        // The let block turns a missing extra into null rather than failing the cast.
        calculate = intent?.getSerializableExtra("calculate").let {
            if (it == null) {
                null
            } else {
                it as CalculateBean
            }
        }

        if (intent.hasExtra("productName")) {
            productName = intent?.getStringExtra("productName")
        }

        if (intent.hasExtra("proCalculate")) {
            proCalculate = intent?.getSerializableExtra("proCalculate") as CalculateBean
            // Overwrites the amount to pay, the fees and the recipient amount in calculate with
            // those from proCalculate, and takes its promocode as the promotion. The calculate
            // extra must therefore be sent whenever this one is, since calculate is dereferenced
            // with !!.
            proCalculate?.let {
                calculate!!.amountToPay = proCalculate!!.amountToPay
                calculate!!.fees = proCalculate!!.fees
                calculate!!.recipientAmount = proCalculate!!.recipientAmount
                promotion = proCalculate!!.promocode
            }
        }
        // Each accepted type is added to recipientTypes. The value only
        // matters when modify is true, since it is reset below otherwise.
        if (intent.hasExtra("acceptedRecipientTypes")) {
            acceptedRecipientTypes = intent?.getSerializableExtra("acceptedRecipientTypes") as Array<String>
            // An empty array leaves recipientTypes at "P,E".
            if (acceptedRecipientTypes!!.isNotEmpty()) {
                recipientTypes = ""
            }
            for (data in acceptedRecipientTypes!!) {
                recipientTypes += "$data,"
            }
        }
        if (modify == false) {
            recipientTypes = "P,E"
        }
        searchLayout.applyTheme()
        searchLayout.setup(this, arrayOf(titleBar), null, object : SearchLayout.SearchListener {
            override fun onStart() {
            }

            // A new search clears the shared list first, because the observer appends page-one
            // results rather than replacing them. searchKey is kept so that later refreshes and
            // load-mores reuse it.
            override fun onSubmit(key: String) {
                beneficiaries.clear()
                adapter.notifyDataSetChanged()
                searchKey = key
                viewModel.fetchBeneficiaries(false,"",country.countryId,searchKey)
            }

            // Cancelling drops the key and reloads the unfiltered first page for the same country.
            override fun onCancel() {
                beneficiaries.clear()
                adapter.notifyDataSetChanged()
                searchKey = ""
                viewModel.fetchBeneficiaries(false,"",country.countryId,searchKey)
            }

            override fun onTextChanged2(key: String) {
            }
        })

        sl_refresh.autoRefresh()
        sl_refresh.setEnableRefresh(true)
        sl_refresh.setOnRefreshListener(this)
        sl_refresh.setOnLoadMoreListener(this)
        var manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        rcl_view.layoutManager = manager

        // The adapter starts empty; its rows come only from the beneficiary observer.
        adapter = RecipientAdapter(R.layout.recipient_item_layout, mutableListOf())
        rcl_view.adapter = adapter

        placeholderView = RemitListPlaceholderView(this)
        adapter.setEmptyView(placeholderView)

        // Generic row tap: opens the add screen with the tapped beneficiary's id. The transfer
        // extras are added only when a country id is known, and the promotion only when it is
        // non-empty.
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                val beneficiaryBean =
                    adapter!!.data[position] as BeneficiaryBean.BeneficiaryList
                val intent = Intent(
                    this@ChooseRecipientActivity,
                    AddRecipientActivity::class.java
                )
                intent.putExtra("beneficiaryId", beneficiaryBean.id)
                if (country.countryId.isNotEmpty()) {
                    intent.putExtra("data_to", country)
                    intent.putExtra("productId", productId)
                    intent.putExtra("calculate", calculate)
                    intent.putExtra("productName", productName)
                    intent.putExtra("modify", true)
                    intent.putExtra("fromType", 0)
                    intent.putExtra("acceptedRecipientTypes", acceptedRecipientTypes)
                    if (!promotion.isNullOrEmpty()) {
                        intent.putExtra("promotion", promotion)
                    }
                }
                startActivity(intent)
            }
        })
        // Swipe-menu action: deletion waits for the user to confirm. The row position goes to
        // deleteBeneficiary so that the deletedId result can remove that row.
        adapter.menuListener = object : RecipientAdapter.MenuClickListener {
            override fun onMenuClick(
                beneficiary: BeneficiaryBean.BeneficiaryList,
                menu: SwipeMenuView,
                position: Int?
            ) {
                val title = StringUtils2.getString(R.string.text_comfirn_recipient_delete_title)
                val content = StringUtils2.getString(R.string.text_comfirn_recipient_delete_content)
                DialogHelper.showDialog(
                    mContext,
                    0,
                    title,
                    content,
                    StringUtils2.getString(R.string.common_ctrl_ok),
                    StringUtils2.getString(R.string.common_ctrl_cancel),
                    object : DialogHelper.OkCancelCallback {
                        override fun onOk() {
                            viewModel.deleteBeneficiary(
                                beneficiary!!.id,
                                position
                            )
                        }

                        override fun onCancel() {
                        }
                    })
            }
        }

        // With a country id, this opens the editable add screen with fromType 0 and the transfer
        // extras. Without one, it opens RecipientDetailActivity with fromType 1.
        adapter.itemListener = object : RecipientAdapter.ItemClickListener {
            override fun onItemClick(beneficiary: BeneficiaryBean.BeneficiaryList) {
                if (country.countryId.isNotEmpty()) {
                    val intent = Intent(
                        mContext,
                        AddRecipientActivity::class.java
                    )
                    intent.putExtra("beneficiaryId", beneficiary!!.id)
                    if (country.countryId.isNotEmpty()) {
                        intent.putExtra("data_to", country)
                        intent.putExtra("productId", productId)
                        intent.putExtra("calculate", calculate)
                        intent.putExtra("productName", productName)
                        intent.putExtra("modify", true)
                        intent.putExtra("acceptedRecipientTypes", acceptedRecipientTypes)
                        if (!promotion.isNullOrEmpty()) {
                            intent.putExtra("promotion", promotion)
                        }
                        intent.putExtra("fromType", 0)
                    } else {
                        intent.putExtra("fromType", 1)
                    }
                    startActivity(intent)
                } else {
                    val intent = Intent(
                        mContext,
                        RecipientDetailActivity::class.java
                    )
                    intent.putExtra("beneficiaryId", beneficiary!!.id)
                    intent.putExtra("modify", true)
                    intent.putExtra("fromType", 1)
                    startActivity(intent)
                }
            }
        }

    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.beneficiary
            .observe(this, object : Observer<BeneficiaryBean> {
                override fun onChanged(beneficiary: BeneficiaryBean) {
                    handleBeneficiaries(beneficiary)
                }

                // Both refresh indicators stop on every result. Page one appends its filtered
                // items to the shared list and hands that list to the adapter with setNewData.
                // Later pages add only their filtered items with addData, which grows the same
                // list.
                private fun handleBeneficiaries(beneficiaries: BeneficiaryBean) {
                    val list = beneficiaries.beneficiaryList
                    // Sorts the server list in place before filtering, so the adapter receives
                    // items in the BeneficiaryList order. A null list is treated as empty.
                    if (list != null) {
                        Collections.sort(list)
                    }
                    sl_refresh.finishLoadMore()
                    sl_refresh.finishRefresh()
                    // Nothing here clears beneficiaries, so every caller that reloads page one
                    // (refresh, search, cancel, add success) clears it first to avoid duplicate
                    // rows.
                    if (viewModel.pageIndex == 1) {
                        for (i in list.orEmpty().indices) {
                            // Uses contains on the joined string, so with recipientTypes "P,E" an
                            // item of type P or E is kept.
                            if (recipientTypes.contains(beneficiaries.beneficiaryList!![i].recipientType!!)) {
                                this@ChooseRecipientActivity.beneficiaries.add(beneficiaries.beneficiaryList!![i])
                            }
                        }
                        adapter.setNewData(this@ChooseRecipientActivity.beneficiaries)
                    } else {
                        val paginationBeneficiaryList = arrayListOf<BeneficiaryBean.BeneficiaryList>()
                        for (i in list.orEmpty().indices) {
                            if (recipientTypes.contains(beneficiaries.beneficiaryList!![i].recipientType!!)) {
                                paginationBeneficiaryList.add(beneficiaries.beneficiaryList!![i])
                            }
                        }

                        adapter.addData(paginationBeneficiaryList)
                    }

                    // 空处理
                    if (beneficiaries.beneficiaryList.isNullOrEmpty()) {
                        // Visibility follows the unfiltered server list, so a page whose items are
                        // all filtered out still hides the placeholder.
                        placeholderView?.setVisibility(View.VISIBLE)
                    } else {
                        placeholderView?.setVisibility(View.GONE)
                    }
                }
            })

        // Any value posted on this bus key closes the screen; the integer itself is ignored.
        LiveBus.getDefault().with("remit_close_all_send_money_page", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(t: Int) {
                    this@ChooseRecipientActivity.finish()
                }
            })

        // The posted value is used as a position by adapter.remove, matching the position passed
        // to deleteBeneficiary from the swipe menu.
        viewModel.deletedId.observe(this, object : Observer<Int> {
            override fun onChanged(id: Int) {
                adapter.remove(id)
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.delete_recipient_successfully))
            }
        })

        // After a recipient is added, the list reloads from page one with the current country and
        // search key.
        LiveBus.getDefault().with("remit_add_p_success", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(t: Int) {
                    beneficiaries.clear()
                    adapter.notifyDataSetChanged()
                    viewModel.fetchBeneficiaries(false,"",country.countryId,searchKey)
                }
            })

        // Failure only stops the two indicators so the layout does not stay in its loading state;
        // rows already shown are kept.
        viewModel.beneficiaryListFailed.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                sl_refresh.finishLoadMore()
                sl_refresh.finishRefresh()
            }
        })
    }

    /**
     * Clears before fetching because the page-one handler appends. Passing false asks for the list
     * from the top.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        beneficiaries.clear()
        adapter.notifyDataSetChanged()
        viewModel.fetchBeneficiaries(false,"",country.countryId,searchKey)
    }

    /**
     * Passes true and leaves the current rows in place, so the returned page is appended through
     * addData.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.fetchBeneficiaries(true,"",country.countryId,searchKey)
    }
}

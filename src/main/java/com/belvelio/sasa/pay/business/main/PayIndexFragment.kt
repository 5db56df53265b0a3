/*
 * Shows the payment home screen: a balance card with currency choice and a hide toggle, shortcut
 * buttons, a scrolling service list and a toolbar that reacts to the app bar collapsing. initData
 * wires listeners and the adapter first, and onFragmentResume then asks the view model for
 * balance, services and the security mobile. Observers copy the results into balanceList and
 * serviceList and refresh the views. The global AppConfig.status is written by the balance
 * observer and the whiteList event and read by every click path, so which screen a tap opens
 * depends on the last status seen.
 */
package com.belvelio.sasa.pay.business.main

import android.app.Dialog
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.router.PaymentNavigator
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayCountryModel
import com.belvelio.sasa.pay.bean.PayServicePart
import com.belvelio.sasa.pay.business.balance.BalanceActivity
import com.belvelio.sasa.pay.business.biller.PayBillerActivity
import com.belvelio.sasa.pay.business.biller.PayBillerListActivity
import com.belvelio.sasa.pay.business.link.PayChooseCountryActivity
import com.belvelio.sasa.pay.business.link.PayLinkDoneActivity
import com.belvelio.sasa.pay.business.link.PayLinkTermActivity
import com.belvelio.sasa.pay.business.receive.PayReceiveActivity
import com.belvelio.sasa.pay.business.transfer.PayTransferToActivity
import com.belvelio.sasa.wallet.business.main.V2WalletIndexActivity
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.fragment_pay_index.*
import kotlinx.android.synthetic.main.item_pay_service.view.*
import kotlinx.android.synthetic.main.item_pay_service_title.view.*
import kotlin.math.abs

class PayIndexFragment : AbsLifecycleFragment<PayIndexViewModel>() {
    companion object {
        @JvmField
        var fragmentTag = PayIndexFragment::class.java.simpleName
    }

    private lateinit var serviceAdapter: Ad
    private var activityDialog: Dialog? = null
    /**
     * Position in balanceList of the shown currency; kept across balance reloads so the same slot
     * is shown again after a refresh.
     */
    private var selectedIndex: Int = 0
    private val balanceList = ArrayList<PayBalanceModel.PayBalancePart>()
    private val serviceList = ArrayList<PayServicePart>()
    /**
     * Stays true until onFragmentResume finds a stored country; while true, each balance result
     * also triggers the service load.
     */
    private var needSelectCountry = true
    private lateinit var paySettings: PaySharedPrefs

    override fun getLayoutResId(): Int = R.layout.fragment_pay_index
    override fun onClick(v: View?) {
        super.onClick(v)
        // Status -1 blocks every control except the wallet switch; those taps only request the
        // balance again.
        if (AppConfig.status == -1 && v != tv_head_switch) {
            viewModel.loadAccountBalance()
            return
        }
        // With status 2, every control except the switch and the two link buttons shows the
        // activation dialog instead of navigating.
        if (AppConfig.status == 2 && v != tv_head_switch && (v != ll_item_link && v != iv_head_link)) {
            showActivityDialog()
            return
        }
        if (v == tv_head_switch) {
            openActivity(V2WalletIndexActivity::class.java)
        } else if (v == ll_item_transfer || v == iv_head_transfer) {
            openActivity(PayTransferToActivity::class.java)
        } else if (v == ll_item_scan || v == iv_head_scan) {
            RouteNavigator.navigate("/user/code/scan")
        } else if (v == ll_item_receive || v == iv_head_qr) {
            PayReceiveActivity.start(activity!!, paySettings.openId)
        } else if (v == ll_item_link || v == iv_head_link) {
            if (AppConfig.status == 2) {
                openActivity(PayLinkTermActivity::class.java)
            } else if (AppConfig.status == 1) {
                openActivity(PayLinkDoneActivity::class.java)
            }
        } else if (v == tv_card_country) {
            showCurrencySelector()
        } else if (v == tv_detail_label) {
            openActivity(BalanceActivity::class.java)
        } else if (v == rl_select_country) {
            PayChooseCountryActivity.start(activity!!, "", fragmentTag)
        } else if (v == iv_head_setting1 || v == iv_head_setting) {
            PaymentManagementActivity.launch(activity!!, 2)
        }
    }

    override fun initData() {
        super.initData()
        initViews()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Runs on every resume, so the balance, services and status are refreshed whenever the
        // user comes back from a pushed page.
        viewModel.loadAccountBalance()
        // Services load here only when a country was saved earlier; otherwise the balance observer
        // loads them once the balance arrives.
        if (!TextUtils.isEmpty(paySettings.country)) {
            needSelectCountry = false
            viewModel.loadMainServices(paySettings.country)
            tv_select_country.text = paySettings.countryName
        }
        viewModel.requestSecurityMobile()
    }

    private fun initViews() {
        paySettings = PaySharedPrefs.getInstance()

        setupToolbar()
        tv_head_switch.setOnClickListener(this)

        ll_item_scan.setOnClickListener(this)
        iv_head_scan.setOnClickListener(this)

        ll_item_receive.setOnClickListener(this)
        iv_head_qr.setOnClickListener(this)

        ll_item_transfer.setOnClickListener(this)
        iv_head_transfer.setOnClickListener(this)

        ll_item_link.setOnClickListener(this)
        iv_head_link.setOnClickListener(this)

        tv_card_country.setOnClickListener(this)
        tv_detail_label.setOnClickListener(this)
        rl_select_country.setOnClickListener(this)
        iv_head_setting1.setOnClickListener(this)
        iv_head_setting.setOnClickListener(this)

        serviceAdapter = Ad()
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.adapter = serviceAdapter

        cb_balance_visibility.setOnCheckedChangeListener { _, isChecked ->
            if (AppConfig.status == -1) {
                viewModel.loadAccountBalance()
                cb_balance_visibility.isChecked = !isChecked
                return@setOnCheckedChangeListener
            }
            // Checked means hidden: unchecking restores the real balance kept in the view tag by
            // showBalance, and the choice is saved as 0 (shown) or 1 (hidden).
            if (!isChecked) {
                tv_balance.setText(tv_balance.tag as? String)
                paySettings.balanceVisibility = 0
            } else {
                tv_balance.setText("*** *** ***")
                paySettings.balanceVisibility = 1
            }
        }
        // Restores the saved visibility; this fires the listener above, which redraws the balance
        // text to match.
        cb_balance_visibility.isChecked = paySettings.balanceVisibility == 1
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Observers are bound to this fragment, so updates stop when it is destroyed.
        viewModel.balance.observe(this, Observer { model ->
            model?.let {
                // The balance response is where the shared status comes from; the click handlers
                // depend on this write.
                AppConfig.status = it.status
                balanceList.clear()
                model.balances?.run {
                    balanceList.addAll(this)
                    // Re-applies the previous selection; if the new list is shorter than
                    // selectedIndex, the card keeps its old values.
                    selectBalanceAt(selectedIndex)
                }
                if (model.status == 2) {
                    showActivityDialog()
                }
            }
            // Runs even when the model is null, so services still load with whatever country is
            // saved, which may be empty.
            if (needSelectCountry) {
                viewModel.loadMainServices(paySettings.country)
                tv_select_country.text = paySettings.countryName
            }
        })

        viewModel.services.observe(this, Observer {
            serviceList.clear()
            serviceList.addAll(it)
            // The whole list is replaced and redrawn; title rows and service rows come mixed in
            // this one list, told apart by the adapter.
            serviceAdapter.notifyDataSetChanged()
        })

        LiveBus.get().observe(PayEvents.chooseCountry, PayCountryModel::class.java)
                .observe(this, Observer {
                    // Events from other screens carry a different tag and are ignored.
                    if (it.tag == fragmentTag) {
                        // Saved so the next onFragmentResume reloads services for this country.
                        paySettings.country = it.country
                        paySettings.countryName = it.countryName
                        tv_select_country.text = it.countryName
                        viewModel.loadMainServices(it.country)
                    }
                })
        LiveBus.get().observe(PayEvents.whiteList, String::class.java)
                .observe(this, Observer {
                    // Status -1 makes onClick turn later taps into balance reloads until a new
                    // balance result overwrites it.
                    AppConfig.status = -1
                    var title: String
                    var msg: String
                    // The payload is expected as "title##message"; an empty string or one without
                    // the separator falls back to the default texts.
                    if (TextUtils.isEmpty(it) || !it.contains("##")) {
                        title = StringUtils2.getString(R.string.pay_no_token_tips_title)
                        msg = StringUtils2.getString(R.string.pay_no_token_tips_desc)
                    } else {
                        // For "A##B" the title is A and the message B; with "A##B##C" the part
                        // after the second separator is not shown.
                        val data = it.split("##")
                        title = data[0]
                        msg = data[1]
                    }
                    DialogHelper.showDialog(activity, R.drawable.pay_nowhitelist, title, msg,
                            StringUtils2.getString(R.string.pay_no_token_tips_close), "", null)
                })
    }


    /**
     * Out-of-range indexes, including -1 from indexOfCurrency, are ignored and leave the current
     * selection in place.
     */
    private fun selectBalanceAt(index: Int) {
        if (index < 0 || index >= balanceList.size) return
        selectedIndex = index
        val balanceModel = balanceList[index]
        showBalance(balanceModel)
    }

    private fun showBalance(model: PayBalanceModel.PayBalancePart) {
        tv_card_country.text = model.currency
        // The unmasked balance is kept in the tag so the visibility toggle can restore it without
        // the model.
        tv_balance.tag = model.balanceWithdrawal
        if (!cb_balance_visibility.isChecked)
            tv_balance.setText(model.balanceWithdrawal)
        else
            tv_balance.setText("*** *** ***")
    }

    /**
     * Linear scan returning the first balance whose currency matches, or -1 when none does.
     */
    private fun indexOfCurrency(currency: String): Int {
        for ((index, value) in balanceList.withIndex()) {
            if (value.currency == currency) {
                return index
            }
        }
        return -1
    }

    private fun showCurrencySelector() {
        // The dialog lists balanceList entries; the chosen name is mapped back to a position by
        // currency.
        BottomListDialog(activity, rl_root, R.string.pay_txt_select_currency, 0, balanceList,
                object : BottomListDialog.OnChooseListener {
                    override fun onChoose(choosable: BottomListDialog.Choosable) {
                        selectBalanceAt(indexOfCurrency(choosable.chooseName))
                    }
                }).show()
    }

    private fun showActivityDialog() {
        // Prevents a second dialog stacking when both the balance observer and a tap ask for it.
        if (activityDialog != null && activityDialog!!.isShowing) return
        val confirmDialog = ConfirmDialog(activity)
        confirmDialog.setTitle(StringUtils2.getString(R.string.pay_txt_activities_not_available))
        confirmDialog.setContent(StringUtils2.getString(R.string.pay_tip_activities_not_available_desc))
        confirmDialog.setOkText(StringUtils2.getString(R.string.pay_ctrl_activate_now))
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
        activityDialog = confirmDialog
                .setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onOkClick(dialog: ConfirmDialog) {
                        dialog.dismiss()
                        // The confirm button leads to the same terms page as the link button under
                        // status 2.
                        openActivity(PayLinkTermActivity::class.java)
                    }

                    override fun onCancelClick(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }
                }).buildDialog()
        activityDialog!!.show()
    }

    private fun setupToolbar() {
        setFakeStatusBar(hostActivity, fake_status_bar)
        //只初始化颜色为透明
        fake_status_bar.setBackgroundColor(Color.argb(0, 21, 175, 159))
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset is zero or negative as the bar collapses, so its absolute value
                // is the distance scrolled.
                val dOffset = abs(verticalOffset)
                val dTotalScroll = appBarLayout.totalScrollRange
                // Integer halving: with totalScrollRange 400, offsets up to 200 keep the expanded
                // header and anything past it shows the collapsed one.
                if (dOffset <= dTotalScroll / 2) {
                    include_toolbar_open.visibility = View.VISIBLE
                    include_toolbar_close.visibility = View.GONE
                } else {
                    include_toolbar_close.visibility = View.VISIBLE
                    include_toolbar_open.visibility = View.GONE
                }
                // Fraction scrolled mapped to an alpha of 0 to 255; offset 150 of 400 gives 0.375
                // and alpha 95, so the toolbar background fades in as the bar collapses.
                val accurate: Float = dOffset.toFloat() / dTotalScroll
                val alpha = (255 * accurate).toInt()
                bg_toolbar.setBackgroundColor(Color.argb(alpha, 21, 175, 159))
            }
        })
        // The listener returns false, so touch dispatch on the root goes on as usual.
        rl_root.setDispatchTouchListener(NoOpTouchListener)
    }

    /**
     * 空的OnTouchListener
     */
    private object NoOpTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds the service list from serviceList, using two row layouts chosen per entry.
     */
    inner class Ad : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // An entry whose openId is "-1" is a section title (type 1); every other entry is a
            // service row (type 0).
            return if (serviceList[position].openId == "-1") 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var itemView: View
            if (viewType == 0) {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_pay_service, parent, false)
                return VH(itemView)
            } else {
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_pay_service_title, parent, false)
                return TVH(itemView)
            }
        }

        override fun getItemCount(): Int = serviceList.size

        /**
         * Click listeners are set again on each bind, so a recycled row always acts for the
         * service it now shows.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val service = serviceList[position]
            if (holder is VH) {
                ImageUtils.loadImageWithDefault(holder.itemView.iv_img, service.logoUrl)
                holder.itemView.tv_name.text = service.merchantBrand
                holder.itemView.tv_desc.text = service.businessDescription
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // accountType 1 goes to a transfer by openId; every other type opens the
                        // biller page with the whole service.
                        if (service.accountType == 1) {
                            PaymentNavigator.toTransferByOpenId(service.openId, "", 1)
                        } else {
                            PayBillerActivity.start(activity!!, service)
                        }
                    }
                })
            } else if (holder is TVH) {
                holder.itemView.tv_title.text = service.merchantBrand
                holder.itemView.tv_all.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The title row's "all" link opens the full biller list filtered by the
                        // section's accountType.
                        PayBillerListActivity.start(activity!!, service.accountType)
                    }
                })
            }
        }

    }

    /**
     * Holder for service rows; the adapter reads views through itemView.
     */
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holder for section title rows.
     */
    class TVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}

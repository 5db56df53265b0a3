/*
 * Runs the pay home screen: a one-page banner carousel with an indicator, a row of shortcut tiles,
 * and a balance card whose currency and masking the user can change. The balance LiveData sets the
 * shared PayState.payStatus and refills balanceList. Every tile click, banner tap and mask toggle
 * checks that status first: -1 asks for a balance reload and 2 asks the user to activate before
 * anything else happens. Token-status results and whitelist bus messages show dialogs. paySP is
 * only assigned in initViews, so loadData and the listeners depend on onInitView having run first.
 */
package com.belvelio.sasa.pay.business.main

import android.app.Dialog
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SnapHelper
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.bean.UserInfo
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.state.PayState
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TokenSignUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.business.link.PayLinkDoneActivity
import com.belvelio.sasa.pay.business.link.PayLinkTermActivity
import com.belvelio.sasa.pay.business.main.adapter.PayIndexBannerAdapter
import com.belvelio.sasa.pay.business.main.bean.PayIndexBannerData
import com.belvelio.sasa.pay.business.main.bean.QueryTokenStatusBean
import com.belvelio.sasa.pay.business.receive.PayReceiveActivity
import com.belvelio.sasa.pay.business.transfer.PayTransferToActivity
import com.belvelio.sasa.wallet.business.main.V2WalletIndexActivity
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity
import com.belvelio.sasa.wallet.business.web.WalletWebActivity
import kotlinx.android.synthetic.main.fragment_v2_pay_index.*

class V2PayIndexFragment : AbsLifecycleFragment<V2PayIndexViewModel>() {
    // Nullable because it is only created when the fragment has an activity.
    private var bannerAdapter: PayIndexBannerAdapter? = null
    // Index into balanceList of the currency on the card. It survives reloads, so a refreshed
    // balance shows the same currency again.
    private var selectedIndex = 0
    private lateinit var paySP: PaySharedPrefs
    // Kept so that showActivateDialog does not open a second copy while one is already showing.
    private var activeDialog: Dialog? = null
    // Holds the parts from the latest balance response and is cleared on each one. The same list
    // is handed to the currency picker as its choices.
    private val balanceList: ArrayList<PayBalanceModel.PayBalancePart> =
        ArrayList<PayBalanceModel.PayBalancePart>()

    private var firstLoad = true

    override fun getLayoutResId(): Int {
        return R.layout.fragment_v2_pay_index
    }

    override fun onInitView() {
        super.onInitView()
        initViews()
        loadBannerData()
    }

    // The banner always gets exactly one default item.
    private fun loadBannerData() {
        val items: MutableList<PayIndexBannerData> = ArrayList<PayIndexBannerData>()
        items.add(PayIndexBannerData())
        bannerAdapter?.setData(items)
    }

    private fun initViews() {
        setFakeStatusBar(hostActivity, fake_status_bar)
        paySP = PaySharedPrefs.getInstance()
        //轮播图
        val layoutManager = LinearLayoutManager(getContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rv_banner.layoutManager = layoutManager
        // PagerSnapHelper makes each swipe settle on a single page. The indicator is given the
        // same helper and watches the adapter's data, so its dots follow the item count.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(rv_banner)
        bannerAdapter = activity?.let { PayIndexBannerAdapter(it) }
        rv_banner.adapter = bannerAdapter
        indicator.a(rv_banner, snapHelper)
        // The adapter only exists if the activity was non-null when it was created, so this line
        // needs the fragment to be attached.
        bannerAdapter!!.registerAdapterDataObserver(indicator.getAdapterDataObserver())

        val userInfo: UserInfo = UserCookies.getUserInfo()
        val mobileCode = userInfo.mobileCode
        // The wallet tile is shown only when the user's mobileCode string equals one of these
        // three values. For example, "266" makes it visible and "27" hides it.
        if ("257" == mobileCode || "263" == mobileCode || "266" == mobileCode) {
            itl_ecocash_wallet.visibility = View.VISIBLE
        } else {
            itl_ecocash_wallet.visibility = View.GONE
        }
        // Every tile routes to this fragment's onClick, which checks payStatus before dispatching.
        itl_ecocash_wallet.setOnClickListener(this)
        itl_transfer_token.setOnClickListener(this)
        itl_scan_pay_token.setOnClickListener(this)
        itl_open_receive_qr_code.setOnClickListener(this)
        itl_link_payment_method.setOnClickListener(this)
        itl_transaction_history.setOnClickListener(this)
        iv_head_setting.setOnClickListener(this)
        tv_card_country.setOnClickListener(this)

        setupBalanceListeners()
    }

    private fun setupBalanceListeners() {
        // Checked means masked. Masking shows asterisks and stores 1; unmasking restores the text
        // that showBalancePart stored in tv_balance.tag and stores 0. While the status is -1, a
        // toggle requests a reload instead.
        cb_balance_visibility.setOnCheckedChangeListener { compoundButton, b ->
            if (PayState.payStatus == -1) {
                // refresh
                viewModel.loadBalance()

                cb_balance_visibility.isChecked = !b
            } else {
                if (b) {
                    tv_balance.setText("*** *** ***")
                    paySP.setBalanceVisibility(1)
                } else {
                    tv_balance.setText(tv_balance.tag as? String)
                    paySP.setBalanceVisibility(0)
                }
            }
        }
        // The listener is already attached, so restoring the saved preference here runs it just as
        // a user toggle would.
        cb_balance_visibility.isChecked = paySP.getBalanceVisibility() == 1

        // A banner tap follows the same status rules as the tiles. Any status other than -1 or 2
        // queries token status, and the tokenStatus observer handles the answer.
        bannerAdapter?.setOnItemClickListener(object : PayIndexBannerAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: PayIndexBannerData) {
                if (PayState.payStatus == -1) {
                    viewModel.loadBalance()
                } else if (PayState.payStatus == 2) {
                    showActivateDialog()
                } else {
                    viewModel.loadTokenStatus()
                }
            }
        })
    }

    // The guards run in order. Status -1 reloads for every view except the wallet tile. Status 2
    // shows the activation dialog for every view except the wallet and link tiles. For example,
    // with status 2, tapping transfer shows the dialog, while tapping link opens the terms screen.
    override fun onClick(v: View?) {
        super.onClick(v)

        if (PayState.payStatus == -1 && v != itl_ecocash_wallet) {
            viewModel.loadBalance()
            return
        }
        if (PayState.payStatus == 2 && v != itl_ecocash_wallet
            && v != itl_link_payment_method
        ) {
            showActivateDialog()

            return
        }

        if (clickedViewId == R.id.itl_ecocash_wallet) {
            openActivity(V2WalletIndexActivity::class.java)
        } else if (clickedViewId == R.id.itl_transfer_token) {
            openActivity(PayTransferToActivity::class.java)
        } else if (clickedViewId == R.id.itl_scan_pay_token) {
            RouteNavigator.navigate("/user/code/scan")
        } else if (clickedViewId == R.id.itl_open_receive_qr_code) {
            PayReceiveActivity.start(activity!!, paySP.getOpenId())
        } else if (clickedViewId == R.id.itl_link_payment_method) {
            // Status 2 opens the terms screen and 1 opens the done screen; any other status does
            // nothing here.
            if (PayState.payStatus == 2) {
                openActivity(PayLinkTermActivity::class.java)
            } else if (PayState.payStatus == 1) {
                openActivity(PayLinkDoneActivity::class.java)
            }
        } else if (clickedViewId == R.id.itl_transaction_history) {
            val builder: WebParamsBuilder = WebParamsBuilder()
            // The balance observer overwrites AppConfig.versionCheckUrl with the response's
            // transactionUrl. The statement page therefore loads whatever URL the last balance
            // response held, followed by a token built from the user id.
            builder.setLoadUrl(
                AppConfig.versionCheckUrl + TokenSignUtil.buildH5Token(
                    PaySharedPrefs.getInstance().getUserId()
                )
            )
            builder.setTitle(StringUtils2.getString(R.string.pay_label_wallet_statement))
            WalletWebActivity.start(activity, builder)
        } else if (clickedViewId == R.id.iv_head_setting) {
            PaymentManagementActivity.launch(activity!!, 2)
        } else if (clickedViewId == R.id.tv_card_country) {
            showCurrencyPicker()
        }
    }

    // The picker lists balanceList, and the chosen name is mapped back to an index by matching on
    // currency.
    private fun showCurrencyPicker() {
        val dialog: BottomListDialog = BottomListDialog(
            activity,
            cl_root,
            R.string.pay_txt_select_currency,
            0,
            balanceList,
            object : BottomListDialog.OnChooseListener {
                override fun onChoose(choosable: BottomListDialog.Choosable?) {
                    // findCurrencyIndex returns -1 when nothing matches, and selectBalance ignores
                    // that value, so the card stays unchanged.
                    selectBalance(findCurrencyIndex(choosable!!.chooseName))
                }
            })
        dialog.show()
    }

    // Linear scan that returns the first match, so duplicate currencies always resolve to the
    // earlier index.
    private fun findCurrencyIndex(currency: String): Int {
        for (i in balanceList.indices) {
            if (balanceList.get(i).currency == currency) return i
        }

        return -1
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // The status is always updated, but the URL and the card change only when balances is
        // non-null. For example, if selectedIndex is 1 and the new response has two parts, the
        // second part is shown. If it has only one, the card keeps its old text and selectedIndex
        // stays 1.
        viewModel.balance.observe(this, Observer { bean: PayBalanceModel? ->
            if (bean != null) {
                PayState.payStatus = bean.status

                balanceList.clear()
                if (bean.balances != null) {
                    AppConfig.versionCheckUrl = bean.transactionUrl
                    balanceList.addAll(bean.balances!!)

                    selectBalance(selectedIndex)
                }

                // This fires on every balance response with status 2; the guard in
                // showActivateDialog prevents stacked dialogs.
                if (bean.status == 2) {
                    showActivateDialog()
                }
            }
        })
        // A value of 0 offers tokens, with the amount formatted into the text, and OK calls
        // rechargeTokens. A value of 1 reports that the tokens were already collected. Any other
        // value shows nothing.
        viewModel.tokenStatus.observe(this, Observer { bean: QueryTokenStatusBean? ->
            if (bean != null) {
                if (bean.isPresentTokens == 0) {
                    DialogHelper.showDialog(
                        activity,
                        R.drawable.pay_nowhitelist,
                        "",
                        StringUtils2.formatString(
                            R.string.pay_tv_fendano_tokens_acq_desc,
                            bean.tokensAmount
                        ),
                        StringUtils2.getString(R.string.pay_tv_get_tokens_now),
                        "",
                        object : DialogHelper.OkCancelCallback {
                            override fun onOk() {
                                viewModel.rechargeTokens()
                            }

                            override fun onCancel() {
                            }
                        })
                } else if (bean.isPresentTokens == 1) {
                    DialogHelper.showDialog(
                        activity,
                        R.drawable.pay_nowhitelist,
                        "",
                        StringUtils2.getString(R.string.pay_tv_tokens_collected),
                        StringUtils2.getString(R.string.common_ctrl_ok),
                        "",
                        null)
                }
            }
        })

        // The status is reset to -1 before the visibility check, so even a hidden screen reloads
        // the balance on its next interaction. The dialog appears only while the fragment is
        // visible.
        LiveBus.getInstance().with<String?>(PayEvents.whiteList, String::class.java).observe(this,
            Observer { str: String? ->
                PayState.payStatus = -1
                if (!visible) return@Observer

                val sequence: CharSequence = str ?: ""
                var title: String?
                var desc : String?
                if (TextUtils.isEmpty(sequence)) {
                    title = StringUtils2.getString(R.string.pay_no_token_tips_title)
                    desc = StringUtils2.getString(R.string.pay_no_token_tips_desc)
                } else {
                    // A payload in the form "title##desc" supplies both texts, and only the first
                    // two parts are used. For example, "A##B##C" gives title A and desc B. An
                    // empty payload, or one without the separator, falls back to the stock
                    // strings.
                    if (sequence.contains("##")) {
                        val split: List<String> = sequence.split("##")
                        title = split[0]
                        desc = split[1]
                    } else {
                        title = StringUtils2.getString(R.string.pay_no_token_tips_title)
                        desc = StringUtils2.getString(R.string.pay_no_token_tips_desc)
                    }
                }
                DialogHelper.showDialog(
                    activity, R.drawable.pay_nowhitelist,
                    title, desc, StringUtils2.getString(R.string.pay_no_token_tips_close), "", null
                )
            })
    }

    // Requests the balance every time. A merchant search runs only when a previous query was
    // saved.
    override fun loadData() {
        super.loadData()
        viewModel.loadBalance()

        if (!TextUtils.isEmpty(paySP.getLastQuery())) {
            firstLoad = false
            viewModel.searchMerchants(paySP.getLastQuery())
        }
    }

    private fun selectBalance(index: Int) {
        // Out-of-range indexes, including -1 from a failed currency lookup, leave the selection
        // and the card untouched.
        if (index < 0 || index >= balanceList.size) return

        selectedIndex = index

        val item = balanceList[index]
        showBalancePart(item)
    }

    private fun showBalancePart(item: PayBalanceModel.PayBalancePart) {
        tv_card_country.text = item.currency
        // The tag keeps the unmasked amount so the visibility toggle can restore it without a
        // reload.
        tv_balance.tag = item.balanceWithdrawal

        if (cb_balance_visibility.isChecked) tv_balance.setText("*** *** ***")
        else tv_balance.setText(item.balanceWithdrawal)
    }

    private fun showActivateDialog() {
        // Returns early while the previous activation dialog is still on screen.
        if (activeDialog != null && activeDialog!!.isShowing()) return

        activeDialog = DialogHelper.showDialog(
            activity, R.drawable.pay_nowhitelist, "",
            StringUtils2.formatString(
                R.string.pay_no_token_active_content_1,
                PaySharedPrefs.getInstance().getDisplayAccount()
            ),
            StringUtils2.getString(R.string.pay_ctrl_activate_now),
            StringUtils2.getString(R.string.common_ctrl_cancel),
            object : DialogHelper.OkCancelCallback {
                override fun onOk() {
                    // Confirming opens the same terms screen that the link tile opens in status 2.
                    openActivity(PayLinkTermActivity::class.java)
                }

                override fun onCancel() {
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Runs the wallet home screen. It wires the function tiles, the balance card, the country selector
 * and a snapping banner carousel, then reacts to the data V3PayIndexViewModel publishes.
 * AppConfig.enableAnalytics decides whether setup and reloading run from onViewReady/onResume or
 * from onSupportVisible. Each reload asks the view model for balance, security mobile, banners and
 * bind status. The balance observer writes the shared PayState.payStatus, which every click other
 * than the wallet tile and each banner tap check first: -1 reloads the balance, 2 offers token
 * activation. Real balance strings live in view tags, so the visibility checkbox can mask and
 * unmask them without refetching.
 */
package com.belvelio.sasa.pay.business.main

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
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
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.common.view.indicator.CircleIndicator2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.bean.PayBalanceModel.PayBalancePart
import com.belvelio.sasa.pay.bean.PayCountryModel
import com.belvelio.sasa.pay.business.balance.BalanceActivity
import com.belvelio.sasa.pay.business.biller.PayBilkersMerchantActivity
import com.belvelio.sasa.pay.business.link.PayChooseCountryActivity
import com.belvelio.sasa.pay.business.link.PayLinkDoneActivity
import com.belvelio.sasa.pay.business.link.PayLinkTermActivity
import com.belvelio.sasa.pay.business.main.adapter.PayIndexBannerAdapter
import com.belvelio.sasa.pay.business.main.bean.PayIndexBannerData
import com.belvelio.sasa.pay.business.receive.PayReceiveActivity
import com.belvelio.sasa.pay.business.transfer.PayTransferToActivity
import com.belvelio.sasa.pay.view.PayFunctionView
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity
import com.belvelio.sasa.wallet.business.web.WalletWebActivity

class V3PayIndexFragment : AbsLifecycleFragment<V3PayIndexViewModel>() {
    /**
     * Assigned only in initViews, so refreshPayData and the click handlers must not run before
     * initViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var paySP: PaySharedPrefs;

    /**
     * Holds the last activation dialog so showActivateTokenDialog can refuse to stack a second one
     * while it is still showing.
     */
    private var dialog: Dialog? = null

    private var bannerAdapter: PayIndexBannerAdapter? = null
    /**
     * Index into balanceList of the currency on screen; it survives balance reloads, so a refetch
     * keeps showing the currency the user picked.
     */
    private var currentIndex = 0
    /**
     * Filled from the latest balance response and also passed as the item list of the currency
     * dialog, so the chooser always offers the currencies from the last load.
     */
    private val balanceList = ArrayList<PayBalancePart>()
    /**
     * Starts true and is cleared only when refreshPayData finds a stored country; while true, each
     * balance update copies paySP.countryName into the country label.
     */
    private var countryPending = true

    companion object {
        /**
         * Sent with the country chooser and compared on the chooseCountry event, so this screen
         * only reacts to choices it asked for.
         */
        @JvmField
        var TAG = V3PayIndexFragment::class.java.simpleName
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_index_v3
    }

    /**
     * When AppConfig.enableAnalytics is off, views are set up here once and data reloads in
     * onResume. When it is on, both move to onSupportVisible. Exactly one
     * path runs for a given flag value.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        if (!AppConfig.enableAnalytics) {
            initViews()
        }
    }


    /**
     * With the flag on, initViews runs on the first onSupportVisible only: run again, it would
     * attach a second PagerSnapHelper to the banner list, which throws.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // paySP is assigned inside initViews, so its initialization state marks whether setup has
        // already run.
        if (AppConfig.enableAnalytics && !::paySP.isInitialized) {
            initViews()
        }
        if (AppConfig.enableAnalytics) {
            refreshPayData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!AppConfig.enableAnalytics) {
            refreshPayData()
        }
    }

    private fun refreshPayData() {

        // All four loads are asynchronous; results arrive through the observers registered in
        // observeViewModel.
        viewModel.loadBalance()
        // An empty stored country leaves countryPending true, so the balance observer fills in the
        // label once a response arrives.
        if (!TextUtils.isEmpty(paySP.country)) {
            countryPending = false
            requireView().findViewById<TextView>(R.id.tv_v3_select_country).text = paySP.countryName
        }
        viewModel.loadSecurityMobile()
        viewModel.loadBanners()
        viewModel.loadBindStatus()
    }

    private fun initViews() {
        applyFakeStatusBar(baseActivity, requireView().findViewById(R.id.fake_status_bar))
        // Alpha 0 makes the fake status bar fully transparent at first; the scroll listener
        // returns to this same value when scrolled back up.
        requireView().findViewById<View>(R.id.fake_status_bar).setBackgroundColor(Color.argb(0,21, 175, 159))
        paySP = PaySharedPrefs.getInstance();

        requireView().findViewById<TextView>(R.id.tv_head_switch).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_head_switch).setOnClickListener(this)
        requireView().findViewById<PayFunctionView>(R.id.itl_ecocash_wallet).setOnClickListener(this)

        val userInfo = UserCookies.getUserInfo()
        val mobileCode = userInfo.getMobileCode()
        // The wallet tile is shown only for these three mobile codes from the saved user info; any
        // other code, including an empty one, hides it.
        if (mobileCode != "257" && mobileCode != "263" && mobileCode != "266") {
            requireView().findViewById<PayFunctionView>(R.id.itl_ecocash_wallet).visibility = View.GONE
        }else{
            requireView().findViewById<PayFunctionView>(R.id.itl_ecocash_wallet).visibility = View.VISIBLE
        }

        requireView().findViewById<PayFunctionView>(R.id.itl_transfer).setOnClickListener(this)
        requireView().findViewById<PayFunctionView>(R.id.itl_bilk_mer).setOnClickListener(this)
        requireView().findViewById<PayFunctionView>(R.id.itl_scan_pay).setOnClickListener(this)
        requireView().findViewById<PayFunctionView>(R.id.itl_open_receive_qr_code).setOnClickListener(this)
        requireView().findViewById<PayFunctionView>(R.id.itl_link_payment_method).setOnClickListener(this)
        requireView().findViewById<PayFunctionView>(R.id.itl_transaction_history).setOnClickListener(this)

        //Balance
        requireView().findViewById<TextView>(R.id.tv_card_country).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_detail_label).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_v3_select_country).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_head_setting1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_balance_label).setOnClickListener(this)
        // setupBanner must run before setupListeners: bannerAdapter is created there, and the
        // banner click listener is attached through bannerAdapter?.let, which would skip silently
        // while it is null.
        setupBanner()
        setupListeners()
    }

    private fun setupScrollListener() {
        // Recomputes the threshold on every scroll event, so layout changes such as a taller title
        // area are picked up without re-registering.
        requireView().findViewById<NestedScrollView>(R.id.nsl_wall_view).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

                    val llFunctionLoc = requireView().findViewById<LinearLayout>(R.id.ll_function).top;
                    val headHeight = requireView().findViewById<LinearLayout>(R.id.ll_title_layout).bottom;
                    // Threshold in pixels from the function row's top to the title's bottom; with
                    // top 600 and bottom 200, scrolling past 400 paints the toolbar and status bar
                    // with the main colour.
                    val vh = llFunctionLoc - headHeight;
                    if (scrollY > vh) {
                        //切换顶部栏
                        requireView().findViewById<View>(R.id.include_toolbar_open).setBackgroundColor(resources.getColor(R.color.color_main));
                        requireView().findViewById<TextView>(R.id.tv_label_pay).setTextColor(Color.WHITE);
                        requireView().findViewById<TextView>(R.id.tv_head_switch).visibility = View.GONE;
                        requireView().findViewById<View>(R.id.fake_status_bar).setBackgroundColor(resources.getColor(R.color.color_main));
                    } else {

                        // Colour 0 is fully transparent, clearing the solid toolbar background set
                        // in the other branch.
                        requireView().findViewById<View>(R.id.include_toolbar_open).setBackgroundColor(0);
                        requireView().findViewById<TextView>(R.id.tv_head_switch).visibility = View.GONE;
                        requireView().findViewById<View>(R.id.fake_status_bar).setBackgroundColor(Color.argb(0,21, 175, 159))
                    }

            }
            })
    }

    private fun setupListeners() {
        //余额显示隐藏
        requireView().findViewById<CheckBox>(R.id.cb_balance_visibility).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener
        {
                // A checked box means the balance is masked; the choice is saved to paySP as 1
                // (masked) or 0 (shown).
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // While the balance is not yet known, the toggle only triggers a reload and
                    // flips the box back, so the masked state does not change.
                    if (PayState.payStatus == -1) {
                        viewModel.loadBalance()
                        requireView().findViewById<CheckBox>(R.id.cb_balance_visibility).isChecked = !isChecked
                    }
                    else {
                        if (!isChecked) {
                            // Unmasking restores the texts from the view tags that showBalancePart
                            // filled, so no data reload is needed.
                            requireView().findViewById<PriceEditText>(R.id.tv_balance).setText(
                                requireView().findViewById<PriceEditText>(R.id.tv_balance).tag as? String)
                            requireView().findViewById<TextView>(R.id.tv_sub_balance_top).text =
                                requireView().findViewById<TextView>(R.id.tv_sub_balance_top).tag as? String
                            requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).text =
                                requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).tag as? String
                            paySP.setBalanceVisibility(0)
                        } else {
                            // Masking overwrites only the visible text; the tags keep the real
                            // values for the next unmask.
                            requireView().findViewById<PriceEditText>(R.id.tv_balance).setText("*** *** ***")
                            paySP.setBalanceVisibility(1)
                            val subBuilder = StringBuilder()
                            subBuilder.append("A: ").append("***")
                            requireView().findViewById<TextView>(R.id.tv_sub_balance_top).text = subBuilder
                            // One builder is reused for both lines; clear() resets it so the
                            // second line does not carry the "A: ***" prefix.
                            subBuilder.clear()
                            subBuilder.append("R: ").append("***")
                            requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).text = subBuilder
                        }
                    }
                }
            })
        // 初始化显示隐藏时的状态
        requireView().findViewById<CheckBox>(R.id.cb_balance_visibility).isChecked = paySP.getBalanceVisibility() == 1

        // Banner taps follow the same status gate as the tiles; only a status other than -1 and 2
        // asks for the token status, whose answer is handled by the tokenStatus observer.
        bannerAdapter?.let {
            it.setOnItemClickListener(object : PayIndexBannerAdapter.OnItemClickListener {
                override fun onItemClick(itemPos: Int, data: PayIndexBannerData) {
                    if (PayState.payStatus == -1) {
                        viewModel.loadBalance()
                    } else if (PayState.payStatus == 2) {
                        showActivateTokenDialog()
                    } else {
                        viewModel.loadTokenStatus()
                    }
                }
            })
        }

        setupScrollListener()
    }

    private fun setupBanner() {
        val layoutManager = LinearLayoutManager(context)
        // Horizontal layout plus the PagerSnapHelper below makes the banner list settle on one
        // item per swipe like a pager.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_banner).layoutManager = layoutManager

        val snapHelper = PagerSnapHelper()
        // A RecyclerView accepts only one fling-based snap helper, which is why this setup must
        // not run twice on the same view.
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.rv_banner))

        bannerAdapter = activity?.let { PayIndexBannerAdapter(it) }
        requireView().findViewById<RecyclerView>(R.id.rv_banner).adapter = bannerAdapter

        // The indicator gets the same snap helper so its selected dot follows the snapped banner.
        requireView().findViewById<CircleIndicator2>(R.id.indicator).attachToRecyclerView(requireView().findViewById(R.id.rv_banner), snapHelper)
        // Registering the indicator's observer keeps its dot count in step when setData replaces
        // the banners.
        bannerAdapter!!.registerAdapterDataObserver(requireView().findViewById<CircleIndicator2>(R.id.indicator).adapterDataObserver)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // clickedViewId from the base class is checked rather than v.id; the wallet tile closes
        // the host activity before any status check.
        if (clickedViewId == R.id.itl_ecocash_wallet) {
            baseActivity.finish()
            return
        }

        // Status -1 sends every other click to a balance reload, and status 2 to the activation
        // dialog; neither opens its target.
        if (PayState.payStatus == -1) {
            if (v != requireView().findViewById<PayFunctionView>(R.id.itl_ecocash_wallet)) {
                viewModel.loadBalance()
                return
            }
        } else if (PayState.payStatus == 2) {
            showActivateTokenDialog()
            return
        }

        when (clickedViewId) {

            R.id.itl_transfer -> {
                openActivity(PayTransferToActivity::class.java)
            }
            R.id.itl_bilk_mer-> {
                openActivity(PayBilkersMerchantActivity::class.java)
            }
            R.id.itl_scan_pay -> {
                RouteNavigator.navigate("/user/code/scan")
            }
            R.id.itl_open_receive_qr_code -> {
                // 收款码页面
                PayReceiveActivity.start(baseActivity!!, paySP.getOpenId())
            }
            R.id.itl_link_payment_method -> {
                // Statuses other than 1 that reach this branch open nothing.
                if (PayState.payStatus == 2) {
                    openActivity(PayLinkTermActivity::class.java)
                } else if (PayState.payStatus == 1) {
                    openActivity(PayLinkDoneActivity::class.java)
                }
            }
            R.id.itl_transaction_history -> {
                //H5交易流水记录
                val webParamsBuilder = WebParamsBuilder()
                // The history page URL is the configured base plus a token built from the stored
                // access token, so the web page receives the user's session.
                webParamsBuilder.setLoadUrl(AppConfig.transactionHistoryUrl + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().accessToken))
                webParamsBuilder.setTitle(StringUtils2.getString(R.string.pay_label_wallet_statement))
                WalletWebActivity.start(baseActivity, webParamsBuilder)
            }
            //Balance
            R.id.tv_card_country -> {
                showCurrencyDialog()
            }
            R.id.tv_detail_label -> {
                openActivity(BalanceActivity::class.java)
            }
            R.id.rl_v3_select_country -> {
                // TAG is passed so the chooseCountry event coming back can be matched in
                // observeViewModel.
                PayChooseCountryActivity.start(baseActivity!!, "", TAG)
            }
            R.id.iv_head_setting1 -> {
                // The value 2 is passed to the payment management screen exactly as written.
                PaymentManagementActivity.launch(baseActivity!!, 2)
            }
            R.id.tv_balance_label -> {
                openActivity(BalanceActivity::class.java)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel();
        viewModel.balance.observe(this) {
            if (it != null) {
                // The response status becomes the shared PayState.payStatus that all click and
                // banner gates read.
                PayState.payStatus = it.status
                balanceList.clear()
                it.balances?.let { it2 ->
                    balanceList.addAll(it2)
                    // Reselects the index shown before the reload; if the new list is shorter,
                    // selectBalance ignores it and the card keeps its previous values.
                    selectBalance(currentIndex)
                }
                // Status 2 from the server shows the activation prompt at once;
                // showActivateTokenDialog keeps repeated responses from stacking dialogs.
                if (it.status == 2) {
                    showActivateTokenDialog()
                }
            }
            // Runs even when the response is null, so the country label is filled whenever a
            // stored country was missing at refresh time.
            if (countryPending) {
                requireView().findViewById<TextView>(R.id.tv_v3_select_country).text = paySP.countryName
            }
        }
        LiveBus.getInstance().with(PayEvents.chooseCountry, PayCountryModel::class.java).observe(this) { item: PayCountryModel ->
            if (item.tag == TAG) {
                // The chosen country is saved before the label changes, so later refreshes find it
                // and clear countryPending.
                paySP.country = item.country
                paySP.countryName = item.countryName

                requireView().findViewById<TextView>(R.id.tv_v3_select_country).text = item.countryName
            }
        }
        //修改钱包白名单提示
        LiveBus.getInstance().with(PayEvents.whiteList, String::class.java).observe(this) { item: String ->
            PayState.payStatus = -1

            // Forcing status -1 makes the next tile or banner tap reload the balance before
            // anything opens.
            var title: String
            var content: String
            if(TextUtils.isEmpty(item)){
                title = StringUtils2.getString(R.string.pay_no_token_tips_title)
                content = StringUtils2.getString(R.string.pay_no_token_tips_desc)
            }else if(item.contains("##")){
                // A "Title##Body" message gives title "Title" and content "Body"; with more than
                // one separator only the first two pieces are shown, and "##" alone yields two
                // empty strings.
                val elements = item.split("##");
                title = elements[0]
                content = elements[1]
            }else{
                title = StringUtils2.getString(R.string.pay_no_token_tips_title)
                content = StringUtils2.getString(R.string.pay_no_token_tips_desc)
            }
            DialogHelper.showDialog(
                activity,
                R.drawable.pay_nowhitelist,
                title,
                content,
                StringUtils2.getString(R.string.pay_no_token_tips_close),
                "",
                null
            )
        }
        // Only isPresentTokens 0 and 1 produce a dialog; any other value or a null result shows
        // nothing.
        viewModel.tokenStatus.observe(this) {
            if (it != null) {
                if (it.isPresentTokens == 0) {
                    DialogHelper.showDialog(
                        activity,
                        R.drawable.pay_nowhitelist,
                        "",
                        StringUtils2.formatString(R.string.pay_tv_fendano_tokens_acq_desc, it.tokensAmount),
                        StringUtils2.getString(R.string.pay_tv_get_tokens_now),
                        "",
                        object : DialogHelper.OkCancelCallback {
                            override fun onOk() {
                                // Accepting the offer asks the view model to recharge tokens;
                                // cancelling does nothing.
                                viewModel.rechargeTokens()
                            }

                            override fun onCancel() {
                            }
                        })
                } else if (it.isPresentTokens == 1) {
                    DialogHelper.showDialog(
                        activity,
                        R.drawable.pay_nowhitelist,
                        "",
                        StringUtils2.getString(R.string.pay_tv_tokens_collected),
                        StringUtils2.getString(R.string.common_ctrl_ok),
                        "",
                        null
                    )
                }
            }
        }

        viewModel.banners.observe(this) {
            if (it != null) {
                // setData notifies the adapter, and the observer registered in setupBanner passes
                // that on to the indicator.
                bannerAdapter?.setData(it)
            }
        }

        //绑定
        viewModel.getSizeLiveData().observe(this) {
            // Only a size of exactly 0 triggers the mobile verification prompt; null or any
            // positive count shows nothing.
            if (it != null && it == 0) {
                DialogHelper.showDialog(activity, 0, StringUtils2.getString(R.string.text_verify_mobile_number),
                    StringUtils2.getString(R.string.text_verify_mobile_number_content), StringUtils2.getString(R.string.text_verify_now),StringUtils2.getString(R.string.common_ctrl_cancel), object : DialogHelper.OkCancelCallback {
                    override fun onOk() {
                        val user = UserCookies.getUserInfo()
                        // Users without a saved mobile go to binding; otherwise they are routed to
                        // the phone password flow with WAY_TYPE 4.
                        if (StringUtils2.isEmpty(user.getMobile())) {
                            RouteNavigator.getRouter().build("/user/profile/bind/mobile")
                                .navigation()
                        } else {
                            RouteNavigator.getRouter().build("/user/password/forget/phone").withInt("WAY_TYPE", 4).navigation()
                        }
                    }

                    override fun onCancel() {
                    }
                })

            }
        }



    }


    private fun selectBalance(index: Int) {
        // Out-of-range indexes, including -1 from findCurrencyIndex, are ignored, leaving
        // currentIndex and the card unchanged.
        if (index >= 0 && index < balanceList.size) {
            currentIndex = index
            val item: PayBalancePart = balanceList[index]
            showBalancePart(item)
        }
    }

    private fun showBalancePart(item: PayBalancePart) {
        requireView().findViewById<TextView>(R.id.tv_card_country).text = item.currency
        // Both sub lines start hidden and are shown only when the selected currency has sub
        // balances.
        requireView().findViewById<TextView>(R.id.tv_sub_balance_top).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).visibility = View.GONE

        // The main tag is set in both branches so unmasking can always restore the current
        // currency's amount.
        requireView().findViewById<PriceEditText>(R.id.tv_balance).tag = item.balanceWithdrawal
        if (!requireView().findViewById<CheckBox>(R.id.cb_balance_visibility).isChecked) {
            requireView().findViewById<PriceEditText>(R.id.tv_balance).setText(item.balanceWithdrawal)
            if (!item.subBalance.isNullOrEmpty()) {
                val subBuilder = StringBuilder()
                // Defaults of "A: 0.00" and "R: 0.00" stand in for any source type the list lacks.
                subBuilder.append("A: ").append("0.00")
                requireView().findViewById<TextView>(R.id.tv_sub_balance_top).tag = subBuilder.toString()
                requireView().findViewById<TextView>(R.id.tv_sub_balance_top).text = subBuilder
                subBuilder.clear()
                subBuilder.append("R: ").append("0.00")
                requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).tag = subBuilder.toString()
                requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).text = subBuilder

                for (bean in item.subBalance!!) {
                    // Prefix matching on sourceType: entries "A1" with 12.50 and "R2" with 3.00
                    // give "A: 12.50" on top and "R: 3.00" below; a later entry with the same
                    // prefix overwrites an earlier one.
                    if (bean.sourceType?.startsWith("A") == true) {
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_top).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).visibility = View.VISIBLE
                        val sourceBuilder = StringBuilder()
                        sourceBuilder.append("A: ").append(bean.balanceWithdrawal)
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_top).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_top).text = sourceBuilder.toString()
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_top).tag = sourceBuilder.toString()
                    }
                    if (bean.sourceType?.startsWith("R") == true) {
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_top).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).visibility = View.VISIBLE
                        val sourceBuilder = StringBuilder()
                        sourceBuilder.append("R: ").append(bean.balanceWithdrawal)
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).text = sourceBuilder.toString()
                        requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).tag = sourceBuilder.toString()
                    }
                }
            }
        } else {
            requireView().findViewById<PriceEditText>(R.id.tv_balance).setText("*** *** ***")
            // In the masked state both lines are shown as soon as any sub balance exists, whatever
            // its source type.
            if (!item.subBalance.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_sub_balance_top).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).visibility = View.VISIBLE
                val subBuilder = StringBuilder()
                subBuilder.append("A: ").append("***")
                requireView().findViewById<TextView>(R.id.tv_sub_balance_top).text = subBuilder
                subBuilder.clear()
                subBuilder.append("R: ").append("***")
                requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).text = subBuilder
                var topTag = "A: 0.00"
                var bowTag = "R: 0.00"
                // Only the tags receive real values here, so the masked text stays on screen until
                // the box is unchecked.
                for (bean in item.subBalance!!) {
                    if (bean.sourceType?.startsWith("A") == true) {
                        topTag = "A: " + bean.balanceWithdrawal
                    }
                    if (bean.sourceType?.startsWith("R") == true) {
                        bowTag = "R: " + bean.balanceWithdrawal
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_sub_balance_top).tag = topTag
                requireView().findViewById<TextView>(R.id.tv_sub_balance_bow).tag = bowTag
            }
        }
    }

    /**
     * Linear scan returning the first part with the same currency, so a duplicated currency always
     * resolves to its first entry; no match returns -1.
     */
    private fun findCurrencyIndex(currency: String): Int {
        for ((index, value) in balanceList.withIndex()) {
            if (value.currency == currency) {
                return index
            }
        }
        return -1
    }

    private fun showCurrencyDialog() {

        // The dialog lists balanceList; a choice is mapped back by comparing its chooseName with
        // each part's currency.
        BottomListDialog(activity as Activity?, requireView().findViewById<FrameLayout>(R.id.fl_root), R.string.pay_txt_select_currency, 0, balanceList, object : BottomListDialog.OnChooseListener {
            override fun onChoose(model: BottomListDialog.Choosable) {
                selectBalance(findCurrencyIndex(model.chooseName))
            }
        }).show()
    }



    private fun showActivateTokenDialog() {
        // A dialog that is still showing blocks a new one; a dismissed one is replaced.
        if (dialog != null && dialog!!.isShowing) return
        // The content depends on the stored token count: the string "0" selects the second
        // message, and any other value is formatted into the first.
        dialog = DialogHelper.showDialog(
            activity, R.drawable.pay_nowhitelist, "", if (PaySharedPrefs.getInstance()
                    .getTokenCount() == "0") StringUtils2.getString(R.string.pay_no_token_active_content_2) else StringUtils2.formatString(
                R.string.pay_no_token_active_content_1, PaySharedPrefs.getInstance().getTokenCount()
            ), StringUtils2.getString(R.string.pay_ctrl_activate_now), StringUtils2.getString(R.string.common_ctrl_cancel), object : DialogHelper.OkCancelCallback {
                override fun onOk() {
                    // Activation goes through the link terms screen, the same one the link-payment
                    // tile opens at status 2.
                    openActivity(PayLinkTermActivity::class.java)
                }

                override fun onCancel() {
                }
            })
        dialog!!.show()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}

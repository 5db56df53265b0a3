/*
 * Shows the user's wallet balances per currency in a list, with inactive currencies in a second
 * list placed inside that list's footer. Each onResume asks the view model for balances. The
 * observer stores the result, applies the per-currency hide flag from PayBalanceCache and hands
 * the rows to the two adapters. Row checkboxes mask or reveal amounts in place and save that
 * choice back to the cache. Load, unload and activate taps open other screens, sometimes through a
 * two-option bottom dialog, and the title bar opens a statement web page or the exchange screen.
 */
package com.belvelio.sasa.pay.business.balance

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TokenSignUtil
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.cache.PayBalanceCache
import com.belvelio.sasa.wallet.business.web.WalletWebActivity

/**
 * 余额页面
 */
class BalanceActivity : PayBaseActivity<PayBalanceViewModel>() {
    /**
     * Per-currency show/hide store. It is read when results arrive and written when an eye
     * checkbox changes.
     */
    private lateinit var payBalanceSP: PayBalanceCache
    /**
     * Stays null until the first result that has a non-empty balances list, so before that the
     * exchange icon always shows the single-currency dialog.
     */
    private var balanceParts: List<PayBalanceModel.PayBalancePart>?= null
    /**
     * Assigned only by the observer. The load click reads it, and rows exist only after this
     * assignment has run.
     */
    private lateinit var payBalance: PayBalanceModel
    private lateinit var adapter: Ad
    private lateinit var footerAdapter: FooterAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_balance
    }

    override fun initViews() {
        payBalanceSP = PayBalanceCache.getInstance()
        titleBar.setTitle(StringUtils2.getString(R.string.common_txt_balance))
        titleBar.setRightIcon(R.drawable.icon_pay_trans_detail).setOnClickListener {
            // The page URL is the configured base with the signed H5 token for the stored pay
            // token appended.
            var url = AppConfig.versionCheckUrl + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().token)
            var webParams = WebParamsBuilder()
                .setLoadUrl(url)
                .setTitle(StringUtils2.getString(R.string.pay_label_wallet_statement))
            WalletWebActivity.start(this@BalanceActivity, webParams)
        }
        titleBar.setSecondRightIcon(R.drawable.pay_icon_exchange_fun).setOnClickListener {
            //跳转到兑换页面
            if(balanceParts?.isNotEmpty()==true && (balanceParts?.size ?: 0)>= 2){
                launchActivity(PayExchangeActivity::class.java)
            }else{
                showOnlyCurrencyDialog()
            }
        }

        adapter = Ad()
        footerAdapter = FooterAdapter()

        // The footer view holds its own RecyclerView for inactive balances and is attached as a
        // footer of the main adapter, so it scrolls below the active rows.
        val footer = LayoutInflater.from(mContext).inflate(R.layout.view_pay_balance_footer, null) as LinearLayout
        val recyclerViewInactive: RecyclerView = footer.findViewById(R.id.rv_inactive_balances)
        // 设置底部RecyclerView的LayoutManager和Adapter
        recyclerViewInactive.layoutManager = LinearLayoutManager(this)
        recyclerViewInactive.adapter = footerAdapter

        // 将底部的View添加到adapter
        adapter.addFooterView(footer)

        val recyclerView: RecyclerView = findViewById(R.id.rv_balance)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Explains that only one currency is held. Both the OK and cancel buttons just dismiss it.
     */
    private fun showOnlyCurrencyDialog() {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(StringUtils2.getString(R.string.common_oops))
        dialog.setContent(StringUtils2.getString(R.string.pay_tip_only_currency))
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm))
        dialog.setListener(DialogCloseListener()).buildDialog().show()
    }

    override fun onResume() {
        super.onResume()
        // Queried on every resume, not only once in initViews, so balances changed by the load,
        // unload or exchange screens are shown on return.
        viewModel.queryBalance()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.balanceLiveData.observe(this){
            // Results that are null or have no balances leave the previous rows and stored fields
            // untouched.
            if(it != null && (!it.balances.isNullOrEmpty())) {
                payBalance = it
                balanceParts = payBalance.balances
                for (i in 0 until payBalance.balances!!.size){
                    // 从缓存读取该币种余额是否隐藏
                    payBalance.balances!![i].eyeShow = !payBalanceSP.isCurrencyShow(payBalance.balances!![i].currency!!)
                }
                adapter.setNewData(payBalance.balances!!)
            }

            // The footer list is replaced only when the result has inactive balances; otherwise it
            // keeps its earlier rows. Both adapters are then notified in every case.
            if (it!!.inactiveBalances?.isNotEmpty()==true) {
                footerAdapter.setNewData(it.inactiveBalances)
            }
            adapter.notifyDataSetChanged()
            footerAdapter.notifyDataSetChanged()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen only when a launched screen returns result code 11 for request code
        // 12. Any other pair is ignored.
        if (requestCode == 12
            && resultCode == 11){
            finish()
        }
    }

    // 创建第一个 RecyclerView 的 Adapter
    inner class Ad : BaseQuickAdapter<PayBalanceModel.PayBalancePart, BaseViewHolder>(R.layout.item_pay_balance) {
        override fun convert(holder: BaseViewHolder, item: PayBalanceModel.PayBalancePart) {
            bindItem(holder, item)
        }

        @SuppressLint("SetTextI18n")
        protected fun bindItem(holder: BaseViewHolder, part: PayBalanceModel.PayBalancePart) {
            val ivImg = holder.itemView.findViewById<ImageView>(R.id.iv_img)
            ImageUtils.loadImageWithDefault(ivImg,part.imgUrl)
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = part.currency
            holder.itemView.findViewById<LinearLayout>(R.id.lly_lly_hide).visibility = View.GONE
            if(part.eyeShow){
                // In the masked state the amount is replaced by asterisks, but the currency code
                // is still shown.
                holder.itemView.findViewById<TextView>(R.id.tv_balance).text = "*** *** *** ${part.currency}"
                val subBalances = part.subBalance
                if(!subBalances.isNullOrEmpty()){
                    holder.itemView.findViewById<LinearLayout>(R.id.lly_lly_hide).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).text = "***"
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).text = "***"
                    // The unmasked texts go into the tags as in the shown branch below, so unchecking
                    // the eye box shows this item's sub-balances.
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).tag = subBalances.lastOrNull { it.sourceType?.contains("A") == true }?.balanceWithdrawal ?: "0.00"
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).tag = subBalances.lastOrNull { it.sourceType?.contains("R") == true }?.balanceWithdrawal ?: "0.00"
                }
            }else{
                holder.itemView.findViewById<TextView>(R.id.tv_balance).text = "${StringUtils2.formatAmount(part.balanceWithdrawal)} ${part.currency}"
                val subBalances = part.subBalance
                if(!subBalances.isNullOrEmpty()){
                    // Both sub-balance fields start at "0.00" in text and tag, so a type with no
                    // matching entry still shows and later restores "0.00".
                    val builder = StringBuilder().append("0.00")
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).tag = builder.toString()
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).text = builder
                    builder.clear()
                    builder.append("0.00")
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).tag = builder.toString()
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).text = builder
                    // Later matching entries overwrite earlier ones, so the last entry whose
                    // sourceType contains "A" (or "R") wins. This matches the lastOrNull choice in
                    // the masked branch. An entry whose type contains both letters fills both
                    // fields. Here the row becomes visible only when some entry matches.
                    for (bean in part.subBalance!!){
                        if (bean.sourceType?.contains("A") == true) {
                            holder.itemView.findViewById<LinearLayout>(R.id.lly_lly_hide).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).text = bean.balanceWithdrawal
                            holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).tag = bean.balanceWithdrawal
                        }
                        if (bean.sourceType?.contains("R") == true) {
                            holder.itemView.findViewById<LinearLayout>(R.id.lly_lly_hide).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).text = bean.balanceWithdrawal
                            holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).tag = bean.balanceWithdrawal
                        }
                    }
                }
            }

            // The old listener is removed before isChecked is set. Otherwise a recycled holder's
            // listener from another item would fire and write this state into that item and the
            // cache.
            holder.itemView.findViewById<CheckBox>(R.id.cb_eye).setOnCheckedChangeListener(null)
            holder.itemView.findViewById<CheckBox>(R.id.cb_eye).isChecked = part.eyeShow
            // Toggling edits the texts in place without rebinding. Revealing reads the sub-balance
            // values back from the tags that bindItem stored.
            holder.itemView.findViewById<CheckBox>(R.id.cb_eye).setOnCheckedChangeListener { _, isChecked ->
                part.eyeShow = isChecked
                // The cache stores the inverse of the checkbox: checked (masked) saves the
                // currency as not shown.
                payBalanceSP.setCurrencyShow(part.currency!!,!isChecked)
                if(isChecked){
                    holder.itemView.findViewById<TextView>(R.id.tv_balance).text = "*** *** *** ${part.currency}"
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).text = "***"
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).text = "***"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.tv_balance).text = "${StringUtils2.formatAmount(part.balanceWithdrawal)} ${part.currency}"
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).text = holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_top0).tag as? String
                    holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).text = holder.itemView.findViewById<TextView>(R.id.tv_sub_balance_bow0).tag as? String

                }

            }
            holder.itemView.findViewById<TextView>(R.id.tv_load).setOnClickListener {
                // Loading skips the chooser when currencyType is "0", or when it is "1" and
                // loadWithFendanoExchange is "0"; every other combination shows the two-option
                // dialog.
                if(part.currencyType == "0" || (part.currencyType == "1" && payBalance.loadWithFendanoExchange == "0")){
                    // The third argument is 0 for load and 1 for unload, the same value
                    // showActionDialog receives as position.
                    PayLoadUnloadActivity.start(this@BalanceActivity.mActivity, part, 0, 1, 0)
                }else{
                    showActionDialog(part,0)
                }
            }
            holder.itemView.findViewById<TextView>(R.id.tv_unload).setOnClickListener {
                if(StringUtils2.isValidNumber(part.balanceWithdrawal) && part.balanceWithdrawal!!.toDouble() > 0){
                    // Unlike loading, unloading skips the chooser only for currencyType "0" and
                    // does not look at loadWithFendanoExchange.
                    if(part.currencyType == "0"){
                        PayLoadUnloadActivity.start(this@BalanceActivity.mActivity, part, 1, 1, 0)
                    }else{
                        showActionDialog(part,1)
                    }
                }else{
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.wallet_txt_insufficient_balance))
                }
            }
        }

        /**
         * position is passed through unchanged as the load/unload argument. The first option
         * starts the next screen with 1, 0 as its last two arguments and the second with 2, 1.
         * Each option dismisses the dialog after starting the screen.
         */
        private fun showActionDialog(part: PayBalanceModel.PayBalancePart ,position :Int) {
            // showDialog builds and displays the bottom sheet at full width and returns the
            // dialog, so the views are looked up after it is shown.
            val dialog = BottomDialogBuilder(mContext)
                .setLayoutRes(R.layout.dialog_btn_item_account)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .showDialog()

            val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
            ivClose.setOnClickListener(DismissDialogListener(dialog))

            val ll1 = dialog.findViewById<LinearLayout>(R.id.ll_item_1)
            ll1.setOnClickListener {
                PayLoadUnloadActivity.start(this@BalanceActivity.mActivity, part, position, 1, 0)
                dialog.dismiss()
            }
            val ll2 = dialog.findViewById<LinearLayout>(R.id.ll_item_2)
            ll2.setOnClickListener {
                PayLoadUnloadActivity.start(this@BalanceActivity.mActivity, part, position, 2, 1)
                dialog.dismiss()
            }
        }

        inner class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        }
    }

    // 创建第二个 RecyclerView 的 Adapter
    inner class FooterAdapter : BaseQuickAdapter<PayBalanceModel.PayInactiveBalances, BaseViewHolder>(R.layout.item_pay_balance_footer) {
        override fun convert(holder: BaseViewHolder, item: PayBalanceModel.PayInactiveBalances) {
            // 对第二个RecyclerView的数据进行绑定
            bindInactiveItem(holder, item)
        }

        protected fun bindInactiveItem(holder: BaseViewHolder, balances: PayBalanceModel.PayInactiveBalances?) {
            val tvActivate = holder.getView<TextView>(R.id.tv_activate)
            ImageUtils.loadImageWithDefault(holder.itemView.findViewById<ImageView>(R.id.iv_stk_active_status),balances?.imgUrl)
            // The elvis binds tighter than ==, so a null item or status compares "" and matches
            // neither branch. In that case the button visibility and tip text are not changed.
            if(balances?.status ?: "" == "1"){
                tvActivate.visibility = View.VISIBLE
                holder.setText(R.id.tv_stk_active_tip,StringUtils2.getString(R.string.wallet_activate_currency_pay_tip, arrayOf(balances!!.currency)))
            }else if(balances?.status ?: "" == "2"){
                // INVISIBLE rather than GONE keeps the button's space in the layout while
                // activation is processing.
                tvActivate.visibility = View.INVISIBLE
                holder.setText(R.id.tv_stk_active_tip,StringUtils2.getString(R.string.wallet_activate_currency_processing, arrayOf(balances!!.currency)))
            }
            // The click handler is attached whatever the status. The URL joins the configured
            // base, the signed token, a fixed status=2 parameter and the stored blockChain value.
            tvActivate.setOnClickListener {
                WalletWebActivity.start(mContext,
                    WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.pay_txt_manage_personal_details))
                        .setTitleGravity(Gravity.CENTER)
                        .setTitleNameColor(R.color.text_color_purple_deep)
                        .setTitleLeftIcon(R.drawable.common_icon_back_blue)
                        .setLoadUrl(AppConfig.avatarCacheDir + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().token) + "&status=2&blockChain=" + PaySharedPrefs.getInstance().blockChain))
            }
        }
    }

    /**
     * A nested class with no outer reference, shared by the confirm dialog. Both buttons only
     * dismiss the dialog, and a null dialog is ignored.
     */
    class DialogCloseListener: ConfirmDialog.ConfirmListener{
        override fun onOkClick(dialog: ConfirmDialog?) {
           dialog?.dismiss()
        }

        override fun onCancelClick(dialog: ConfirmDialog?) {
            dialog?.dismiss()
        }
    }

}

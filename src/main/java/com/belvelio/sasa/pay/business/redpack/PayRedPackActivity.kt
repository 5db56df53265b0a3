/*
 * Collects a red-pack amount, a greeting and, when fromType is 2, a quantity, along with a
 * currency chosen from the user's balances, then opens a confirmation dialog. initViews wires one
 * shared text watcher and requests balances. The observer in observeViewModel fills balanceList
 * and reapplies the selected index. Each keystroke re-runs isInputValid, which enables Next and
 * caches amount, quantity and greeting in fields that showPayConfirm later reads. currentIndex is
 * the shared pointer into balanceList and is used by the picker, the observer and the confirm
 * step.
 */
package com.belvelio.sasa.pay.business.redpack

import android.app.Dialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.business.link.PayLinkTipActivity
import com.belvelio.sasa.pay.dialog.RedPackDialog

class PayRedPackActivity : PayBaseActivity<PayRedPackViewModel>() {
    /**
     * Comes from the intent: 0, which is also the value when the extra is missing, closes the
     * screen, and 2 shows the quantity row and makes quantity required.
     */
    private var fromType = 0
    /**
     * Holds the activities-unavailable dialog so that a repeated status-0 response does not open a
     * second one while it is showing.
     */
    private var dialog: Dialog? = null
    /**
     * Starts at 0, so the first balance becomes the default currency once the list arrives.
     */
    private var currentIndex = 0
    private var quantity = 0
    /**
     * Set as a side effect of isInputValid; showPayConfirm uses this cached value without parsing
     * the field again.
     */
    private var amount = 0f
    /**
     * Replaced in full on each non-zero-status response and also passed to the currency picker as
     * its items.
     */
    private val balanceList = ArrayList<PayBalanceModel.PayBalancePart>()
    private var greeting = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_redpack
    }

    override fun initViews() {
        titleBar.setVisibility(View.GONE)
        fromType = intent.getIntExtra("fromType", 0)
        // The return stops views from being wired on a screen that is already finishing.
        if (fromType == 0) {
            finish()
            return
        }

        if (fromType == 2) { //显示个数
            val quantityLayout: LinearLayout = findViewById(R.id.ll_quantity)
            quantityLayout.setVisibility(View.VISIBLE)
        }

        findViewById<TextView>(R.id.tv_currency).setOnClickListener { v -> showCurrencyPicker() }

        findViewById<TextView>(R.id.tv_next).setOnClickListener(View.OnClickListener { v -> showPayConfirm() })
        findViewById<PriceEditText>(R.id.et_amount).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_greeting).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_quantity).addTextChangedListener(textWatcher)

        // The result arrives asynchronously through balanceLiveData, which is handled in
        // observeViewModel.
        viewModel.queryBalance()
    }

    private class PayConfirmListener : RedPackDialog.OnConfirmListener {
        override fun onConfirm(payConfirmDialog: RedPackDialog, pass: Boolean) {
        }
    }

    private fun showPayConfirm() {
        // Returns without a dialog while the list is empty, for example before balances load or
        // after a null balances field.
        if (currentIndex < 0 || currentIndex >= balanceList.size) return

        val part = balanceList[currentIndex]

        val info = RedPackDialog.ConfirmBuilder(amount, part.currency!!, part.balanceWithdrawal!!.toFloat())
        val listener = PayConfirmListener()
        RedPackDialog(this, findViewById<LinearLayout>(R.id.rl_root), info, listener).show()
    }

    protected override fun observeViewModel() {
        super.observeViewModel()
        viewModel.balanceLiveData.observe(this, Observer { resp ->
            if (resp != null) {
                // The status is stored globally before branching; status 0 leaves balanceList
                // untouched and only shows the dialog.
                AppConfig.payStatus = resp.status
                if (resp.status == 0) {
                    showActivitiesUnavailableDialog()
                } else {
                    balanceList.clear()
                    if (resp.balances != null) {
                        balanceList.addAll(resp.balances!!)
                        // Reapplies the existing index; if it was 2 and only two balances come
                        // back, selectCurrency ignores it, and showPayConfirm then returns early.
                        selectCurrency(currentIndex)
                    }
                }
            }
        })
    }

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // All three inputs share this watcher, so editing any one of them revalidates every
            // field.
            refreshNextButton()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private fun refreshNextButton() {
        val valid = isInputValid()
        findViewById<TextView>(R.id.tv_next).setEnabled(valid)
        findViewById<TextView>(R.id.tv_next).setClickable(valid)
    }

    private fun isInputValid(): Boolean {
        try {
            // Text like "" or "." fails to parse and becomes 0, and "0.00" parses to 0; both are
            // rejected by the check below.
            amount = findViewById<PriceEditText>(R.id.et_amount).text.toString().toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            amount = 0f
        }

        if (amount <= 0) return false

        //个数
        if (fromType == 2) {
            try {
                quantity = findViewById<EditText>(R.id.et_quantity).text.toString().toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                quantity = 0
            }
            if (quantity <= 0) return false
        }

        // Any non-empty text passes here, including a single space.
        greeting = findViewById<EditText>(R.id.et_greeting).text.toString()
        if (TextUtils.isEmpty(greeting)) return false

        return true
    }

    private fun showCurrencyPicker() {
        BottomListDialog(this, findViewById<LinearLayout>(R.id.rl_root),
            R.string.pay_txt_select_currency,
            0, balanceList, object : BottomListDialog.OnChooseListener {
                override fun onChoose(model: BottomListDialog.Choosable) {
                    // Matches the chosen name against each currency; an unmatched name gives -1,
                    // which selectCurrency ignores, so the previous choice stays.
                    selectCurrency(findCurrencyIndex(model.chooseName))
                }
            }).show()
    }

    /**
     * Returns the first match, so duplicate currencies resolve to the earliest entry.
     */
    private fun findCurrencyIndex(currency: String): Int {
        for ((i, bean) in balanceList.withIndex()) {
            if (bean.currency == currency) return i
        }
        return -1
    }


    private fun showActivitiesUnavailableDialog() {
        if (dialog != null && dialog!!.isShowing()) return

        val confirmDialog = ConfirmDialog(this)
        confirmDialog.setTitle(StringUtils2.getString(R.string.pay_txt_activities_not_available))
        confirmDialog.setContent(StringUtils2.getString(R.string.pay_tip_activities_not_available_desc))
        confirmDialog.setOkText(StringUtils2.getString(R.string.pay_ctrl_activate_now))
        confirmDialog.setCancelText(StringUtils2.getString(com.belvelio.sasa.wallet.R.string.common_ctrl_cancel))
        // The built dialog is stored so that the isShowing guard above can see it on later calls.
        dialog = confirmDialog
            .setListener(object : ConfirmDialog.ConfirmListener {
                override fun onOkClick(dialog: ConfirmDialog) {
                    dialog.dismiss()
                    startActivity(PayLinkTipActivity::class.java)
                }

                override fun onCancelClick(dialog: ConfirmDialog) {
                    dialog.dismiss()
                }
            })
            .buildDialog()
        dialog!!.show()
    }

    private fun selectCurrency(index: Int) {
        // An out-of-range index leaves both currentIndex and the label unchanged.
        if (index < 0 || index >= balanceList.size) return

        currentIndex = index
        val part = balanceList[index]
        val view = findViewById<TextView>(R.id.tv_currency)
        view.setText(part.currency)
    }

    companion object
}

/*
 * Lets the user load money into a balance, or unload money from it, through a linked payment
 * method. The launcher passes the balance part and the modes as intent extras. initViews reads
 * them, sets texts by fromType (0 means load, any other value means unload) and asks the view
 * model for linked methods. The observer fills linkList and preselects the first entry; if there
 * are none, the user is offered setup or the screen closes. Submitting either goes straight to
 * verification or first requests a rate, whose LiveData result opens a dialog that leads to
 * verification; a reported size of 1 shows a success toast and finishes.
 */
package com.belvelio.sasa.pay.business.balance

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.user.WalletSP
import com.belvelio.sasa.common.util.ScreenUtil
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.pay.bean.PayRateModel
import com.belvelio.sasa.pay.business.password.PayPasswordActivity
import com.belvelio.sasa.pay.dialog.LoadConfirmDialog
import com.belvelio.sasa.pay.dialog.PayLoadUnloadDialog
import com.belvelio.sasa.pay.dialog.PayVerifyDialog
import com.belvelio.sasa.pay.icon.LinkTypeIcons
import kotlinx.android.synthetic.main.activity_pay_load.*
import java.math.BigDecimal

class PayLoadUnloadActivity : PayBaseActivity<PayBalanceViewModel>() {
    companion object Launcher {
        /**
         * Opens the screen for a result under request code 12; the extra keys must match the ones
         * initViews reads.
         */
        fun start(act: Activity, balancePart: PayBalanceModel.PayBalancePart, fromType: Int, accountType: Int, method: Int) {
            act.startActivityForResult(
                Intent(act, PayLoadUnloadActivity::class.java)
                    .putExtra("part", balancePart)
                    .putExtra("accountType", accountType)
                    .putExtra("fromType", fromType)
                    .putExtra("method", method),
                12
            )
        }
    }

    private var fromType = 0
    private var method = 0
    private var accountType = 0
    private lateinit var balancePart: PayBalanceModel.PayBalancePart
    /**
     * Rewritten by updateSubmitState on every text change; it stays 0.0 when the text is empty or
     * cannot be parsed.
     */
    private var amount = 0.0
    /**
     * Kept so that a 503 result code can dismiss the verify dialog while it is open.
     */
    private var payDialog: PayVerifyDialog? = null

    private val linkList = ArrayList<PayLinkMasterModel>()
    /**
     * Null until the card list arrives, or after a picker choice that is not a PayLinkMasterModel;
     * submitting does nothing while it is null.
     */
    private var selectedLink: PayLinkMasterModel? = null

    override fun getLayoutResId(): Int = R.layout.activity_pay_load
    
    override fun isBackIntercepted(): Boolean {
        showKeyboardDelayed(pet_amount.priceEditText)
        return false
    }

    override fun initViews() {
        fromType = intent.getIntExtra("fromType", 0)
        accountType = intent.getIntExtra("accountType", 0)
        method = intent.getIntExtra("method", 0)
        balancePart = intent.getSerializableExtra("part") as PayBalanceModel.PayBalancePart
        // With accountType 1 an empty string is sent as the currency filter; otherwise the balance
        // part's currency is sent.
        viewModel.queryCustomerCards(fromType, if (accountType == 1) "" else balancePart.currency)

        titleBar2.setTitle(StringUtils2.getString(if (fromType == 0) R.string.pay_ctrl_load else R.string.pay_ctrl_unload))
        tv_sub.text = StringUtils2.getString(if (fromType == 0) R.string.pay_ctrl_load_now else R.string.pay_ctrl_unload)
        tv_label.text = StringUtils2.getString(if (fromType == 0) R.string.pay_txt_load_amount_ else R.string.pay_txt_unload_amount_)
        // The withdrawable balance row is shown only when unloading.
        ll_balance.visibility = if (fromType == 0) View.GONE else View.VISIBLE
        tv_balance.text = StringUtils2.formatString(
            R.string.wallet_txt_available_balance,
            StringUtils2.formatNumber(balancePart.balanceWithdrawal), balancePart.currency
        )
        pet_amount.setCurrencyText(balancePart.currency)
        pet_amount.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitState()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        tv_sub.setOnClickListener {
            selectedLink?.let {
                // needEx 0 asks for an exchange rate first; any other value goes straight to
                // verification with no rate, so the plain amount is submitted.
                if (it.needEx == 0) {
                    viewModel.queryExchangeRate(amount.toString(), it.cpgToken!!, balancePart.currency!!)
                } else {
                    showPayDialog(null)
                }
            }
        }
        ll_card_parent.setOnClickListener {
            showKeyboardDelayed(pet_amount.priceEditText)
            showLinkMethodPicker()
        }
        rl_root.setOnClickListener {
            showKeyboardDelayed(pet_amount.priceEditText)
        }
        tv_all.setOnClickListener {
            // Fills the field with the full withdrawable balance; the text watcher then recomputes
            // amount and the button state.
            pet_amount.priceEditText.setText(balancePart.balanceWithdrawal)
            showKeyboardDelayed(pet_amount.priceEditText)
        }
    }

    /**
     * A null link clears the selection but leaves the previous card's icon and masked number on
     * screen.
     */
    private fun bindLinkCard(link: PayLinkMasterModel?) {
        selectedLink = link
        if (link != null) {
            iv_img.setImageResource(LinkTypeIcons.iconResFor(link.isCard))
            tv_card_id.text = StringUtils2.maskCardNumber(link.cardNumber)
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.linkMastersLiveData.observe(this, Observer { list: List<PayLinkMasterModel>? ->
            linkList.clear()
            if (list.isNullOrEmpty()) {
                DialogHelper.showDialog(this@PayLoadUnloadActivity, 0,
                    StringUtils2.getString(R.string.common_tip), StringUtils2.getString(R.string.wallet_no_payment),
                    StringUtils2.getString(R.string.common_ctrl_yes), StringUtils2.getString(R.string.common_ctrl_no),
                    object : DialogHelper.OkCancelCallback {
                        override fun onOk() {
                            // With accountType 1 the caller gets result code 11; otherwise the
                            // password screen is started for a result with arguments 3 and 10. In
                            // both cases this screen then closes.
                            if (accountType == 1) {
                                setResult(11)
                            } else {
                                PayPasswordActivity.Launcher.startPayPasswordForResult(mActivity, 3, 10)
                            }
                            finish()
                        }

                        override fun onCancel() { finish() }
                    })
            } else {
                linkList.addAll(list)
                // The first returned method is preselected, so submit works without opening the
                // picker.
                bindLinkCard(linkList[0])
            }
        })

        viewModel.rateRuleLiveData.observe(this, Observer {
            // The rate is shown as the value followed by the currency, for example "7.1 USD".
            showVerifyDialog("${it.rateValue} ${it.currency}")
        })

        viewModel.resultCodeLiveData.observe(this, Observer {
            // Only code 503 closes the verify dialog; any other code leaves it open.
            if (it == 503) {
                payDialog?.dismissWithAnimation()
            }
        })

        viewModel.sizeLiveData.observe(this, Observer {
            // Only a size of 1 counts as success; the toast text follows fromType, and then the
            // screen finishes.
            if (it == 1) {
                if (fromType == 0) {
                    ToastUtil.showIconToast(this, R.string.pay_tip_load_sus, R.drawable.common_icon_complete_white)
                } else {
                    ToastUtil.showIconToast(this, R.string.pay_tip_unload_sus, R.drawable.common_icon_complete_white)
                }
                finish()
            }
        })

        viewModel.rateLiveData.observe(this, Observer {
            showConfirmDialog(it)
        })
    }

    private fun showVerifyDialog(rate: String) {
        val info = PayLoadUnloadDialog.TransferInfo(
            fromType,
            amount.toString(),
            balancePart.currency!!,
            rate,
            selectedLink!!.cardNumber!!
        )
        PayLoadUnloadDialog(
            this,
            rl_root,
            info,
            object : PayLoadUnloadDialog.PayLoadConfirmListener {
                override fun onConfirm(dialog: PayLoadUnloadDialog) {
                    dialog.dismissWithAnimation()
                    showPayDialog(null)
                }
            }
        ).show()
    }

    private fun showPayDialog(rate: PayRateModel?) {
        // With a rate, the amount sent is the rate's cpgAmount; without one, it is amount as a
        // Double string, so 12.5 becomes "12.5".
        val amt = if (rate != null) rate.cpgAmount else amount.toString()
        // Both values are captured when the dialog is built, so edits made to the field after this
        // point are not sent.
        val password = pet_amount.priceEditText.text.toString()
        payDialog = PayVerifyDialog(
            this,
            rl_root,
            object : PayVerifyDialog.PayVerifyListener {
                // PIN path: the entered pwd is sent and the finger token argument is null.
                override fun onPasswordEntered(dialog: PayVerifyDialog, pwd: String) {
                    viewModel.submitRechargeOrWithdrawal(
                        fromType, password, selectedLink?.cpgToken, balancePart.currency, pwd, null,
                        rate?.cpgCurrency, amt, rate?.currentRate, rate?.currentRateId, method
                    )
                }

                // Biometric path: pwd is null and the stored finger token is sent instead.
                override fun onVerifySuccess(dialog: PayVerifyDialog) {
                    viewModel.submitRechargeOrWithdrawal(
                        fromType, password, selectedLink?.cpgToken, balancePart.currency, null,
                        WalletSP.getInstance().fingerToken, rate?.cpgCurrency, amt, rate?.currentRate, rate?.currentRateId, method
                    )
                }
            }
        )
        payDialog!!.show()
    }

    private fun showLinkMethodPicker() {
        val dialog = BottomListDialog(
            this, rl_root, R.string.pay_txt_link_payment_method_hint, ScreenUtil.dpToPx(40f),
            linkList, object : BottomListDialog.OnChooseListener {
                override fun onChoose(item: BottomListDialog.Choosable) {
                    bindLinkCard(item as? PayLinkMasterModel)
                }
            }
        )
        dialog.show()
    }

    private fun updateSubmitState() {
        val priceStr = pet_amount.price
        amount = 0.0
        var isSubmitEnable = false
        if (priceStr.isNotEmpty()) {
            try {
                // BigDecimal throws on text such as "12a", and the catch then leaves amount at 0.0
                // with the button disabled; "12.50" gives 12.5 and enables the button, while "0"
                // keeps it disabled.
                amount = BigDecimal(priceStr.toString()).toDouble()
                if (amount > 0) {
                    isSubmitEnable = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        tv_sub.isClickable = isSubmitEnable
        tv_sub.isEnabled = isSubmitEnable
    }

    private fun showConfirmDialog(rate: PayRateModel) {
        // The raw field text, not the parsed amount, is passed to the confirm dialog.
        val loadMoney = pet_amount.price
        LoadConfirmDialog(
            this@PayLoadUnloadActivity, rl_root, fromType,
            loadMoney, balancePart.currency!!, rate,
            object : LoadConfirmDialog.LoadConfirmListener {
                override fun onConfirm(confirmDialog: LoadConfirmDialog) {
                    confirmDialog.dismissWithAnimation()
                    // The rate is passed on, so its cpgAmount, rate and rate id go into the
                    // submission.
                    showPayDialog(rate)
                }
            }
        ).show()
    }
}

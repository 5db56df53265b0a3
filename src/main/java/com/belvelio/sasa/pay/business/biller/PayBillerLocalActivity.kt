package com.belvelio.sasa.pay.business.biller

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.bean.ImEmailVfBean
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.belvelio.sasa.pay.bean.PayServicePart
import com.belvelio.sasa.pay.view.SelectPayMethodLocalView
import java.io.Serializable

/**
 * PayBiller/PayMerchant local payment interface
 */
class PayBillerLocalActivity : PayBaseActivity<PayBillerLocalViewModel>() {

    private var logoView: CircleImageView? = null
    private var billerNameView: TextView? = null
    private var currencyView: TextView? = null
    private var accountEdit: EditText? = null
    private var amountEdit: PriceEditText? = null
    private var payMethodView: SelectPayMethodLocalView? = null
    /**
     * Set by the picker's scroll callback. If it is still null at payment time, submitPayment
     * takes the card at the picker's current position instead.
     */
    private var selectedCard: PayLinkMasterModel? = null
    private var servicePart: PayServicePart? = null
    /**
     * Read from the "toAccountType" extra and defaults to 0. Only 4 and 5 change the layout, and
     * only 5 makes the account number required in updatePayButton.
     */
    private var accountType = 0
    /**
     * These five dialog views are assigned only when emailVerification delivers code 5006 or 5007.
     * checkData reads three of them, so it must not run before that dialog has been shown, or the
     * lateinit access throws.
     */
    private lateinit var vfTextView: TextView
    private lateinit var vfNextTextView: TextView
    private lateinit var vfEmailEdit: EditText
    private lateinit var vfFirstNameEdit: EditText
    private lateinit var vfLastNameEdit: EditText
    /**
     * The payer's name and email come either from billerInfo, when all three are present, or from
     * checkData in the verify dialog. They are passed as-is to payMerchant.
     */
    private var firstName: String? = null
    private var lastName: String? = null
    private var email: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_biller_local
    }

    override fun initViews() {
        // A missing extra gives null here. bindPayServiceInfo copes through safe calls, but
        // showProcessingDialog and submitPayment dereference servicePart with !! and would throw.
        servicePart = intent.getSerializableExtra("PayServicePart") as PayServicePart?
        accountType = intent.getIntExtra("toAccountType", 0)

        // Both base title bars are hidden, so the layout's own rl_back is the only back control
        // and just finishes the activity.
        titleBar.setVisibility(View.GONE)
        payTitleBar.setVisibility(View.GONE)
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        logoView = findViewById(R.id.iv_img)
        billerNameView = findViewById(R.id.tv_biller_name)
        accountEdit = findViewById(R.id.et_account)
        amountEdit = findViewById(R.id.et_amount)
        currencyView = findViewById(R.id.tv_currency_name)
        payMethodView = findViewById(R.id.select_method_view)

        // 4: merchant, 5: biller
        if (accountType == 4) {
            // The merchant layout hides the account row. This matches updatePayButton, which
            // checks the account text only for type 5, and submitPayment then sends an empty
            // account string.
            findViewById<TextView>(R.id.tv_local_title).setText(StringUtils2.getStringRes(R.string.wallet_txt_merchant))
            findViewById<TextView>(R.id.tv_account_tip).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.ll_local_account).setVisibility(View.GONE)
            findViewById<View>(R.id.v_local_line).setVisibility(View.GONE)
        } else if (accountType == 5) {
            findViewById<TextView>(R.id.tv_local_title).setText(StringUtils2.getStringRes(R.string.wallet_txt_pay_biller))
        }

        // Listeners are attached before bindPayServiceInfo, which starts loading cards, so the
        // watcher and picker callback exist before any data arrives.
        setupListeners()
        bindPayServiceInfo()
    }

    private fun bindPayServiceInfo() {
        ImageUtils.loadImageWithDefault(logoView, servicePart?.logoUrl)
        billerNameView!!.setText(servicePart?.merchantBrand)
        // The result is delivered through viewModel.linkMasters, whose observer fills the picker
        // and re-runs updatePayButton.
        viewModel.loadCustomerCards()
    }

    private fun setupListeners() {
        // One watcher serves both inputs, so any edit to either field re-runs the full validation
        // in updatePayButton.
        val watcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updatePayButton()
            }
        }
        accountEdit!!.addTextChangedListener(watcher)
        amountEdit!!.addTextChangedListener(watcher)

        payMethodView!!.scrollCallBack = object : SelectPayMethodLocalView.ScrollCallback {
            override fun onCardSelected(bindCard: PayLinkMasterModel) {
                selectedCard = bindCard
            }
        }

        // Tapping pay does not pay yet. It calls loadBuyBundleInfo, whose result arrives at
        // billerInfo. Complete details lead to showProcessingDialog, then OK to submitPayment;
        // missing details lead to checkEmail and the verify dialog.
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewModel.loadBuyBundleInfo()
            }
        })
    }

    private fun submitPayment() {
        // An out-of-range position or an empty card list throws here; the error is dropped and the
        // null check below tells the user and cancels the payment.
        try {
            if (selectedCard == null) {
                selectedCard = payMethodView!!.walletCards.get(payMethodView!!.position)
            }
        } catch (e: Exception) {
        }
        if (selectedCard == null) {
            ToastUtil.showCustomToastText(StringUtils2.getStringRes(R.string.pay_text_incomplete_prompt))
            return
        }
        // The amount is the parsed priceText, and the card id and currency come from the chosen
        // card; both use !!, so a card lacking either throws. accountType is sent as text, for
        // example 5 becomes "5", and the appending of "" changes nothing.
        viewModel.payMerchant(this, amountEdit!!.priceText, selectedCard!!.cardId!!, accountEdit!!.text.toString(), selectedCard!!.defaultCurrency!!, servicePart!!.openId.toString(), accountType.toString() + "", firstName, lastName, email)
    }

    private fun showProcessingDialog() {
        // The confirmation shows servicePart's default currency and the raw amount text, not
        // priceText. Only the OK button goes on to submitPayment; cancel just closes the dialog.
        ConfirmDialog(this).setIconRes(R.drawable.common_icon_dialog_process).setPayTip(StringUtils2.getStringRes(R.string.wallet_tip_processing)).setCurrencyName(servicePart!!.defaultCurrency).setCurrencyColor(getResources().getColor(R.color.color_main_deep)).setPayMoney(amountEdit!!.text.toString()).setContent(StringUtils2.getStringRes(R.string.wallet_tip_ussd_pin)).setOkText(StringUtils2.getStringRes(R.string.common_ctrl_confirm)).setCancelText(StringUtils2.getStringRes(R.string.common_ctrl_cancel)).setListener(object : ConfirmDialog.ConfirmListener {
            override fun onOkClick(dialog: ConfirmDialog) {
                dialog.dismiss()
                submitPayment()
            }

            override fun onCancelClick(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        }).buildDialog().show()
    }

    /**
     * The checks run in order and the first failure disables tv_pay and returns. For example, type
     * 4 with amount "12.5" and at least one wallet card is enabled, while type 5 with an empty
     * account is disabled at once, whatever the amount.
     */
    private fun updatePayButton() {
        val accountNum = accountEdit!!.text.toString()
        if (accountType == 5 && TextUtils.isEmpty(accountNum)) {
            findViewById<TextView>(R.id.tv_pay).setEnabled(false)
            return
        }
        if (TextUtils.isEmpty(amountEdit!!.priceText)) {
            findViewById<TextView>(R.id.tv_pay).setEnabled(false)
            return
        }
        try {
            // Zero and negative amounts are rejected. Text that does not parse as
            // a number disables the button through the catch.
            if (amountEdit!!.priceText.toDouble() <= 0) {
                findViewById<TextView>(R.id.tv_pay).setEnabled(false)
                return
            }
        } catch (e: Exception) {
            findViewById<TextView>(R.id.tv_pay).setEnabled(false)
            return
        }
        // walletCards is filled only by the linkMasters observer through setData, so the button
        // stays disabled while the picker holds no cards.
        if (payMethodView!!.walletCards.isEmpty()) {
            findViewById<TextView>(R.id.tv_pay).setEnabled(false)
            return
        }
        findViewById<TextView>(R.id.tv_pay).setEnabled(true)
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.linkMasters.observe(this, object : Observer<List<PayLinkMasterModel?>?> {
            override fun onChanged(models: List<PayLinkMasterModel?>?) {
                // Only models with a payer mode id count as wallet cards. If all are filtered out,
                // the picker gets an empty list and updatePayButton disables the button.
                val walletCards: MutableList<PayLinkMasterModel> = ArrayList<PayLinkMasterModel>()
                if (models != null && !models.isEmpty()) {
                    for (model in models) {
                        // A null entry in the list throws at the !!. Entries without a payer mode
                        // id are skipped.
                        if (model!!.payerModeId != null) {
                            walletCards.add(model)
                        }
                    }
                    payMethodView!!.showCurrencyName = true
                    payMethodView!!.setData(walletCards)
                    updatePayButton()
                } else {
                    // A null or empty result disables pay without calling setData, so the picker
                    // keeps whatever cards it already showed.
                    findViewById<TextView>(R.id.tv_pay).setEnabled(false)
                }
            }
        })

        viewModel.billerInfo.observe(this, object : Observer<PayBillerLocalBean?> {
            override fun onChanged(bean: PayBillerLocalBean?) {
                // If the bean is null or any one of email, first name or last name is empty, the
                // payment is paused and checkEmail starts verification. Otherwise the three values
                // are stored for payMerchant.
                if (bean == null || !StringUtils2.isNotEmptyText(bean.email) || !StringUtils2.isNotEmptyText(bean.firstName) || !StringUtils2.isNotEmptyText(bean.lastName)) {
                    viewModel.checkEmail()
                } else {
                    firstName = bean.firstName
                    lastName = bean.lastName
                    email = bean.email
                    showProcessingDialog()
                }
            }
        })

        viewModel.emailVerification.observe(this, object : Observer<ImEmailVfBean?> {
            override fun onChanged(bean: ImEmailVfBean?) {
                // Code 1025 only shows the server message, codes 5006 and 5007 open the verify
                // dialog, and any other code is ignored. A null bean throws at the !!.
                when (bean!!.getCode()) {
                    1025 -> ToastUtil.showCustomToastText(bean.getMsg().toString())
                    5006, 5007 -> {
                        // The views are looked up on the shared BottomDialogBuilder.dialog
                        // straight after showDialog. This relies on that field pointing to the
                        // dialog just shown; the casts throw if a view is absent.
                        BottomDialogBuilder(this@PayBillerLocalActivity).setGravity(Gravity.CENTER).setTheme(R.style.ConfirmDialogStyle).setLayoutRes(R.layout.dialog_pay_verify_email).showDialog()
                        vfTextView = BottomDialogBuilder.dialog?.findViewById<TextView>(R.id.tv_vf) as TextView
                        vfNextTextView = BottomDialogBuilder.dialog?.findViewById<TextView>(R.id.tv_vf_next) as TextView
                        vfFirstNameEdit = BottomDialogBuilder.dialog?.findViewById<EditText>(R.id.et_vf_first_name) as EditText
                        vfLastNameEdit = BottomDialogBuilder.dialog!!.getWindow()?.findViewById<EditText>(R.id.et_vf_last_name) as EditText
                        vfEmailEdit = BottomDialogBuilder.dialog!!.getWindow()?.findViewById<EditText>(R.id.et_vf_email) as EditText
                        // For 5007 the email is filled in from the bean and locked, and only
                        // tv_vf_next is enabled. For 5006 only tv_vf is enabled, so a mail has to
                        // be sent first.
                        if (bean.getCode() == 5007) {
                            vfEmailEdit.setText(bean.email.toString())
                            vfEmailEdit.setEnabled(false)
                            vfTextView.setEnabled(false)
                            vfNextTextView.setEnabled(true)
                            vfTextView.setBackground(getResources().getDrawable(R.drawable.bg_et_shape_uncheck))
                            vfNextTextView.setBackground(getResources().getDrawable(R.drawable.bg_et_shape_select))
                        } else {
                            vfTextView.setEnabled(true)
                            vfNextTextView.setEnabled(false)
                            vfTextView.setBackground(getResources().getDrawable(R.drawable.bg_et_shape_select))
                            vfNextTextView.setBackground(getResources().getDrawable(R.drawable.bg_et_shape_uncheck))
                        }
                    }
                }
            }
        })

        // Any emission shows the success toast and dismisses the shared dialog; the Int value
        // itself is not used.
        viewModel.getSizeLiveData().observe(this, object : Observer<Int?> {
            override fun onChanged(value: Int?) {
                ToastUtil.showCustomToastText(StringUtils2.getStringRes(R.string.pay_text_link_successfully))
                BottomDialogBuilder.dialog!!.dismiss()
            }
        })
    }

    /**
     * Dispatches by view id: tv_vf sends a verification mail and tv_vf_next submits the entered
     * details. Any other id does nothing. Both first refresh the fields through checkData.
     */
    fun vfEmailClick(v: View?) {
        if (v?.getId() == R.id.tv_vf) {
            if (checkData()) {
                viewModel.sendVerificationMail(email)
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getStringRes(R.string.pay_text_incomplete_prompt))
            }
        } else if (v?.getId() == R.id.tv_vf_next) {
            if (checkData()) {
                viewModel.addBundleInfo(firstName, lastName, email)
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getStringRes(R.string.pay_text_incomplete_prompt))
            }
        }
    }

    /**
     * The fields are overwritten even when the check fails, so a partly filled form leaves partial
     * values in firstName, lastName and email until the next call.
     */
    private fun checkData(): Boolean {
        firstName = vfFirstNameEdit.text.toString()
        lastName = vfLastNameEdit.text.toString()
        email = vfEmailEdit.text.toString()
        return StringUtils2.isNotEmptyText(firstName) && StringUtils2.isNotEmptyText(lastName) && StringUtils2.isNotEmptyText(email)
    }

    companion object {
        /**
         * Packs the service part and type under the same keys initViews reads. The part is passed
         * as Serializable, and a type other than 4 or 5 keeps the default layout title.
         */
        fun start(act: Context, part: PayServicePart, type: Int) {
            act.startActivity(Intent(act, PayBillerLocalActivity::class.java).putExtra("PayServicePart", part as Serializable).putExtra("toAccountType", type))
        }
    }
}

/*
 * Runs the screen for paying a biller: it takes the biller's service, or only an openId and loads
 * the receiver from it, then collects an account number and an amount, picks a wallet balance to
 * pay from and submits the transfer through the view model. Edits to either field re-check the
 * form to enable the pay button. Leaving the account field, or hiding the keyboard while in the
 * amount field, looks up the biller. LiveData observers drive the rest: balances and biller
 * currencies together choose the default balance, a returned rate opens the exchange confirmation,
 * and a status code picks the outcome dialog. Paying always passes through a confirm dialog and
 * then PayVerifyDialog, which calls transfer with either a fingerprint token or a password key.
 */
package com.belvelio.sasa.pay.business.biller

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.user.WalletSP
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.KeyboardVisibilityHelper
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TokenSignUtil
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel.PayBalancePart
import com.belvelio.sasa.pay.bean.PayBillerInfoModel
import com.belvelio.sasa.pay.bean.PayServicePart
import com.belvelio.sasa.pay.business.balance.BalanceActivity
import com.belvelio.sasa.pay.dialog.BillerExchangeDialog
import com.belvelio.sasa.pay.dialog.PayLoadUnloadDialog
import com.belvelio.sasa.pay.dialog.PayVerifyDialog
import com.belvelio.sasa.wallet.business.web.WalletWebActivity
import com.belvelio.sasa.wallet.view.WalletBillerLoadingView
import java.io.Serializable

class PayBillerActivity : PayBaseActivity<PayBillerViewModel>() {
    /**
     * Read from the "service" extra. When present, its currencies seed billerCurrencies and its
     * openId replaces the one from the intent.
     */
    private var service: PayServicePart? = null
    /**
     * Last amount parsed from the amount field by isFormValid or the currency picker. The dialogs
     * read it, and showPaymentDialog multiplies it by the rate; a failed parse leaves the earlier
     * value in place.
     */
    private var amount: Float = 0f
    /**
     * Latest biller lookup result; its billerAccountName is sent with the transfer, and it is null
     * when the lookup returns nothing.
     */
    private var billerInfo: PayBillerInfoModel? = null
    /**
     * Balance the user pays from, set by selectDefaultBalance or the picker. The exchange paths
     * dereference it with !!, so they expect a balance to be chosen first.
     */
    private var selectedBalance: PayBalancePart? = null
    private var payDialog: PayVerifyDialog? = null
    /**
     * Backing map for findCachedView, keyed by view id. A null result is stored, but because get
     * then returns null it is looked up again next time.
     */
    private val viewCache8 = HashMap<Int, View?>()
    private var balances = ArrayList<PayBalancePart>()
    private var accountNo: String = ""
    /**
     * Currency codes the biller accepts. Index 0 is the one matched against balances, used in rate
     * queries and shown in the exchange dialog.
     */
    private var billerCurrencies = ArrayList<String>()
    /**
     * Biller id passed to transfer; taken from the intent and overwritten by service.openId when a
     * service is given.
     */
    private var openId: String? = ""

    companion object {
        fun start(act: Context, payServicePart: PayServicePart) {
            // Passes only the service, so the openId comes from the service; initViews reads the
            // same "service" key.
            act.startActivity(Intent(act, PayBillerActivity::class.java).putExtra("service", payServicePart as Serializable))
        }
    }

    /**
     * One watcher shared by the account and amount fields, so an edit to either re-checks the
     * form.
     */
    private val textWatcher: InputWatcher = InputWatcher()

    inner class InputWatcher : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            // isFormValid also stores accountNo and amount, so these fields follow the inputs on
            // every keystroke.
            setPayEnabled(isFormValid())
        }

        override fun afterTextChanged(editable: Editable?) {
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_biller
    }

    override fun initViews() {
        service = intent.getSerializableExtra("service") as? PayServicePart
        openId = intent.getStringExtra("openId")
        // Either extra is enough to continue; with neither the screen closes before any view is
        // wired.
        if (service == null && TextUtils.isEmpty(openId)) {
            finish()
            return
        }
        setTitle2(StringUtils2.getString(R.string.wallet_txt_pay_biller))
        (findCachedView(R.id.tv_currency) as TextView).setOnClickListener {
            showCurrencyPicker()
        }
        (findCachedView(R.id.tv_account_no) as EditText).addTextChangedListener(textWatcher)
        (findCachedView(R.id.et_amount) as PriceEditText).addTextChangedListener(textWatcher)
        (findCachedView(R.id.tv_pay) as TextView).setOnClickListener {
            // Currencies are not known until the service or the receiver has loaded, so until then
            // pay does nothing.
            if (billerCurrencies.size == 0) {
                return@setOnClickListener
            }

            // With several biller currencies, payment goes ahead at rate "1" without exchange.
            // With one, it does so only if that currency is the one displayed; otherwise the user
            // is asked to exchange.
            if (billerCurrencies.size > 1) {
                showTransferConfirm("1")
            } else {
                if (billerCurrencies[0] == (findCachedView(R.id.tv_currency) as TextView).text.toString()) {
                    showTransferConfirm("1")
                } else {
                    confirmExchange(selectedBalance!!)
                }

            }
        }
        (findCachedView(R.id.tv_account_no) as EditText).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                // Looking the biller up on focus loss fills in the account holder name before
                // payment.
                queryBillerInfo()
            }
        }
        KeyboardVisibilityHelper.attach(this, object : KeyboardVisibilityHelper.KeyboardListener {
            override fun onKeyboardShown(i: Int) {

            }

            override fun onKeyboardHidden(i: Int) {
                // Covers the case where the user types the amount and dismisses the keyboard
                // without moving focus out of the account field.
                if (currentFocus?.id == R.id.et_amount) {
                    queryBillerInfo()
                }
            }
        })

        // The result arrives in the balance observer, which closes the screen unless the status is
        // 1.
        viewModel.refreshBalance()

        // With a service, the header and currencies are available at once; without one,
        // loadReceiver fetches them by openId and the answer lands in recentTransfer.
        service?.let {
            this.openId = it.openId
            bindHeader(it.logoUrl, it.merchantBrand, it.businessDescription)

            if (it.currencys == null) {
                finish()
                return
            }
            billerCurrencies.addAll(it.currencys!!)
        } ?: kotlin.run {
            viewModel.loadReceiver(1, openId, null, null)
        }
    }

    private fun bindHeader(logoUrl: String?, merchantBrand: String?, desc: String?) {
        ImageUtils.loadImageWithDefault(findCachedView(R.id.iv_img) as ImageView, logoUrl)
        (findCachedView(R.id.tv_biller_name) as TextView).text = merchantBrand
        (findCachedView(R.id.tv_title_desc) as TextView).text = desc
    }

    /**
     * Returns true only for a non-empty account and an amount that parses to a positive float,
     * e.g. "12.50" gives 12.5 and true, while "0", "" or "abc" gives false. Parse errors are
     * caught and count as invalid.
     */
    private fun isFormValid(): Boolean {
        accountNo = (findCachedView(R.id.tv_account_no) as EditText).text.toString()
        if (TextUtils.isEmpty(accountNo)) {
            return false
        }

        if (!TextUtils.isEmpty((findCachedView(R.id.tv_account_no) as EditText).text.toString())) {
            try {
                var priceText = (findCachedView(R.id.et_amount) as PriceEditText).getPriceText()
                this@PayBillerActivity.amount = priceText.toFloat()
                if (amount > 0) {

                    return true
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }

    private fun setPayEnabled(enabled: Boolean) {
        (findCachedView(R.id.tv_pay) as TextView).isClickable = enabled
        (findCachedView(R.id.tv_pay) as TextView).isEnabled = enabled
    }

    override fun observeViewModel() {
        super.observeViewModel()

        viewModel.recentTransfer.observe(this, Observer {

            // Receiver data without currencies closes the screen; otherwise billerCurrencies is
            // replaced by each entry's code, and each code is dereferenced with !!.
            if (it?.currencies == null || it.currencies!!.size <= 0) {
                finish()

                return@Observer
            }

            this@PayBillerActivity.billerCurrencies.clear()
            for (currency in it.currencies!!) {
                this@PayBillerActivity.billerCurrencies.add(currency.currency!!)
            }
            // Balances may arrive before or after the currencies; selectDefaultBalance is called
            // from both observers and returns early until both are filled.
            selectDefaultBalance()
        })
        viewModel.balance.observe(this, Observer {
            // Anything but status 1 is treated as an unlinked wallet: a toast is shown and the
            // screen closes.
            if (it == null || it.status != 1) {
                ToastUtil.show(R.string.pay_tip_link_first_please)
                finish()
            } else {
                // A null or empty balance list keeps the previous balances rather than clearing
                // them.
                if (it.balances?.size ?: 0 <= 0) {
                    return@Observer
                }

                balances.clear()
                balances.addAll(it.balances!!)
                selectDefaultBalance()
            }

        })
        viewModel.billerInfo.observe(this, Observer {
            this.billerInfo = it
            // Without a biller the loading view is given an empty name.
            if (it == null) {
                (findCachedView(R.id.load_info) as WalletBillerLoadingView).setValue("")
            } else {
                (findCachedView(R.id.load_info) as WalletBillerLoadingView).setValue(it?.billerAccountName)
            }

        })

        viewModel.currentRate.observe(this, Observer {
            // An empty rate string is ignored. Otherwise the pending currency choice is displayed
            // and the exchange dialog opens, e.g. "2" gives rate 2.0f.
            if (!TextUtils.isEmpty(it)) {
                showSelectedCurrency(selectedBalance!!)
                showPayConfirm(it?.toFloat()!!)
            }
        })

        viewModel.sizeLiveData.observe(this, Observer {
            // Status 1 means the transfer succeeded: a toast is shown and the app returns to the
            // main wallet.
            if (it != null && it == 1) {
                ToastUtil.showIconToast(this@PayBillerActivity, R.string.wallet_tip_pay_successful, R.drawable.common_icon_complete_white)
                RouteNavigator.toMainWallet()
            }
        })

        viewModel.getPositionLiveData().observe(this, Observer {
            // 0 closes the verify dialog, 1 offers to load the balance, 2 offers a KYC upgrade, 3
            // explains the recipient currency; other values are ignored.
            when (it) {
                0 -> {
                    payDialog?.dismissWithAnimation()
                }
                1 -> {
                    showBalanceNotEnough()
                }
                2 -> {
                    showKycUpgrade()
                }
                3 -> {
                    showRecipientCurrencyTip()
                }
                else -> {
                }
            }
        })
    }

    // Shows the balance matching the biller's first currency, else the first balance.
    private fun selectDefaultBalance() {
        if (balances.size == 0 || billerCurrencies.size == 0) {
            return
        }
        // Example: balances [USD, EUR] with biller currencies [EUR] gives index 1 and selects EUR;
        // with [GBP] nothing matches, index stays -1 and USD, the first balance, is selected.
        var index = -1
        var balance = balances.iterator()
        var count = 0
        for (obj in balance) {
            if (obj.currency.equals(billerCurrencies[0])) {
                index = count
                break
            }
            count++
        }

        if (index > -1) {
            selectedBalance = balances[index]
            showSelectedCurrency(balances[index])

        } else if (balances.size > 0) {
            selectedBalance = balances[0]
            showSelectedCurrency(balances[0])

        }

    }

    private fun showSelectedCurrency(part: PayBalancePart) {
        (findCachedView(R.id.tv_currency) as TextView).text = part.currency
        ImageUtils.loadImageWithDefault(findCachedView(R.id.iv_country) as ImageView, part.imgUrl)
    }

    private fun showCurrencyPicker() {
        BottomListDialog(this@PayBillerActivity, findCachedView(R.id.ll_root) as RelativeLayout, R.string.pay_txt_select_currency, 0, this@PayBillerActivity.balances,
                object : BottomListDialog.OnChooseListener {
                    override fun onChoose(b: BottomListDialog.Choosable?) {
                        selectedBalance = b as PayBalancePart

                        // The amount is re-read only when the account is filled; a parse failure
                        // keeps the earlier amount.
                        if (!TextUtils.isEmpty((findCachedView(R.id.tv_account_no) as EditText).text.toString())) {
                            try {
                                var priceText = (findCachedView(R.id.et_amount) as PriceEditText).getPriceText()
                                this@PayBillerActivity.amount = priceText.toFloat()

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        // With no amount, or when the chosen balance already uses the biller
                        // currency, the choice is shown at once. Otherwise the display changes
                        // only after the rate arrives, e.g. a biller in EUR with USD picked and
                        // amount 10 asks to exchange.
                        if (amount <= 0 || selectedBalance?.currency == billerCurrencies[0]) {
                            showSelectedCurrency(selectedBalance!!)

                            return
                        }
                        confirmExchange(selectedBalance!!)
                    }
                }).show()
    }

    private fun showPayConfirm(b: Float) {
        // Shows the amount in the biller currency, the paying currency and rate b; confirming
        // hands the same rate on to the payment dialog.
        BillerExchangeDialog(this, findCachedView(R.id.ll_root) as RelativeLayout,
                this.amount,
                billerCurrencies[0],
                this.selectedBalance?.currency!!,
                b, object : BillerExchangeDialog.ExchangeConfirmListener {
            override fun onConfirm(payConfirmDialog: BillerExchangeDialog) {
                payConfirmDialog.dismissWithAnimation()
                showPaymentDialog(b)
            }
        }).show()
    }

    private fun showTransferConfirm(b: String) {
        // Type 3 with the amount, displayed currency and rate string b; confirming parses b as the
        // rate, which is 1 for the direct payment calls.
        var model = PayLoadUnloadDialog.TransferInfo(
                3,
                amount.toString(),
                (findCachedView(R.id.tv_currency) as TextView).text.toString(),
                b, "")
        PayLoadUnloadDialog(this, findCachedView(R.id.ll_root) as RelativeLayout, model,
                object : PayLoadUnloadDialog.PayLoadConfirmListener {
                    override fun onConfirm(dialog: PayLoadUnloadDialog) {
                        dialog.dismissWithAnimation()
                        showPaymentDialog(b.toFloat())
                    }

                }).show()
    }

    private fun showPaymentDialog(f: Float) {
        var currency = ""
        // This local shadows the field of the same name; this.amount below still refers to the
        // parsed field.
        var amount = ""
        var rate = ""
        // Example: amount 10 with biller currency EUR and USD displayed at rate 2 gives total
        // 20.0, amount "10.0", currency "EUR", rate "2.0". With no conversion, total is the raw
        // amount and the three strings stay empty.
        var total = this.amount
        // A single biller currency that differs from the paying currency needs the converted total.
        if (billerCurrencies.size == 1 && billerCurrencies[0] != (findCachedView(R.id.tv_currency) as TextView).text.toString()) {
            currency = billerCurrencies[0] ?: ""
            amount = this.amount.toString()
            rate = f.toString()
            total = this.amount * f
        }
        this.payDialog = PayVerifyDialog(this@PayBillerActivity, findCachedView(R.id.ll_root) as RelativeLayout, object : PayVerifyDialog.PayVerifyListener {

            override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                // Fingerprint path: sends the stored finger token and a null password key.
                viewModel.transfer(total.toString(), (findCachedView(R.id.tv_currency) as TextView).text.toString(), openId!!,
                        null, WalletSP.getInstance().getFingerToken(),
                        accountNo, billerInfo?.billerAccountName, amount, currency, rate)
            }

            override fun onPasswordEntered(payDialog: PayVerifyDialog, key: String) {
                // Password path: sends the entered key and a null finger token.
                viewModel.transfer(total?.toString()!!, (findCachedView(R.id.tv_currency) as TextView).text.toString(), openId!!, key, null,
                        accountNo, billerInfo?.billerAccountName, amount, currency, rate)
            }
        })
        // Kept in payDialog so that position code 0 can dismiss it later.
        payDialog!!.show()
    }

    private fun queryBillerInfo() {
        (findCachedView(R.id.tv_account_no) as EditText).text.toString().let {
            // An empty account number skips the lookup, and the loading indicator is not started;
            // billerInfo's observer sets the name.
            if (!TextUtils.isEmpty(it)) {
                (findCachedView(R.id.load_info) as WalletBillerLoadingView).startLoading()
                viewModel.checkBiller(it)
            }
        }

    }


    fun findCachedView(i: Int): View? {
        // Looks each id up with findViewById at most once while the result is non-null, then
        // returns the cached view.
        var view = viewCache8.get(i);
        if (view == null) {
            view = findViewById<View>(i);

            viewCache8.put(i, view);
        }

        return view;
    }

    private fun confirmExchange(b: PayBalancePart) {
        showConfirmDialog(R.string.common_label_notification, R.string.pay_tip_should_exchange, R.string.common_ctrl_confirm, R.string.common_ctrl_cancel,
                object : ConfirmDialog.ConfirmListener {
                    override fun onOkClick(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                        // Requests the rate from the biller's first currency to the chosen
                        // balance's currency; the answer arrives in currentRate, which opens
                        // showPayConfirm. Cancel leaves the displayed currency unchanged.
                        viewModel.queryRate(billerCurrencies[0], b.currency!!)
                    }
                    override fun onCancelClick(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                    }

                })
    }

    private fun showBalanceNotEnough() {
        showConfirmDialog(R.string.common_label_notification, R.string.pay_tip_balance_not_enough, R.string.pay_ctrl_load_my_balance, R.string.common_ctrl_cancel,
                object : ConfirmDialog.ConfirmListener {
                    override fun onOkClick(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                        // The OK button leads to BalanceActivity so the user can add funds.
                        launchActivity(BalanceActivity::class.java)
                    }
                    override fun onCancelClick(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                    }

                })
    }

    private fun showKycUpgrade() {
        showConfirmDialog(R.string.common_label_notification, R.string.pay_tip_should_go_kyc, R.string.common_ctrl_upgrade, R.string.common_ctrl_cancel,
                object : ConfirmDialog.ConfirmListener {
                    override fun onOkClick(dialog: ConfirmDialog?) {
                        // The page URL is AppConfig.qrCodeUrl followed by an H5 token that
                        // TokenSignUtil builds from the stored token.
                        WalletWebActivity.start(this@PayBillerActivity, WebParamsBuilder.getInstance()
                                .setTitle(StringUtils2.getString(R.string.pay_txt_manage_personal_details))
                                .setLoadUrl(AppConfig.qrCodeUrl + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getToken())))
                        dialog?.dismiss()
                    }
                    override fun onCancelClick(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                    }

                })
    }

    private fun showRecipientCurrencyTip() {
        // Only an OK button is set, and DismissDialogListener closes the dialog.
        ConfirmDialog(this@PayBillerActivity).setTitle(StringUtils2.getString(R.string.common_label_notification)).setContent(StringUtils2.getString(R.string.pay_tip_recipient_currency)).setOkText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setListener(DismissDialogListener()).buildDialog().show()
    }

    /**
     * Resolves the four string resources and shows a two-button confirm dialog wired to the given
     * listener.
     */
    private fun showConfirmDialog(title: Int, content: Int, okText: Int, cancelText: Int, listener: ConfirmDialog.ConfirmListener) {
        ConfirmDialog(this@PayBillerActivity).setTitle(StringUtils2.getString(title)).setContent(StringUtils2.getString(content))
                .setOkText(StringUtils2.getString(okText))
                .setCancelText(StringUtils2.getString(cancelText))
                .setListener(listener).buildDialog().show()
    }

    /**
     * Closes the dialog on either button and does nothing else. Being a nested class rather than
     * an inner one, it holds no reference to the activity.
     */
    class DismissDialogListener : ConfirmDialog.ConfirmListener {
        override fun onOkClick(dialog: ConfirmDialog?) {
            dialog?.dismiss()
        }

        override fun onCancelClick(dialog: ConfirmDialog?) {
            dialog?.dismiss()
        }

    }

}

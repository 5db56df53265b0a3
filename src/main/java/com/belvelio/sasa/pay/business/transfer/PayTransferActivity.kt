/*
 * Runs a money transfer screen for a person or a merchant. It reads the recipient and mode from
 * the intent, asks the view model for the recipient and the user's balances, and lets the user
 * type an amount and pick a balance currency. Pressing transfer opens a PayLoadUnloadDialog. For a
 * merchant in another currency, it first runs a rate query and an exchange dialog. A verify dialog
 * then calls viewModel.transfer with either a stored token or an entered key. LiveData observers
 * fill the screen, show shortage, KYC or currency notices, and after a transfer result they
 * rewrite the stored chat message and close the screen.
 */
package com.belvelio.sasa.pay.business.transfer

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.bean.ChatTransferResult
import com.belvelio.sasa.common.bean.Friend
import com.belvelio.sasa.common.bean.MyMessageJson
import com.belvelio.sasa.common.db.dao.MessageDao
import com.belvelio.sasa.common.db.model.IChat
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.nio.ChatMessageFactory
import com.belvelio.sasa.common.nio.MyMessageJsonCodec
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator
import com.belvelio.sasa.common.nio.idgen.UserIdGenerator
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.user.WalletSp
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.TimeUtil
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.util.TokenSignUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayRecentTransferModel
import com.belvelio.sasa.pay.dialog.BillerExchangeDialog
import com.belvelio.sasa.pay.dialog.PayLoadUnloadDialog
import com.belvelio.sasa.pay.dialog.PayVerifyDialog
import com.belvelio.sasa.wallet.business.web.WalletWebActivity
import kotlinx.android.synthetic.main.activity_pay_transfer.*
import org.litepal.crud.callback.SaveCallback
import java.math.BigDecimal
import java.text.DecimalFormat

class PayTransferActivity : PayBaseActivity<PayTransferViewModel>() {
    /**
     * Besides the two commented values, 2 is also handled: it sends notifyPaying at start and maps
     * to the same transfer type as 0.
     */
    private var type = 0 //0:默认,1:商家支付
    /**
     * Controls display and exchange: above 0 the real name is appended, 2 shows the raw mobile,
     * and 3 makes the transfer carry needExchange = 1.
     */
    private var status = 0
    private var friend: Friend? = null
    private var mobile: String? = null
    private var openId: String? = null
    /**
     * The text watcher keeps this in step with the input, and it is 0.0 whenever the field is
     * empty or not a number. The dialogs read it to format the amount and compute totals.
     */
    private var amount: Double = 0.0
    private var recentTransfer: PayRecentTransferModel? = null
    /**
     * Set only in mode 2, to the millisecond timestamp sent to notifyPaying and later to transfer;
     * otherwise it stays null.
     */
    private var sendTime: String? = null
    private var countryCode: String? = null

    /**
     * Holds the balance the user pays from in merchant mode. It is set by selectDefaultBalance or
     * by the merchant branch of the currency picker, and read when an exchange is needed.
     */
    private var selectedBalance: PayBalanceModel.PayBalancePart? = null

    /**
     * Built on the first picker open and reused afterwards.
     */
    private var currencyDialog: BottomListDialog? = null

    /**
     * Kept so that a positionLiveData value of 0 can close the dialog that started the transfer.
     */
    private var verifyDialog: PayVerifyDialog? = null

    /**
     * Balances from the last successful loadBalance, cleared and refilled each time; they are also
     * the picker's items.
     */
    private val balances = ArrayList<PayBalanceModel.PayBalancePart>()

    /**
     * Currencies the merchant accepts, filled from the recipient response in merchant mode; only
     * index 0 is ever matched or exchanged into.
     */
    private val merchantCurrencies = ArrayList<String>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_transfer
    }

    override fun initViews() {
        // A friend extra overrides the mobile extra, and its mobile code fills countryCode only
        // when no countryCode extra was given.
        mobile = intent.getStringExtra("mobile")
        countryCode = intent.getStringExtra("countryCode")
        friend = intent.getSerializableExtra("friend") as? Friend
        if (friend != null) {
            mobile = friend!!.mobile
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = friend!!.mobileCode
            }
        }
        openId = intent.getStringExtra("openId")
        // Both type and status default to 0 when the extras are absent, as with the start helper
        // below.
        type = intent.getIntExtra("type", 0)
        status = intent.getIntExtra("status", 0)
        if (type == 1) {
            setTitle2(StringUtils2.resString(R.string.pay_to_merchant_title))
        } else {
            setTitle2(StringUtils2.resString(R.string.pay_transfer_title))
        }
        // The receiver lookup uses kind 1 for merchant mode and 0 for both other modes; the
        // friend's userId goes along only when a friend was passed.
        viewModel.fetchReceiver(if (type == 1) 1 else 0, openId, mobile, countryCode, friend?.userId)
        if (type == 2) {
            sendTime = System.currentTimeMillis().toString()
            // openId is force-unwrapped, so mode 2 requires the openId extra.
            viewModel.notifyPaying(openId!!, sendTime!!)
        }
        // Both loads are requested here and their observers may run in either order, which is why
        // both observers call selectDefaultBalance in merchant mode.
        viewModel.loadBalance()
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Only text that parses as a BigDecimal enables the button. For example, "12.5"
                // sets amount to 12.5, while "" or "." reset amount to 0.0 and disable the button.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().toBigDecimalOrNull() != null) {
                    amount = BigDecimal(charSequence.toString()).toDouble()
                    tv_transfer.isEnabled = true
                    tv_transfer.isClickable = true
                } else {
                    amount = 0.0
                    tv_transfer.isEnabled = false
                    tv_transfer.isClickable = false
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        tv_transfer.setOnClickListener {
            // In merchant mode, if there is exactly one accepted currency and it differs from the
            // shown one, the exchange confirm replaces payment. If selectedBalance is null in that
            // case, nothing happens.
            if (type == 1) {
                if (merchantCurrencies.size == 1) {
                    val merchantCurrency = merchantCurrencies[0]
                    if (merchantCurrency != tv_currency.text.toString()) {
                        selectedBalance?.let { showExchangeConfirm(it) }
                        return@setOnClickListener
                    }
                }
                // Every other case opens the summary with a zero rule, for example "0 USD".
                showLoadUnloadDialog("0 " + tv_currency.text.toString())
            } else {
                showLoadUnloadDialog("0 " + tv_currency.text.toString())
            }
        }
        tv_currency.setOnClickListener {
            showCurrencyPicker()
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.recentTransfer.observe(this@PayTransferActivity, Observer {
            // A missing recipient or empty mobile closes the screen, and so does a merchant with
            // no currencies.
            if (it != null && !TextUtils.isEmpty(it.mobile)) {
                recentTransfer = it
                if (type == 1) {
                    if (it.currencies != null && it.currencies!!.size > 0) {
                        merchantCurrencies.clear()
                        for (index in it.currencies!!.indices) {
                            merchantCurrencies.add(it.currencies!![index].currency!!)
                        }
                        // Covers the case where the balances arrived before the recipient did.
                        selectDefaultBalance(balances)
                    } else {
                        finish()
                    }
                }
                // Shown for every mode once the recipient is accepted.
                showRecentUser()
            } else {
                finish()
            }
        })
        viewModel.balance.observe(this@PayTransferActivity, Observer<PayBalanceModel> {
            // Only status 1 replaces the balances. Any other status just toasts and leaves the
            // earlier list in place; an empty list is ignored too.
            if (it!!.status == 1) {
                if (it.balances != null && it.balances!!.size > 0) {
                    balances.clear()
                    balances.addAll(it.balances!!)
                    // A merchant's currency is preferred once it is known. Otherwise the first
                    // balance is shown, but selectedBalance is not changed.
                    if (type == 1 && merchantCurrencies.size > 0) {
                        selectDefaultBalance(it.balances)
                    } else {
                        showCurrency(it.balances!![0])
                    }
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.pay_tip_link_first_please)
            }
        })
        // A rate rule reopens the summary dialog with its value and currency, for example "0.5
        // USD".
        viewModel.rateRule.observe(this@PayTransferActivity, Observer {
            showLoadUnloadDialog(it.rateValue + " " + it.currency)
        })
        viewModel.sizeLiveData.observe(this@PayTransferActivity, Observer {
            // Only a value of 1 reacts: a success toast, then the main wallet. Null and other
            // values are ignored.
            if (it != null && it == 1) {
                ToastUtil.showIconToast(this@PayTransferActivity, R.string.chat_tip_no_transfer_member_sus, R.drawable.common_icon_complete_white)
                RouteNavigator.toMainWallet()
            }
        })
        viewModel.currentRate.observe(this@PayTransferActivity, Observer {
            // A non-empty rate first shows the selected balance, then opens the exchange dialog.
            // The string must parse as a float and selectedBalance must be set.
            if (!TextUtils.isEmpty(it)) {
                showCurrency(selectedBalance!!)
                showExchangeDialog(it!!.toFloat())
            }
        })
        viewModel.positionLiveData.observe(this@PayTransferActivity, Observer {
            // Codes: 0 closes the verify dialog, 1 shows the shortage notice, 2 the KYC prompt and
            // 3 the recipient currency notice; other values do nothing.
            if (it == 0) {
                verifyDialog?.dismissWithAnimation()
            } else if (it == 1) {
                showBalanceShortage()
            } else if (it == 2) {
                showKycDialog()
            } else if (it == 3) {
                showRecipientCurrencyDialog()
            }
        })
        viewModel.transferResult.observe(this@PayTransferActivity, Observer {
            // Copies the result's currency, money, state, URL, method and order id into a
            // transfer-type message JSON.
            val myMessageJson = MyMessageJson(StringUtils2.resString(R.string.common_txt_msg_type_transfer))
            myMessageJson.setCurrencyType(it.currencyType.toInt())
            myMessageJson.currencyName = it.currencyName
            myMessageJson.currencyColor = it.currencyColor
            myMessageJson.money = it.money
            myMessageJson.payState = it.payState.toInt()
            myMessageJson.detailUrl = it.detailUrl
            myMessageJson.payMethod = it.payMethod
            myMessageJson.payOrderId = it.payOrderId
            val json = MyMessageJsonCodec.toJson2(myMessageJson)
            // Overwrites the stored chat message with the result's clientMsgId, then closes the
            // screen.
            MessageDao.getInstance().updateTransferMessage(it.clientMsgId, json)
            finish()
        })
    }

    /**
     * Picks the balance whose currency equals the merchant's first currency, or falls back to the
     * first balance. For example, with [EUR, USD] and merchant USD it picks index 1, and with
     * merchant GBP it picks EUR. It returns early without balances or merchant currencies.
     */
    private fun selectDefaultBalance(balance: List<PayBalanceModel.PayBalancePart>?) {
        if (balance == null || merchantCurrencies.size == 0) {
            return
        }
        var index = -1
        for (position in balance.indices) {
            if (balance[position].currency == merchantCurrencies[0]) {
                index = position
                break
            }
        }
        if (index > -1) {
            selectedBalance = balance[index]
            showCurrency(balance[index])
        } else {
            if (balance.isNotEmpty()) {
                selectedBalance = balance[0]
                showCurrency(balance[0])
            }
        }
    }

    /**
     * Fills the recipient header. The account line shows the raw mobile for status 2; otherwise it
     * shows a formatted openId for merchants or a formatted mobile for people.
     */
    private fun showRecentUser() {
        if (recentTransfer == null) {
            return
        }
        ImageUtils.loadImageWithDefault(iv_friend, recentTransfer!!.avatarUrl)
        // For example, userName u1 and realName r1 with status 1 show "u1(r1)"; with status 0 or
        // an empty realName only "u1" shows.
        if (status > 0 && !TextUtils.isEmpty(recentTransfer!!.realName)) {
            tv_friend_name.text = recentTransfer!!.userName + "(" + recentTransfer!!.realName + ")"
        } else {
            tv_friend_name.text = recentTransfer!!.userName
        }
        if (status == 2) {
            tv_friend_account.text = recentTransfer!!.mobile
        } else {
            if (type == 1) {
                tv_friend_account.text = StringUtils2.formatAccount(recentTransfer!!.opendId)
            } else {
                tv_friend_account.text = StringUtils2.formatAccount(recentTransfer!!.mobile)
            }
        }
    }

    /**
     * Updates only the label and flag; selectedBalance is left as it is.
     */
    private fun showCurrency(balancePart: PayBalanceModel.PayBalancePart) {
        tv_currency.text = balancePart.currency
        ImageUtils.loadImageWithDefault(iv_country, balancePart.imgUrl)
    }

    /**
     * Synchronized on the activity, so two calls cannot both build the dialog.
     */
    @Synchronized
    private fun showCurrencyPicker() {
        // The picker does nothing until the recipient has loaded.
        if (recentTransfer == null) {
            return
        }
        if (currencyDialog == null) {
            currencyDialog = BottomListDialog(this, rl_root, R.string.pay_txt_select_currency, 0, balances,
                    object : BottomListDialog.OnChooseListener {
                        override fun onChoose(result: BottomListDialog.Choosable?) {
                            // With a single merchant currency, picking another currency while an
                            // amount is entered asks to exchange. Picking the merchant's currency,
                            // or picking with no amount, only shows it.
                            if (type == 1 && merchantCurrencies.size == 1) {
                                selectedBalance = result as PayBalanceModel.PayBalancePart
                                try {
                                    // Re-reads the field; if it does not parse, the previous
                                    // amount is kept.
                                    amount = et_amount.text.toString().toDouble()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (amount <= 0 || selectedBalance?.currency == merchantCurrencies[0]) {
                                    showCurrency(selectedBalance!!)
                                } else {
                                    showExchangeConfirm(selectedBalance!!)
                                }
                            } else {
                                // In all other modes the pick only changes the label, not
                                // selectedBalance.
                                showCurrency(result as PayBalanceModel.PayBalancePart)
                            }

                        }
                    })
        }
        // Keeps an already visible picker from being shown again.
        if (!currencyDialog!!.isShowing) {
            currencyDialog!!.show()
        }
    }

    private fun showLoadUnloadDialog(tokenRule: String) {
        // The pattern ".00" gives exactly two decimals with no forced leading zero: 12.5 becomes
        // "12.50", 0.5 becomes ".50" and 0.0 becomes ".00".
        val format = DecimalFormat(".00")
        val decimalsAmount: String = format.format(amount)
        val currency: String = tv_currency.text.toString()
        val transferInfo = PayLoadUnloadDialog.TransferInfo(3, decimalsAmount,
                currency, tokenRule, "", "", recentTransfer?.avatarUrl, recentTransfer?.userName)
        val loadUnloadDialog = PayLoadUnloadDialog(this, rl_root, transferInfo, object : PayLoadUnloadDialog.PayLoadConfirmListener {
            override fun onConfirm(dialog: PayLoadUnloadDialog) {
                dialog.dismissWithAnimation()
                // The zero rate is passed through unchanged; showVerifyDialog multiplies by it
                // only for a single-currency merchant whose currency differs from the shown one.
                showVerifyDialog(0f)
            }
        })
        loadUnloadDialog.show()
    }

    private fun showVerifyDialog(rate: Float) {
        // Mode 1 maps to transfer type 4 and modes 0 and 2 to type 2; nameType is 1 only for
        // merchants.
        val transferType = when (type) {
            1 -> 4
            0, 2 -> 2
            else -> 0
        }
        val nameType = when (type) {
            1 -> 1
            else -> 0
        }
        var targetName = ""
        var targetAmount = ""
        var targetRate = ""
        var totalAmount: Double = amount
        // In the exchange case the target fields hold the merchant currency, the entered amount
        // and the rate, and the total is amount times rate. For example, 10 at rate 1.5 sends
        // "15.0" in the shown currency; otherwise the targets stay empty and the total equals
        // amount.
        if (type == 1 && merchantCurrencies.size == 1) {
            val merchantCurrency = merchantCurrencies[0]
            if (merchantCurrency != tv_currency.text.toString()) {
                targetName = merchantCurrencies[0]
                targetAmount = amount.toString()
                targetRate = rate.toString()
                totalAmount = amount * rate.toDouble()
            }
        }
        // Computed once per dialog, so both verify callbacks see the same value.
        val needExchange = if (status == 3) 1 else 0

        verifyDialog = PayVerifyDialog(this, rl_root, object : PayVerifyDialog.PayVerifyListener {
            override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                // A fresh client id per attempt; the same id goes into the saved chat message and
                // the transfer request.
                val selfMsgId = UserIdGenerator.getInstance().nextIdText()
                if (needExchange == 1) {
                    // the chat message is saved first; the transfer starts once it is stored
                    val myMessageJson = MyMessageJson("")
                    val result = ChatTransferResult()
                    result.clientMsgId = selfMsgId
                    result.msgTime = TimeUtil.currentSecondsString()
                    result.msgId = SnowflakeIdGenerator.getInstance().nextIdText()
                    ChatMessageFactory.sendTransfer(friend as IChat?, myMessageJson, result, SaveCallback {
                        // If the save reports failure, transfer is never called.
                        if (it) {
                            viewModel.transfer(totalAmount.toString(), tv_currency.text.toString(),
                                    recentTransfer!!.opendId!!, et_remarks.text.toString(), null, WalletSp.getInstance().fingerToken, transferType, nameType, sendTime, targetAmount, targetName, targetRate,
                                    needExchange, friend, selfMsgId)
                        }
                    })
                } else {
                    // The verify-success path sends the stored finger token and a null key.
                    viewModel.transfer(totalAmount.toString(), tv_currency.text.toString(),
                            recentTransfer!!.opendId!!, et_remarks.text.toString(), null, WalletSp.getInstance().fingerToken, transferType, nameType, sendTime, targetAmount, targetName, targetRate,
                            needExchange, friend, selfMsgId)
                }
            }

            // Mirrors onVerifySuccess but sends the entered key and a null finger token.
            override fun onPasswordEntered(payDialog: PayVerifyDialog, key: String) {
                val selfMsgId = UserIdGenerator.getInstance().nextIdText()
                if (needExchange == 1) {
                    val myMessageJson = MyMessageJson("")
                    val result = ChatTransferResult()
                    result.clientMsgId = selfMsgId
                    result.msgTime = TimeUtil.currentSecondsString()
                    result.msgId = SnowflakeIdGenerator.getInstance().nextIdText()
                    ChatMessageFactory.sendTransfer(friend as IChat?, myMessageJson, result, SaveCallback {
                        if (it) {
                            viewModel.transfer(totalAmount.toString(), tv_currency.text.toString(),
                                    recentTransfer!!.opendId!!, et_remarks.text.toString(), key, null, transferType, nameType, sendTime, targetAmount, targetName, targetRate,
                                    needExchange, friend, selfMsgId)
                        }
                    })
                } else {
                    viewModel.transfer(totalAmount.toString(), tv_currency.text.toString(),
                            recentTransfer!!.opendId!!, et_remarks.text.toString(), key, null, transferType, nameType, sendTime, targetAmount, targetName, targetRate,
                            needExchange, friend, selfMsgId)
                }
            }
        })
        // The field now points at this dialog, so later dismissals reach only the latest one.
        verifyDialog!!.show()
    }

    private fun showExchangeConfirm(balancePart: PayBalanceModel.PayBalancePart) {
        showConfirm(R.string.common_label_notification, R.string.pay_tip_should_exchange,
                R.string.common_ctrl_confirm, R.string.common_ctrl_cancel, object : ConfirmDialog.ConfirmListener {
            override fun onOkClick(dialog: ConfirmDialog) {
                dialog.dismiss()
                // Asks for the rate from the merchant's first currency to this balance's currency;
                // the answer arrives through currentRate.
                viewModel.queryRate(merchantCurrencies[0], balancePart.currency!!)
            }

            override fun onCancelClick(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        })
    }

    private fun showExchangeDialog(rate: Float) {
        // Shows the amount, merchant currency, selected currency and rate, and confirming carries
        // the same rate into showVerifyDialog.
        val dialog = BillerExchangeDialog(this, rl_root, amount.toFloat(), merchantCurrencies[0], selectedBalance?.currency!!, rate,
                object : BillerExchangeDialog.ExchangeConfirmListener {
                    override fun onConfirm(payConfirmDialog: BillerExchangeDialog) {
                        payConfirmDialog.dismissWithAnimation()
                        showVerifyDialog(rate)
                    }
                })
        dialog.show()
    }

    private fun showBalanceShortage() {
        // OK returns to the main wallet through BalanceShortageListener, and cancel only closes
        // the notice.
        showConfirm(R.string.common_label_notification, R.string.pay_tip_balance_tokens_not_enough,
                R.string.pay_ctrl_home, R.string.pay_txt_empty, BalanceShortageListener())
    }

    private fun showKycDialog() {
        showConfirm(R.string.common_label_notification, R.string.pay_tip_should_go_kyc,
                R.string.common_ctrl_upgrade, R.string.common_ctrl_cancel, object : ConfirmDialog.ConfirmListener {
            override fun onOkClick(dialog: ConfirmDialog) {
                // Turns the user token into a page token and appends it to the configured URL
                // before the web page opens.
                val token = TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().userToken)
                WalletWebActivity.start(this@PayTransferActivity,
                        WebParamsBuilder.getInstance().setTitle(StringUtils2.resString(R.string.pay_txt_manage_personal_details))
                                .setLoadUrl(AppConfig.qrCodeUrl + token))
                // The dialog closes only after the web page has been started.
                dialog.dismiss()
            }

            override fun onCancelClick(dialog: ConfirmDialog) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Shows an OK-only notice: no cancel text is set, and either action just closes it.
     */
    private fun showRecipientCurrencyDialog() {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(StringUtils2.resString(R.string.common_label_notification))
        dialog.setContent(StringUtils2.resString(R.string.pay_tip_recipient_currency))
        dialog.setOkText(StringUtils2.resString(R.string.common_ctrl_confirm))
        dialog.setListener(DismissDialogListener())
        dialog.buildDialog().show()
    }

    /**
     * Shared builder for two-button notices; every text argument is a string resource id.
     */
    private fun showConfirm(title: Int, content: Int, okText: Int, cancelText: Int, confirmListener: ConfirmDialog.ConfirmListener) {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(StringUtils2.resString(title))
        dialog.setContent(StringUtils2.resString(content))
        dialog.setOkText(StringUtils2.resString(okText))
        dialog.setCancelText(StringUtils2.resString(cancelText))
        dialog.setListener(confirmListener)
        dialog.buildDialog().show()
    }

    companion object {
        /**
         * Opens the screen in mode 0 by mobile and country code; no friend or openId extras are
         * set, so mode 2 cannot be started this way.
         */
        fun start(act: Activity, mobile: String, status: Int, countryCode: String) {
            val intent = Intent(act, PayTransferActivity::class.java)
                    .putExtra("type", 0)
                    .putExtra("status", status)
                    .putExtra("countryCode", countryCode)
                    .putExtra("mobile", mobile)
            act.startActivity(intent)
        }
    }
}

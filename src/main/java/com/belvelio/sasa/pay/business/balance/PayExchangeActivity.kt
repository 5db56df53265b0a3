/*
 * Runs a screen that exchanges an amount from one wallet currency balance into another. It asks
 * the view model for balances, and the balance observer puts the first two entries in as source
 * and target. Setting a target requests a rate, and the rate drives conversion in both directions
 * between the pay and receive fields. The next button checks the pay amount against the source's
 * withdrawable balance, then opens a confirm dialog and then a verify dialog whose callbacks
 * submit the exchange; results return through LiveData observers. sourceBalance, targetBalance and
 * exchangeRate are shared by every step, and the rate handling dereferences both balances, so both
 * must be set before a rate arrives.
 */
package com.belvelio.sasa.pay.business.balance

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.user.WalletSP
import com.belvelio.sasa.common.util.ImageUtils
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.CircleImageView
import com.belvelio.sasa.common.view.PriceEditText
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.business.link.PayLinkBankDoneActivity
import com.belvelio.sasa.pay.dialog.PayExchangeDialog
import com.belvelio.sasa.pay.dialog.PayVerifyDialog
import kotlinx.android.synthetic.main.activity_pay_exchange.*
import java.math.BigDecimal

/**
 * 货币间兑换
 */
class PayExchangeActivity : PayBaseActivity<PayExchangeViewModel>() {

    /**
     * Its balanceWithdrawal caps the pay amount, and its currency is sent first in rate queries
     * and in the submitted exchange.
     */
    private var sourceBalance: PayBalanceModel.PayBalancePart? = null //出发数据
    private var targetBalance: PayBalanceModel.PayBalancePart? = null //转换后数据
    /**
     * Holds target units per one source unit, parsed from rateLiveData; at 0, convertAmount skips
     * conversion and disables the next button.
     */
    private var exchangeRate = 0f //兑换比率
    private var payDialog: PayVerifyDialog? = null

    /**
     * Cache of the last non-empty balance response; pickCurrency offers a copy of it as the
     * choices.
     */
    private val balances = ArrayList<PayBalanceModel.PayBalancePart>()

    override fun getLayoutResId() = R.layout.activity_pay_exchange

    override fun initViews() {
        setTitle2(StringUtils2.getString(R.string.common_ctrl_exchange))

        //货币选择
        findViewById<TextView>(R.id.tv_balance1_cur).setOnClickListener {
            pickCurrency(true)
        }
        findViewById<TextView>(R.id.tv_balance2_cur).setOnClickListener {
            pickCurrency(false)
        }

        //底部金额转换按钮
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Converts the withdrawable balance text to a double so it can be compared with the
            // typed amount.
            val balance = BigDecimal(sourceBalance?.balanceWithdrawal).toDouble()
            val payStr = et_pay.text.toString().trim()
            // When the pay field is empty the balance check is skipped and the confirm dialog
            // opens directly.
            if (!TextUtils.isEmpty(payStr)) {
                val payAmount = BigDecimal(payStr).toDouble()
                // Example: a withdrawable balance of "100.00" and a pay amount of "120" show the
                // insufficient-balance toast and stop here.
                if (payAmount > balance) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.pay_txt_insufficient_balance))
                    return@setOnClickListener
                }
            }
            //弹窗
            showPayConfirmDialog()
        }

        //交换按钮
        findViewById<ImageView>(R.id.iv_exchange).setOnClickListener {
            if (sourceBalance == null || targetBalance == null) return@setOnClickListener
            // temp keeps the old source, because updateSourceBalance overwrites the field. Target
            // is updated last, so its rate fetch sees the swapped pair.
            val temp = sourceBalance
            updateSourceBalance(targetBalance!!)
            updateTargetBalance(temp!!)
        }


        findViewById<PriceEditText>(R.id.et_pay).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // convertAmount writes into the other field with setText, which fires that field's
                // watcher too; only the focused field converts, so a programmatic update does not
                // feed back.
                if (findViewById<PriceEditText>(R.id.et_pay).hasFocus())
                    convertAmount(true)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        findViewById<PriceEditText>(R.id.et_receive).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (findViewById<PriceEditText>(R.id.et_receive).hasFocus())
                    convertAmount(false)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Starts the load; the answer arrives in balanceLiveData below.
        viewModel.queryBalance()
    }

    @SuppressLint("SetTextI18n")
    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.balanceLiveData.observe(this, Observer {
            val balances = it?.balances
            // A null or empty response keeps the previously cached list instead of clearing it.
            if (!balances.isNullOrEmpty()) {
                this.balances.clear()
                this.balances.addAll(balances)
            }

            //展示余额
            if (this.balances.size > 1) {
                updateSourceBalance(this.balances[0])
                updateTargetBalance(this.balances[1])
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_tip_on_error))
            }
        })

        viewModel.rateLiveData.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                // The rate string is parsed as a float here.
                exchangeRate = it.toFloat()
                // Builds a label such as "1USD = 7.2 CNY" from both balances, which relies on a
                // rate being requested only after both are set.
                findViewById<TextView>(R.id.tv_rate).text = "1${sourceBalance!!.currency} = $it ${targetBalance!!.currency}"

                // Re-runs conversion from whichever field the user is editing so the new rate
                // applies; if neither has focus, both fields are cleared.
                if (findViewById<PriceEditText>(R.id.et_pay).hasFocus())
                    convertAmount(true)
                else if (findViewById<PriceEditText>(R.id.et_receive).hasFocus())
                    convertAmount(false)
                else {
                    findViewById<PriceEditText>(R.id.et_pay).setText("")
                    findViewById<PriceEditText>(R.id.et_receive).setText("")
                }

            } else updateNextButton(false)
        })
        viewModel.sizeLiveData.observe(this, Observer {
            // Only the value 2 reacts, opening PayLinkBankDoneActivity with 1 and closing this
            // screen.
            if (it == 2) {
                PayLinkBankDoneActivity.start(this, 1)
                finish()
            }
        })
        viewModel.positionLiveData.observe(this, Observer {
            // Value 1 disables the next button; value 2 clears the entered password in the open
            // verify dialog so it can be typed again.
            if (it == 1) {
                updateNextButton(false)
            } else if (it == 2) {
                payDialog?.apply {
                    clearPassword()
                }
            }

        })
        viewModel.exchangeResultLiveData.observe(this, Observer {
            // Code 503 keeps the user here with the message and a cleared password; any other
            // result opens the result screen with isOk and msg and closes this one.
            if (it.code == 503) {
                ToastUtil.showCustomToastText(it.msg)
                payDialog?.apply { clearPassword() }
            } else {
                PayExchangeResultActivity.start(this, it.isOk(), it.msg)
                finish()
            }
        })
    }

    /**
     * fromPay true gives receive = pay × rate, false gives pay = receive ÷ rate, in float math
     * formatted by formatPrice. Example at rate 0.5: receive 20 gives pay 40. Any parse error is
     * caught and disables the next button.
     */
    private fun convertAmount(fromPay: Boolean) {
        // A zero rate returns early, which also avoids dividing by zero in the receive-to-pay
        // direction.
        if (exchangeRate == 0f) {
            updateNextButton(false)
            return
        }

        try {
            if (fromPay) {
                val payAmount = et_pay.priceText.toFloat()
                val receiveAmount = payAmount * exchangeRate
                findViewById<PriceEditText>(R.id.et_receive).setText(StringUtils2.formatPrice(receiveAmount.toDouble()))
            } else {
                val receiveAmount = et_receive.priceText.toFloat()
                val payAmount = receiveAmount / exchangeRate
                et_pay.setText(StringUtils2.formatPrice(payAmount.toDouble()))
            }
            // Passing true still lets updateNextButton reject a pay amount that is not above zero.
            updateNextButton(true)
        } catch (e: Exception) {
            updateNextButton(false)
            e.printStackTrace()
        }
    }

    /**
     * Shows the new source's icon, currency, withdrawable balance and sub-balance rows. It does
     * not fetch a rate itself; callers that need one call fetchExchangeRate or
     * updateTargetBalance.
     */
    private fun updateSourceBalance(balance: PayBalanceModel.PayBalancePart) {
        sourceBalance = balance

        ImageUtils.loadImage(findViewById<CircleImageView>(R.id.iv_balance1), balance.imgUrl)
        findViewById<TextView>(R.id.tv_balance1_cur).text = balance.currency
        findViewById<TextView>(R.id.tv_balance).text = "${StringUtils2.getString(R.string.common_txt_balance_)} ${balance.balanceWithdrawal}${balance.currency}"

        // The sub-balance row stays hidden unless some sub-balance's sourceType contains "A" or
        // "R".
        lly_lly_hide.visibility = View.GONE
        balance.subBalance?.let {
            if (it.isEmpty()) return@let
            // Both rows start at "0.00". A sourceType containing "A" fills the top row and one
            // containing "R" fills the bottom row. Later matches overwrite earlier ones, and a
            // type containing both letters fills both rows.
            val tvStr = "0.00"
            val tvStrB = StringBuilder()
            tvStrB.append(tvStr)

            tv_sub_balance_top0.tag = tvStrB.toString()
            tv_sub_balance_top0.text = tvStrB

            tvStrB.clear()
            tvStrB.append(tvStr)

            tv_sub_balance_bow0.tag = tvStrB
            tv_sub_balance_bow0.text = tvStrB

            it.forEach { sub ->
                if (sub.sourceType?.contains("A") == true) {
                    lly_lly_hide.visibility = View.VISIBLE
                    tv_sub_balance_top0.text = sub.balanceWithdrawal
                    tv_sub_balance_top0.tag = sub.balanceWithdrawal
                }
                if (sub.sourceType?.contains("R") == true) {
                    lly_lly_hide.visibility = View.VISIBLE
                    tv_sub_balance_bow0.text = sub.balanceWithdrawal
                    tv_sub_balance_bow0.tag = sub.balanceWithdrawal
                }
            }
        }
    }

    /**
     * Any target change, including the first load and a swap, re-queries the rate, so
     * sourceBalance must already be set because fetchExchangeRate dereferences it.
     */
    private fun updateTargetBalance(balance: PayBalanceModel.PayBalancePart) {
        targetBalance = balance
        ImageUtils.loadImage(findViewById<CircleImageView>(R.id.iv_balance2), balance.imgUrl)
        findViewById<TextView>(R.id.tv_balance2_cur).text = balance.currency
        fetchExchangeRate() //刷新汇率

        // Same sub-balance handling as the source side, applied to the views with the 1 suffix.
        lly_lly_hide1.visibility = View.GONE
        balance.subBalance?.let {
            if (it.isEmpty()) return@let
            val tvStr = "0.00"
            val tvStrB = StringBuilder()
            tvStrB.append(tvStr)

            tv_sub_balance_top1.tag = tvStrB.toString()
            tv_sub_balance_top1.text = tvStrB

            tvStrB.clear()
            tvStrB.append(tvStr)

            tv_sub_balance_bow1.tag = tvStrB
            tv_sub_balance_bow1.text = tvStrB

            it.forEach { sub ->
                if (sub.sourceType?.contains("A") == true) {
                    lly_lly_hide1.visibility = View.VISIBLE
                    tv_sub_balance_top1.text = sub.balanceWithdrawal
                    tv_sub_balance_top1.tag = sub.balanceWithdrawal
                }
                if (sub.sourceType?.contains("R") == true) {
                    lly_lly_hide1.visibility = View.VISIBLE
                    tv_sub_balance_bow1.text = sub.balanceWithdrawal
                    tv_sub_balance_bow1.tag = sub.balanceWithdrawal
                }
            }
        }
    }

    /**
     * false always disables. true enables only when the pay field's priceText parses above zero,
     * so a pay of "0" stays disabled.
     */
    private fun updateNextButton(enable: Boolean) {
        var clickable: Boolean = enable
        if (clickable) {
            val payV = et_pay.priceText
            clickable = payV.toFloat() > 0f
        }
        tv_next.isClickable = clickable
        tv_next.isEnabled = clickable
    }

    //货币选择
    private fun pickCurrency(source: Boolean) {
        // Copies the list so removal leaves the cache intact, then drops the other side's current
        // entry so both sides cannot be the same balance.
        val temp = ArrayList(balances)
        if (source) temp.remove(targetBalance)
        else temp.remove(sourceBalance)

        BottomListDialog(this, ll_root, R.string.pay_txt_select_currency, 0, temp,
        object : BottomListDialog.OnChooseListener {
            override fun onChoose(item: BottomListDialog.Choosable?) {
                if (source) {
                    updateSourceBalance(item as PayBalanceModel.PayBalancePart)
                    // Choosing a source refreshes the rate only when a target exists; choosing a
                    // target fetches through updateTargetBalance.
                    if (targetBalance != null) fetchExchangeRate() //刷新汇率
                } else updateTargetBalance(item as PayBalanceModel.PayBalancePart)
            }

        }).show()
    }

    private fun fetchExchangeRate() {
        // The result comes back through rateLiveData.
        viewModel.queryRate(sourceBalance!!.currency!!, targetBalance!!.currency!!)
    }

    private fun showPayConfirmDialog() {
        // The dialog shows both field texts with their currency codes and the current rate label.
        val detail = PayExchangeDialog.ConfirmBuilder(
            et_pay.text.toString() + " " + sourceBalance!!.currency,
            et_receive.text.toString() + " " + targetBalance!!.currency,

            findViewById<TextView>(R.id.tv_rate).text.toString(),
            "")
        PayExchangeDialog(this, ll_root, detail, object : PayExchangeDialog.PayConfirmListener {
            override fun onConfirm(payConfirmDialog: PayExchangeDialog) {
                // Confirming closes this dialog and moves on to password or fingerprint
                // verification.
                payConfirmDialog.dismissWithAnimation()
                showPayDialog()
            }
        }).show()
    }

    /**
     * 兑换输入密码
     */
    private fun showPayDialog() {
        // Kept in a field so the positionLiveData and result observers can clear its password
        // later.
        payDialog = PayVerifyDialog(this, ll_root, object : PayVerifyDialog.PayVerifyListener {
            // The password path sends the key with no token. onVerifySuccess sends the stored
            // fingerprint token with no key. Both send the pay amount, the two currencies and the
            // rate, and the outcome arrives in exchangeResultLiveData.
            override fun onPasswordEntered(payDialog: PayVerifyDialog, key: String) {
                viewModel.submitExchange(
                    et_pay.priceText, key, null,
                    sourceBalance!!.currency!!, targetBalance!!.currency!!, exchangeRate.toString())
            }

            override fun onVerifySuccess(payDialog: PayVerifyDialog) {
                viewModel.submitExchange(
                    et_pay.priceText, null, WalletSP.getInstance().fingerToken,
                    sourceBalance!!.currency!!, targetBalance!!.currency!!, exchangeRate.toString())
            }
        })
        payDialog!!.show()
    }

}

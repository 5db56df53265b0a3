/*
 * Collects a destination country and an amount, then opens OurRatesActivity. Tapping Send to
 * starts ChooseCountryActivity for request 1001, and the returned CountryBean is kept in data. The
 * AmountInputFormatter on et_type reports edits, which drive setNextEnabled and trimLeadingZero.
 * Next validates the amount and country itself, then forwards the country, the comma-stripped
 * amount and the receive flag. A remit_close_all_send_money_page bus event closes this screen.
 */
package com.belvelio.sasa.remit.view.sendmoney

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.util.AmountFormatter
import com.belvelio.sasa.remit.util.AmountInputFormatter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ActivityFactoryProvider
import com.belvelio.sasa.remit.view.base.provider.ActivityStoreProvider
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.viewmodel.SendMoneyViewModel

/**
 * 发送金额
 */
class SendMoneyActivity:BaseRemitActivity() {

    private val viewModel by ViewModelLazy(
        this,
        SendMoneyViewModel::class,
        ActivityStoreProvider(this),
        ActivityFactoryProvider(this)
    )
    /**
     * This starts as an empty bean rather than null, so the data!! checks see an empty countryCode
     * until a country is chosen.
     */
    private var data: CountryBean? = CountryBean()

    private val resetStr = ""
    /**
     * 是否接收
     */
    private var ifReceived: Boolean? = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_sendmoney
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_send_money))

        val etFrom = findViewById<TextView>(R.id.et_from)
        // Send from is filled from the stored cookie region.
        etFrom.text = CookiesSP.getCookies().region

        setupAmountWatcher()
    }

    /**
     * 点击事件
     */
    fun sendOnclick(v: View) {
        when (v.id) {
            R.id.et_send_to -> {
                val intent = Intent(this, ChooseCountryActivity::class.java)
                intent.putExtra("data_to", data)
                // The current bean goes along as data_to, and the result comes back to
                // onActivityResult under request code 1001.
                startActivityForResult(intent, 1001)
            }

            R.id.tv_next -> {
                val etType = findViewById<EditText>(R.id.et_type)
                val amount = etType.text

                val checkBoxReceived = findViewById<RadioButton>(R.id.checkBox_received)
                ifReceived = checkBoxReceived.isChecked  //获取当前选择

                // Validation runs here on every tap, because setNextEnabled only recolors tv_next
                // and never blocks its clicks.
                if (amount!!.isEmpty()) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_type_your_amount))
                    return
                }

                // A lone 0 or 0. is rejected silently, with no toast.
                if (amount.toString() == "0" || amount.toString() == "0.") {
                    return
                }

                // An untouched empty bean has no countryCode, so it lands in this toast.
                val countryCode = data!!.countryCode
                if (countryCode.isNullOrEmpty()) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_choose_send_to))
                    return
                }

                val intent = Intent(this, OurRatesActivity::class.java)
                intent.putExtra("data_to", data)
                // 发送去除千分位后的数值
                val amountValue = AmountFormatter.removeCommas(amount.toString())
                intent.putExtra("amount", amountValue)
                intent.putExtra("receive", ifReceived)
                startActivity(intent)
            }
        }
    }

    /**
     * Only request 1001 with RESULT_OK updates the selection, so a cancelled pick leaves data
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    (data?.getSerializableExtra("data_return") as CountryBean)
                        .let {
                            // The chosen bean replaces data, so later Next taps and amount edits
                            // use it.
                            this.data = it
                            val etSendTo = findViewById<TextView>(R.id.et_send_to)
                            etSendTo.text = it.countryName

                            // 如果已经有金额，设置按钮为可用
                            val etType = findViewById<EditText>(R.id.et_type)
                            val currentAmount = etType.text
                            // Selecting a country after typing an amount turns Next on, but
                            // setNextEnabled still ignores 0 and 0.
                            if (currentAmount!!.isNotEmpty()) {
                                setNextEnabled(true)
                            }
                        }
                }
            }
        }
    }

    /**
     * 设置金额输入监听
     */
    private fun setupAmountWatcher() {
        val etType = findViewById<EditText>(R.id.et_type)
        // (decimalDigits, integerDigits): 2 decimals, up to 10 integer digits
        val amountFormatter = AmountInputFormatter(etType, 2, 10)
        amountFormatter.attach()
        amountFormatter.amountListener = object : AmountInputFormatter.OnAmountChangedListener {
            override fun onAmountChanged(amount: String) {
                // 当金额变化时，根据金额和国家选择情况设置按钮状态
                if (amount!!.isNotEmpty() && !data!!.countryCode.isNullOrEmpty()) {
                    setNextEnabled(true)
                }

                // 处理金额首位为0的问题
                if (amount.isNotEmpty()) {
                    findViewById<TextView>(R.id.et_send_to).isEnabled = true
                    // This runs after each non-empty change, so typing 05 becomes 5.
                    trimLeadingZero()
                }
            }
        }
        amountFormatter.emptyListener = object : AmountInputFormatter.OnInputEmptyListener {

            override fun onInputEmpty() {
                // 当输入为空时，设置按钮为灰色
                setNextEnabled(false)
            }

            override fun onInputNotEmpty() {
                // 这里不需要额外处理
            }
        }
    }

    /**
     * 设置下一步按钮状态
     */
    fun setNextEnabled(enabled: Boolean) {
        val etType = findViewById<EditText>(R.id.et_type)
        val currentAmount = etType.text.toString()
        // Enabling with an amount of 0 or 0. returns early, so the button keeps its previous color
        // and Send to keeps its previous state.
        if (enabled && (currentAmount == "0" || currentAmount == "0.")) {
            return
        }

        if (enabled) {
            val etType = findViewById<EditText>(R.id.et_type)
            val currentAmount = etType.text.toString()
            if (currentAmount == "0" || currentAmount == "0.") {
                return
            }
        }

        // 根据是否可用设置不同的颜色
        if (enabled) {
            // gray21 marks the enabled look and gray15 the disabled look. Only the background
            // changes.
            val tvNext = findViewById<TextView>(R.id.tv_next)
            tvNext.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_gray21))
        } else {
            val tvNext = findViewById<TextView>(R.id.tv_next)
            tvNext.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_gray15))
        }


        // 设置Send to是否可选
        val etSendTo = findViewById<TextView>(R.id.et_send_to)
        // Disabling also locks Send to, so it is not selectable once the amount is cleared; the
        // amount watcher unlocks it for any typed amount.
        etSendTo.isEnabled = enabled
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // Any Int posted on this key finishes the screen, and the value itself is not read.
        LiveBus.getInstance().with("remit_close_all_send_money_page", Int::class.java)
            .observeEvent(this, Observer<Int> {
                finish()
            })
    }

    /**
     * 处理金额首位为0的问题
     */
    fun trimLeadingZero() {
        val etType = findViewById<EditText>(R.id.et_type)
        val currentText = etType.text.toString()

        // Only a leading 0 followed by another character is handled: 05 becomes 5, 0.5 is kept, a
        // lone 0 is kept, and 007 loses just one zero per call.
        if (currentText.startsWith("0") && currentText.length >= 2) {
            val nextChar = currentText[1].toString()
            if (".".equals(nextChar)) {
                return
            }
            val trimmedText = currentText.substring(1, currentText.length)
            val etType = findViewById<EditText>(R.id.et_type)
            etType.setText(trimmedText)
            val etType2 = findViewById<EditText>(R.id.et_type)
            // Puts the cursor at the end of the shortened text.
            etType2.setSelection(trimmedText.length)
        }
    }
}

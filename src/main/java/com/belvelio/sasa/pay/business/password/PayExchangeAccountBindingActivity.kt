/*
 * Runs both steps of binding an exchange account in one activity, with the "tpy" extra choosing
 * the step. In the lookup step the user picks phone or email, types the account and confirms,
 * which calls fetchKycInfo. The kycInfo observer reads the reply and opens a second instance of
 * this activity through start for the transfer step, with request code 13. The transfer step shows
 * the KYC name and phone, sends an SMS code and confirms through verifyAccountInfo. Result 14 from
 * the second instance makes onActivityResult finish the first one too.
 */
package com.belvelio.sasa.pay.business.password

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.bean.Region
import com.belvelio.sasa.common.dialog.BaseWindowDialog
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.LiveBusKey
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import kotlinx.android.synthetic.main.activity_exchange_account_binding.*
import org.json.JSONObject
import java.util.regex.Pattern

class PayExchangeAccountBindingActivity: PayBaseActivity<PayPasswordViewModel>(){

    /**
     * Only the transfer step fills this, from the "account" extra passed by start.
     */
    private var account: String? = ""
    private var isTransfer = false
    /**
     * The lookup step replaces this with the code from CookiesSP and then with any region the user
     * picks, while the transfer step keeps the code passed in by start.
     */
    private var mobileCode: String? = ""
    /**
     * Index 0 means phone and index 1 means email, and onItemSelected depends on this order.
     */
    private val accountTypes: ArrayList<String> = arrayListOf(StringUtils2.getString(R.string.login_input_phone_number), StringUtils2.getString(R.string.common_ctrl_email))

    override fun getLayoutResId(): Int {
        return R.layout.activity_exchange_account_binding
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        account = intent.getStringExtra("account")
        mobileCode = intent.getStringExtra("mobileCode")
        // Only start puts "tpy" = 1, so an intent without it opens the lookup step.
        isTransfer = (intent.getIntExtra("tpy",0) == 1)
        sendCodeTv.isEnabled = true
        sendCodeTv.setOnClickListener {
            // isEmail splits the one account string, so exactly one of the email and phone
            // arguments carries it and the other gets "".
            viewModel.sendBlockChainSmsCode(if(isEmail(account)) account else "", if(!isEmail(account)) account else "", mobileCode)
        }
        cl_view_one.visibility = if (isTransfer) View.GONE else View.VISIBLE
        cl_view_two.visibility = if (isTransfer) View.VISIBLE else View.GONE
        tv_first_name_value.text = intent.getStringExtra("firstName")
        btn_confirm.text = StringUtils2.getString(if (isTransfer) R.string.common_ctrl_get else R.string.wallet_next)
        // Shows the KYC record's own number, so mobileCodeNew "60" and mobile "123456" display as
        // "+60 123456".
        tv_phone_value.text = "+" + intent.getStringExtra("mobileCodeNew") +" " + intent.getStringExtra("mobile")
        if (!isTransfer) {
            val userInfo = CookiesSP.getCookies()
            mobileCode = userInfo.mobileCode
            et_mobile_code.setText("+"+mobileCode)
        }else{
            tv_title_tip.text = StringUtils2.getString(R.string.wallet_txt_account_binding_desc_two)
        }

        // All four fields share this one watcher, so every edit runs updateConfirmButton again.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
            }
        }


        checkbox_info.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                updateConfirmButton()
            }
        })

        et_last_name.addTextChangedListener(watcher)
        verifyCodeEt.addTextChangedListener(watcher)
        et_email_address.addTextChangedListener(watcher)
        et_choose_account_type.addTextChangedListener(watcher)
    }

    /**
     * Only the fields of the current step count. In the transfer step, a code of "12345" keeps the
     * button off because it needs at least six characters. The lookup step needs only a chosen
     * type and a typed account.
     */
    private fun updateConfirmButton() {
        if (isTransfer) {
            btn_confirm.isEnabled = et_last_name.text.isNotEmpty() && checkbox_info.isChecked && verifyCodeEt.text.toString().isNotBlank() && verifyCodeEt.text.toString().length >= 6
        }else {
            btn_confirm.isEnabled = et_choose_account_type.text.isNotEmpty() && et_email_address.text.isNotEmpty()
        }
    }

    fun onClickBinding(v: View) {
        when(v.id){
            // The chosen region comes back through LiveBus under COMMON_SELECT_REGION_RESULT,
            // which observeViewModel handles.
            R.id.et_mobile_code -> RouteNavigator.toRegion(4,"")
            R.id.et_choose_account_type -> createAccountTypePicker( et_choose_account_type,this,accountTypes).setListener(object :BaseWindowDialog.ItemSelectListener{
                override fun onItemSelected(position: Int) {
                    // Clears the account first, so text typed for one type is not kept when
                    // switching to the other.
                    et_email_address.setText("")
                    et_choose_account_type.setText(accountTypes[position])
                    // Position 0 (phone) shows the divider and the code field and uses a numeric
                    // keyboard, and any other position hides them.
                    vv_view_1.visibility = if (position == 0) View.VISIBLE else View.GONE
                    et_mobile_code.visibility = if (position == 0) View.VISIBLE else View.GONE
                    et_email_address.inputType = (if (position == 0) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                }
            })
            R.id.btn_confirm -> {
                 // Reads the phone or email choice back from the code field's visibility, which
                 // onItemSelected sets.
                 val isPhone = (et_mobile_code.visibility == View.VISIBLE)
                if (!isTransfer){
                    val lookupCode = if (isPhone)  mobileCode else ""
                    val inputAccount = et_email_address.text.toString()
                    // A phone account sends ("", input, mobileCode) and an email account sends
                    // (input, "", ""), so the lookup code goes out only with a phone.
                    viewModel.fetchKycInfo(if (isPhone)  "" else inputAccount, if (isPhone)  inputAccount else  "",lookupCode)
                }else {
                    viewModel.verifyAccountInfo(if(isEmail(account)) account else "", if(!isEmail(account)) account else "",mobileCode, et_last_name.text.toString(), verifyCodeEt.text.toString())
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun observeViewModel() {
        super.observeViewModel()
        LiveBus.getInstance().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region::class.java).observe(this, Observer {
            if (it != null){
                mobileCode = it.countryCode
                et_mobile_code.setText("+"+it.countryCode)
            }
        })

        viewModel.kycInfo.observe(this, Observer {
            // The plain reply "1" is checked before JSON parsing. It sets result 14 and finishes,
            // and the instance that launched this one then closes in onActivityResult.
            if (it == "1" ) {
                setResult(14)
                finish()
            }else{
                val result = JSONObject(it)
                val code = result.optInt("code")
                if (code == 200) {
                    val kycResult = result.getJSONObject("result")
                    // Opens the transfer step with the typed account. A phone account carries the
                    // chosen mobileCode and an email account "", and the KYC record's own code is
                    // passed for display only.
                    start(this@PayExchangeAccountBindingActivity, et_email_address.text.toString(), kycResult.getString("mobile"),  if (et_mobile_code.visibility == View.VISIBLE) mobileCode else "",kycResult.getString("mobileCode"), kycResult.getString("firstName"))
                }else if (code == 518 || code == 519) {
                    // Code 518 shows the not-found text and code 519 the KYC tip, both in a dialog
                    // with only an OK button.
                    DialogHelper.showDialog(this@PayExchangeAccountBindingActivity, 0, "", StringUtils2.getString(if (code == 518) R.string.wallet_not_found else R.string.wallet_inquires_kyc_tip), StringUtils2.getString(R.string.common_ctrl_ok),"", null)
                } else {
                    ToastUtil.showCustomToastText(result.optString("msg"))
                }
            }
        })

        viewModel.countdown.observe(this, Observer {
            // The send button works only at 0. Any other value shows as a seconds count, so 42
            // reads "42 s", and 0 shows the resend text.
            sendCodeTv.isEnabled = it != null && it == 0
            sendCodeTv.text = if (it == null || it != 0) "${it}"+" s" else StringUtils2.getString(R.string.common_ctrl_resend_otp)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 13 is the request code used by start, and 14 is the result set by the kycInfo observer,
        // so a finished transfer step also closes the lookup step.
        if (requestCode == 13 && resultCode == 14) {
            finish()
        }
    }

    companion object {
        fun start(act: Activity, account: String?, mobile: String?,mobileCode: String?, mobileCodeNew: String?,firstName: String?) {
            // Always puts "tpy" = 1, so this opens the transfer step, launched for a result from
            // act.
            act.startActivityForResult(Intent(act, PayExchangeAccountBindingActivity::class.java).putExtra("tpy",1).putExtra("mobile", mobile).putExtra("account", account).putExtra("firstName", firstName).putExtra("mobileCode",mobileCode).putExtra("mobileCodeNew", mobileCodeNew),
                13)
        }
    }

    /**
     * Shows strList as a pull-down list anchored under downEt.
     */
    private fun createAccountTypePicker(downEt: EditText, ctx: Context, strList: List<Any>) =
        BaseWindowDialog(ctx).setItems(strList).setAnchorView(downEt).setPullDownPopupWindow()

    val isEmail: (email: String?) -> Boolean = {email ->
        val pattern = Pattern.compile("^[a-zA-Z][\\w.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z.]*[a-zA-Z]$")
        pattern.matcher(email).matches()
    }
}

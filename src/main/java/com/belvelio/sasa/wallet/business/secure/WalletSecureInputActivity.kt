/*
 * Collects or shows a phone number for one of several wallet security flows, chosen by the integer
 * "TYPE" extra. It asks the view model to send an SMS code, then hands off to
 * WalletSecureForgotOTPActivity when the view model reports a result. The companion launchers fill
 * the intent extras. initViews reads TYPE, version and cardLinkType, then setupByType sets the
 * labels, reads that flow's own extras and wires the submit button to sendOtp. Types 1, 6 and 7
 * also need a country, from regionLiveData or from a tagged region-picker reply on LiveBus.
 * observeViewModel sends a size value of 2 to the next screen for the current type and finishes
 * this one.
 */
package com.belvelio.sasa.wallet.business.secure

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.bean.Region
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.LiveBusKey
import com.belvelio.sasa.common.router.RouteNavigator
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.wallet.R
import com.belvelio.sasa.wallet.base.WalletBaseActivity
import kotlinx.android.synthetic.main.activity_wallet_secure_input_email.*

/**
 * 钱包安全验证-输入邮箱
 *
 */
class WalletSecureInputActivity : WalletBaseActivity<WalletSecureForgotOTPViewModel>() {

    // Each launcher puts a TYPE into the intent. startCardLinkOrder and startBankcardLink both use
    // TYPE 1. Only startBankcardLink sets cardLinkType, so a card-link-order launch reads the
    // default 0.
    companion object {
        /**
         * The simple class name is passed to the region picker and compared with Region.tag on its
         * reply, so only replies to this screen are applied.
         */
        private val TAG = WalletSecureInputActivity::class.java.simpleName
        val tag: String
            get() = TAG

        /**
         * 设置手机号码 TYPE = 7
         *
         */
        @JvmStatic
        fun startSetMobile(act: Activity, version: Int) {
            // TYPE 7 carries only the version; both the number and the country come from the user.
            act.startActivity(
                Intent(act, WalletSecureInputActivity::class.java)
                    .putExtra("version", version)
                    .putExtra("TYPE", 7)
            )
        }

        /**
         * 设置手机 TYPE = 5
         *
         */
        @JvmStatic
        fun startSetPhone(act: Activity, phone: String, phoneCode: String, version: Int) {
            // The phone and phoneCode given here are shown read-only and are sent as-is to the
            // view model.
            act.startActivity(
                Intent(act, WalletSecureInputActivity::class.java)
                    .putExtra("TYPE", 5)
                    .putExtra("phone", phone)
                    .putExtra("version", version)
                    .putExtra("phoneCode", phoneCode)
            )
        }

        /**
         * 修改手机 TYPE = 6
         *
         */
        fun startChangePhone(act: Activity, oldPhone: String, oldPhoneCode: String, oldVerifyCode: String, version: Int) {
            // The old phone, code and verify code are not shown; they are only read back in
            // observeViewModel and forwarded to startOldPhoneFlow with the new number.
            act.startActivity(
                Intent(act, WalletSecureInputActivity::class.java)
                    .putExtra("oldPhone", oldPhone)
                    .putExtra("oldPhoneCode", oldPhoneCode)
                    .putExtra("oldVerifyCode", oldVerifyCode)
                    .putExtra("version", version)
                    .putExtra("TYPE", 6)
            )
        }

        /**
         * 卡绑定共享订单号部分 TYPE = 1
         *
         */
        fun startCardLinkOrder(act: Activity, orderNumber: String?, sR: String?, cardToken: String?, pwd: String, version: Int) {
            // With no cardLinkType extra, setupByType takes the cardLinkType 0 branch and finishes
            // with an error toast if sR, cardToken or pwd is empty. orderNumber is not checked and
            // may be null.
            act.startActivity(
                Intent(act, WalletSecureInputActivity::class.java)
                    .putExtra("orderNumber", orderNumber)
                    .putExtra("sR", sR)
                    .putExtra("cardToken", cardToken)
                    .putExtra("pwd", pwd)
                    .putExtra("TYPE", 1)
                    .putExtra("version", version)
            )
        }

        /**
         * 忘记安全密码
         */
        @JvmStatic
        fun startForgotPassword(act: Activity, phone: String, phoneCode: String, version: Int) {
            // Same extras as TYPE 5; the two differ only in texts and in which
            // WalletSecureForgotOTPActivity entry the result opens.
            act.startActivity(
                Intent(act, WalletSecureInputActivity::class.java)
                    .putExtra("TYPE", 3)
                    .putExtra("phone", phone)
                    .putExtra("version", version)
                    .putExtra("phoneCode", phoneCode)
            )
        }

        /**
         * 卡绑定
         */
        fun startBankcardLink(act: Activity, phone: String?, phoneCode: String?, verify: String?, pin: String?, pwd: String, bankcardType: Int, version: Int) {
            // phone, verify and pin are not used on this screen; they are forwarded to
            // startEcoCash, with null replaced by "".
            act.startActivity(
                Intent(act, WalletSecureInputActivity::class.java)
                    .putExtra("TYPE", 1)
                    .putExtra("phone", phone)
                    .putExtra("version", version)
                    .putExtra("verify", verify)
                    .putExtra("pin", pin)
                    .putExtra("pwd", pwd)
                    .putExtra("bankcardType", bankcardType)
                    .putExtra("phoneCode", phoneCode)
                    .putExtra("cardLinkType", 1)
            )
        }
    }


    // 0 means no TYPE extra was given, and initViews then finishes the activity at once.
    private var inputType: Int = 0
    private var cardLinkType: Int = 0  //卡绑定类型，0：卡绑定共享订单号部分， 1：卡绑定
    // Stays null until a country arrives. While the country row is visible, updateSubmitState
    // keeps the button disabled, so the region!! uses in sendOtp and the result branches are
    // reached only with a region set.
    private var region: Region? = null

    // signResult, cardToken, password and orderNumber are filled only in the cardLinkType 0 branch
    // of type 1.
    private var signResult: String? = ""    //签约结果
    private var cardToken: String? = ""     //签约后cardToken
    private var password: String? = ""      //密码
    // Selects which AppConfig OTP limit sendOtp checks; any value other than 1 or 2 skips that
    // check.
    private var version = 1
    // Read only for types 3 and 5, whose setup finishes the activity when it is empty.
    private var phone: String? = ""
    private var orderNumber: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()
        // The layout must be set before initViews, because the synthetic view properties look the
        // views up in this layout.
        setContentView(R.layout.activity_wallet_secure_input_email)
        initViews()
    }

    private fun initViews() {
        titleBar = findViewById(R.id.titleBar)
        titleBar.setup()
        titleBar.setLeftIcon(R.drawable.common_icon_back_blue_small).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        titleBar.setBottomLineVisibility(View.GONE)
        // Extras are read before setupByType because it branches on inputType and cardLinkType.
        inputType = intent.getIntExtra("TYPE", 0)
        version = intent.getIntExtra("version", 1)
        cardLinkType = intent.getIntExtra("cardLinkType", 0)
        // The return keeps the listeners from being attached to an activity that is already
        // finishing.
        if (inputType == 0) {
            finish()
            return
        }

        setupByType()
        // setupByType runs before this watcher is attached, so its setText calls for types 3 and 5
        // do not trigger it; those types enable the button directly.
        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // A leading '0' raises the limit to 16 because checkAutoLock strips that zero,
                    // so both paths allow 15 digits after stripping. For example, "0…" gets 16 and
                    // "7…" gets 15. The filters are replaced on every change.
                    if (s.indexOf('0') == 0) {
                        et_email.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))  //索引为0为第一位，输入超过16个字母就不让输入了
                    } else {
                        et_email.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))  //输入超过15个字母就不让输入了
                    }
                    // Passes the raw text, so a lone "0" enables the button here even though the
                    // stripped number is empty.
                    updateSubmitState(s.toString())
                }
            }
        })
        // Runs on every layout pass, including when the keyboard resizes the window, to keep the
        // input and submit area on screen.
        rl_root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location1 = intArrayOf(0, 0)
                tv_sub.getLocationOnScreen(location1)
                val location2 = intArrayOf(0, 0)
                et_email.getLocationOnScreen(location2)
                // If the field's screen top is above the button's top minus the button's
                // text-layout height, the view is left unscrolled.
                if (location2[1] < location1[1] - tv_sub.layout.height) {
                    return
                }
                // A root view taller than the button's Y plus 10 pixels scrolls the view to the
                // bottom; otherwise it scrolls to the top.
                if (window.decorView.rootView.height > location1[1] + 10) {
                    sv_email.fullScroll(ScrollView.FOCUS_DOWN)
                } else {
                    sv_email.fullScroll(ScrollView.FOCUS_UP)
                }
            }
        })
        ll_phone_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the current country id and this screen's tag; the picker's answer arrives
                // through the LiveBus observer in observeViewModel.
                RouteNavigator.toRegionWithTag(0, region?.countryId, tag)
            }

        })
    }


    // Every branch points tv_sub's click at sendOtp. Types 1, 6 and 7 show the country row and
    // load country codes; types 3 and 5 show a fixed number. A TYPE outside 1, 3, 5, 6 and 7,
    // other than 0, gets no click handler.
    private fun setupByType() {
        when (inputType) {
            1 -> {
                tv_title.text = StringUtils2.getString(R.string.wallet_txt_set_security_phone_set)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_set_security_phone_tip)
                et_email.hint = StringUtils2.getString(R.string.wallet_txt_set_security_phone_hint)
                tv_email_lable.text = StringUtils2.getString(R.string.wallet_txt_security_current_phone)
                // The two card-link branches set up the same UI; only cardLinkType 0 first checks
                // the signing extras.
                if (cardLinkType == 1) { //卡绑定
                    ll_phone_code.visibility = View.VISIBLE
                    viewModel.loadCountryCodes()   //国家地区
                    tv_sub.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            sendOtp()
                        }
                    })
                } else if (cardLinkType == 0) { //卡绑定共享订单号部分
                    signResult = intent.getStringExtra("sR")
                    cardToken = intent.getStringExtra("cardToken")
                    orderNumber = intent.getStringExtra("orderNumber")
                    password = intent.getStringExtra("pwd")
                    // orderNumber is left out of this check; a null value is replaced by "" when
                    // it is forwarded later.
                    if (TextUtils.isEmpty(signResult) || TextUtils.isEmpty(cardToken) || TextUtils.isEmpty(password)) {
                        ToastUtil.showCustomToastRes(R.string.common_tip_on_error)
                        finish()
                        return
                    }
                    ll_phone_code.visibility = View.VISIBLE
                    viewModel.loadCountryCodes()   //国家地区
                    tv_sub.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            sendOtp()
                        }
                    })
                }
            }
            3 -> {
                tv_title.text = StringUtils2.getString(R.string.wallet_pm_forgot_pwd)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_verify_otp_forget_tip)
                tv_email_lable.text = StringUtils2.getString(R.string.wallet_txt_set_security_phone)
                et_email.hint = StringUtils2.getString(R.string.wallet_txt_set_security_phone_hint)
                phone = intent.getStringExtra("phone")
                var phoneCode = intent.getStringExtra("phoneCode")
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_on_error)
                    finish()
                    return
                }
                // This text is for display only; sendOtp sends the stored phone and the phoneCode
                // extra, not this string.
                et_email.setText("+$phoneCode" + " " + StringUtils2.formatPhone(phone))
                // The field is disabled so the number can't be edited. The button is enabled here
                // directly because the watcher that normally enables it is not attached yet.
                et_email.isEnabled = false
                et_email.setBackgroundColor(resources.getColor(R.color.white))
                tv_sub.setClickable(true)
                tv_sub.setEnabled(true)
                tv_sub.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        sendOtp()
                    }

                })
            }
            5 -> {
                tv_title.text = StringUtils2.getString(R.string.wallet_txt_set_security_phone)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_set_security_phone_tip)
                tv_email_lable.text = StringUtils2.getString(R.string.wallet_txt_security_current_phone)
                et_email.hint = StringUtils2.getString(R.string.wallet_txt_set_security_phone_hint)
                // Only type 5 relabels the button; type 3 keeps the layout's label.
                tv_sub.text = StringUtils2.getString(R.string.common_ctrl_click_to_change)
                phone = intent.getStringExtra("phone")
                var phoneCode = intent.getStringExtra("phoneCode")
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showCustomToastRes(R.string.common_tip_on_error)
                    finish()
                    return
                }
                et_email.setText("+$phoneCode" + " " + StringUtils2.formatPhone(phone))
                et_email.isEnabled = false
                et_email.setBackgroundColor(resources.getColor(R.color.white))
                tv_sub.setClickable(true)
                tv_sub.setEnabled(true)
                tv_sub.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        sendOtp()
                    }

                })
            }
            6 -> {
                tv_title.text = StringUtils2.getString(R.string.wallet_txt_security_new_phone_title)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_security_new_phone_desc)
                tv_email_lable.text = StringUtils2.getString(R.string.wallet_txt_security_new_phone)
                et_email.hint = StringUtils2.getString(R.string.wallet_txt_security_new_phone_hint)
                // Type 6 asks for the new phone number, so the field stays editable and the button
                // waits for text and a region.
                tv_sub.text = StringUtils2.getString(R.string.common_ctrl_get)
                ll_phone_code.visibility = View.VISIBLE
                viewModel.loadCountryCodes()   //国家地区
                tv_sub.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        sendOtp()
                    }
                })
            }
            7 -> {
                tv_title.text = StringUtils2.getString(R.string.wallet_txt_set_security_mobile)
                tv_tip.text = StringUtils2.getString(R.string.wallet_txt_set_security_mobile_tip)
                tv_email_lable.text = StringUtils2.getString(R.string.wallet_txt_set_security_phone)
                et_email.hint = StringUtils2.getString(R.string.wallet_txt_set_security_phone_hint)
                ll_phone_code.visibility = View.VISIBLE
                viewModel.loadCountryCodes()   //国家地区
                tv_sub.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        sendOtp()
                    }
                })
            }
        }
    }


    private fun sendOtp() {
        // The type code sent can differ from inputType. Example: version 2, inputType 1 and
        // otpLimitV2 = 3 send type 2, but otpLimitV2 = 0 sends 1. All other inputTypes are sent
        // unchanged.
        var type = inputType
        if (version == 1) {
            if (type == 1 && AppConfig.otpLimitV1 > 0) {
                type = 2
            }
        } else if (version == 2) {
            if (type == 1 && AppConfig.otpLimitV2 > 0) {
                type = 2
            }
        }

        // This branch switches on inputType, not on the remapped type, so type 1 still uses the
        // typed number.
        when (inputType) {
            3, 5 -> {
                // Types 3 and 5 send the fixed number passed in the intent, not the text shown in
                // the field.
                val phoneCode = intent.getStringExtra("phoneCode").toString()
                viewModel.sendSmsCode(phone!!, phoneCode, type, version)
            }
            else -> {
                // Sends the typed number minus one leading zero, with the selected region's
                // country code.
                viewModel.sendSmsCode(checkAutoLock(), region!!.countryCode, type, version)
            }
        }
    }

    private fun updateSubmitState(s: String) {
        // The button needs non-empty text and, when the country row is shown, a selected region.
        // Example: "0" with a region is rejected when the stripped value "" is passed.
        var isChecked = s.length > 0
        if (ll_phone_code.visibility == View.VISIBLE) {
            isChecked = isChecked && region != null
        }

        if (isChecked) {
            tv_sub.isEnabled = true
            tv_sub.isClickable = true
        } else {
            tv_sub.isEnabled = false
            tv_sub.isClickable = false
        }
    }

    /**
     * 返回输入的号码，去掉开头的0
     */
    fun checkAutoLock(): String {
        // Strips at most one zero, so "00712" becomes "0712". subSequence on a String returns a
        // String, so the cast holds.
        var s = et_email.text.toString()
        if (s.indexOf('0') == 0) {
            s = s.subSequence(1, s.length) as String
        }
        return s
    }

    // Three observers feed the screen: the view model's region, the send result, and the region
    // picker's reply.
    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.regionLiveData.observe(this, object : Observer<Region> {
            override fun onChanged(region: Region) {
                // After setting the region and label, the button state is rechecked against the
                // stripped number.
                this@WalletSecureInputActivity.region = region
                tv_country.text = "${region.countryName}" + "(+${region.countryCode})"
                updateSubmitState(checkAutoLock())
            }
        })

        viewModel.getSizeLiveData().observe(this, object : Observer<Int?> {
            override fun onChanged(integer: Int?) {
                // Only the value 2 moves on; any other value, or null, leaves the screen as it is.
                // Every handled branch finishes this activity after starting the next one.
                if (integer == 2) {
                    when (inputType) {
                        5 -> {
                            val phoneCode = intent.getStringExtra("phoneCode")
                            // Type 5 continues to verification of the current phone, with the same
                            // code and number that were shown.
                            WalletSecureForgotOTPActivity.startOldPhoneVerify(this@WalletSecureInputActivity, phoneCode!!, phone!!, version)
                            finish()
                        }
                        6 -> {
                            val oldPhone = intent.getStringExtra("oldPhone") as String
                            val oldPhoneCode = intent.getStringExtra("oldPhoneCode") as String
                            val oldVerifyCode = intent.getStringExtra("oldVerifyCode") as String
                            // Passes the old phone data from the intent plus the new country code
                            // and the stripped new number.
                            WalletSecureForgotOTPActivity.startOldPhoneFlow(this@WalletSecureInputActivity, oldPhoneCode, oldPhone, oldVerifyCode, region!!.countryCode, checkAutoLock(), version)
                            finish()
                        }
                        1 -> {
                            if (cardLinkType == 1) {//卡绑定
                                // Missing extras become "", except pwd, which is cast directly.
                                val phone = intent.getStringExtra("phone") ?: ""
                                val phoneCode = intent.getStringExtra("phoneCode") ?: ""
                                val verify = intent.getStringExtra("verify") ?: ""
                                val pin = intent.getStringExtra("pin") ?: ""
                                val pwd = intent.getStringExtra("pwd") as String
                                val bankcardType = intent.getIntExtra("bankcardType", 0)
                                WalletSecureForgotOTPActivity.startEcoCash(this@WalletSecureInputActivity, phone, phoneCode, verify, pin, pwd, bankcardType, checkAutoLock(), region!!.countryCode, 1, version)
                                finish()
                            } else {
                                // The signing values were checked as non-empty in setupByType, so
                                // these !! uses hold as long as that check passed.
                                WalletSecureForgotOTPActivity.startWithOrder(this@WalletSecureInputActivity, orderNumber ?: "", signResult!!, cardToken!!, region!!.countryCode, checkAutoLock(), password!!, version)
                                finish()
                            }
                        }
                        3 -> {
                            val phoneCode = intent.getStringExtra("phoneCode")
                            // Type 3 forwards the same phone and code that sendOtp used.
                            WalletSecureForgotOTPActivity.startVerifyPhone(this@WalletSecureInputActivity, phoneCode!!, phone!!, version)
                            finish()
                        }
                        7 -> {
                            // Passes inputType 7 itself, not the type code that sendOtp may have
                            // remapped.
                            WalletSecureForgotOTPActivity.startWithType(this@WalletSecureInputActivity, inputType, region!!.countryCode, checkAutoLock(), version)
                            finish()
                        }
                    }
                }
            }
        })

        // Region-picker replies are broadcast app-wide, so a null reply or one whose tag is not
        // this screen's is ignored.
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region::class.java)
                .observe(this, object : Observer<Region?> {
                    override fun onChanged(region: Region?) {
                        onRegionSelected(region)
                    }

                    fun onRegionSelected(region: Region?) {
                        if (region == null || tag != region.tag) {
                            return
                        }

                        this@WalletSecureInputActivity.region = region
                        tv_country.text = "${region.countryName}" + "(+${region.countryCode})"
                        updateSubmitState(checkAutoLock())
                    }
                })
    }

}

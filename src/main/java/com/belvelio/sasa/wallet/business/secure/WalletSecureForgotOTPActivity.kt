/*
 * An Android screen that collects a four-digit SMS code and, depending on an integer TYPE passed
 * in the launch Intent, uses it to bind a card or to verify or change the security phone number.
 * The companion launchers write extras into the Intent; onCreate then runs checkAutoLock, which
 * reads those extras, may promote TYPE 1 to 2 from AppConfig state, sets the texts and wires the
 * submit button for that type. The view model reports back through sizeLiveData with integer codes
 * 1 to 5, which observeViewModel turns into navigation, countdown restarts or a second view model
 * call. A main-thread Handler counts down the resend delay once per second, and onDestroy stops
 * it. The fields are mutable state shared by the click listeners, the observer and the handler.
 */
package com.belvelio.sasa.wallet.business.secure

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Layout
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.config.AppConfig
import com.belvelio.sasa.common.router.PaymentNavigator
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.view.TitleBar
import com.belvelio.sasa.wallet.R
import com.belvelio.sasa.wallet.base.WalletBaseActivity
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity

class WalletSecureForgotOTPActivity : WalletBaseActivity<WalletSecureForgotOTPViewModel>() {

    /**
     * Each launcher builds an explicit Intent whose string keys are read back in checkAutoLock and
     * the submit listeners, so a key renamed here must be renamed there too.
     */
    companion object {
        /**
         * TYPE 1：携带订单号、sR、卡 token 与密码
         */
        fun startWithOrder(
            act: Activity,
            orderNumber: String,
            sR: String,
            cardToken: String,
            phoneCode: String,
            phone: String,
            pwd: String,
            version: Int
        ) {
            // No "cardLinkType" extra is set, so it reads as 0 and submit takes the bindMastercard
            // branch, which needs the order number, sR and card token put here.
            val intent = Intent(act, WalletSecureForgotOTPActivity::class.java)
            intent.putExtra("orderNumber", orderNumber)
            intent.putExtra("sR", sR)
            intent.putExtra("cardToken", cardToken)
            intent.putExtra("phone", phone)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("pwd", pwd)
            intent.putExtra("TYPE", 1)
            intent.putExtra("version", version)
            act.startActivity(intent)
        }

        /**
         * 由调用方指定 TYPE
         */
        fun startWithType(act: Activity, type: Int, phoneCode: String, phone: String, version: Int) {
            // Only the phone data, TYPE and version are set; the TYPE chosen by the caller decides
            // which branch of checkAutoLock and of the result-4 handler runs.
            val intent = Intent(act, WalletSecureForgotOTPActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("TYPE", type)
            intent.putExtra("version", version)
            act.startActivity(intent)
        }

        /**
         * TYPE 5：验证旧手机号
         */
        fun startOldPhoneVerify(
            act: Activity,
            oldPhoneCode: String,
            oldPhone: String,
            version: Int
        ) {
            // The old number goes under the plain "phone" keys, so the code is resent to and
            // verified for that number; result 4 then opens
            // WalletSecureInputActivity.startChangePhone with it.
            val intent = Intent(act, WalletSecureForgotOTPActivity::class.java)
            intent.putExtra("phone", oldPhone)
            intent.putExtra("phoneCode", oldPhoneCode)
            intent.putExtra("version", version)
            intent.putExtra("TYPE", 5)
            act.startActivity(intent)
        }

        /**
         * TYPE 6：携带旧手机号及其验证码，验证新手机号
         */
        fun startOldPhoneFlow(
            act: Activity,
            oldPhoneCode: String,
            oldPhone: String,
            oldVerifyCode: String,
            phoneCode: String,
            phone: String,
            version: Int
        ) {
            // The old number, its code and the new number travel under separate keys. "phone" is
            // the new number, and the old values are read only in the TYPE 6 branch and passed to
            // changeMobile on result 4.
            val intent = Intent(act, WalletSecureForgotOTPActivity::class.java)
            intent.putExtra("oldPhone", oldPhone)
            intent.putExtra("oldPhoneCode", oldPhoneCode)
            intent.putExtra("oldVerifyCode", oldVerifyCode)
            intent.putExtra("phone", phone)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("version", version)
            intent.putExtra("TYPE", 6)
            act.startActivity(intent)
        }

        /**
         * TYPE 3：验证手机号
         */
        fun startVerifyPhone(
            act: Activity,
            oldPhoneCode: String,
            oldPhone: String,
            version: Int
        ) {
            // Result 4 for TYPE 3 forwards this number and the typed code to
            // PaymentNavigator.toPasswordLinkSecurity.
            val intent = Intent(act, WalletSecureForgotOTPActivity::class.java)
            intent.putExtra("phone", oldPhone)
            intent.putExtra("phoneCode", oldPhoneCode)
            intent.putExtra("version", version)
            intent.putExtra("TYPE", 3)
            act.startActivity(intent)
        }

        /**
         * @param cardLinkType 0 代表不是eco  1 是eco
         * TYPE 1：携带 eco 账户信息
         */
        fun startEcoCash(
            act: Activity,
            ecoPhone: String,
            ecoPhoneCode: String,
            verify: String,
            pin: String,
            pwd: String,
            bankCardType: Int,
            phone: String,
            phoneCode: String,
            cardLinkType: Int,
            version: Int
        ) {
            // Sets cardLinkType so submit takes the eco branch. The password shares the "pwd" key
            // with startWithOrder and is read into ecoPwd there, and the card type uses the
            // lowercase key "bankcardType".
            val intent = Intent(act, WalletSecureForgotOTPActivity::class.java)
            intent.putExtra("TYPE", 1)
            intent.putExtra("ecoPhone", ecoPhone)
            intent.putExtra("version", version)
            intent.putExtra("verify", verify)
            intent.putExtra("pin", pin)
            intent.putExtra("pwd", pwd)
            intent.putExtra("bankcardType", bankCardType)
            intent.putExtra("ecoPhoneCode", ecoPhoneCode)
            intent.putExtra("phone", phone)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("cardLinkType", cardLinkType)
            act.startActivity(intent)
        }


    }

    /**
     * Stays 0 when the TYPE extra is absent, which makes checkAutoLock finish the screen.
     */
    private var type = 0
    /**
     * 0 selects bindMastercard and 1 the eco path on submit; any other value leaves the submit
     * click with no action.
     */
    private var cardLinkType = 0

    private var bankCardType = 0
    private var orderNumber: String? = ""
    private var signRef: String? = ""
    private var cardToken: String? = ""
    private var pwd: String? = ""
    /**
     * Chooses which AppConfig flag may promote TYPE 1 and, in several branches, whether the code
     * is verified first or sent straight with the bind or update request.
     */
    private var version = 1

    /**current vCode re get time count*/
    private var countdown = 60
    /**
     * The number the SMS code is sent to and verified for. For TYPE 3 and 5 this is the old
     * number; for TYPE 6 it is the new one.
     */
    private var phone: String? = ""
    private var phoneCode: String? = ""
    private var oldPhone: String? = ""
    private var oldPhoneCode: String? = ""
    private var oldVerifyCode: String? = ""
    /**
     * The eco values are filled from the Intent only when submit is clicked in the eco branch,
     * before verifySmsCode runs, so the result-4 handler can reuse them for bindCard.
     */
    private var ecoPhone: String? = ""
    private var ecoPhoneCode: String? = ""
    private var verify: String? = ""
    private var pin: String? = ""
    private var ecoPwd: String? = ""

    /**
     * The layout must be set before checkAutoLock, because every step there looks views up with
     * findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindowStyle()
        setContentView(R.layout.activity_secure_forgot_otp)
        checkAutoLock()
    }

    private fun checkAutoLock() {
        titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setupDefault()
        titleBar.setLeftIcon(R.drawable.common_icon_back_blue_small).setOnClickListener { finish() }
        titleBar. setBottomLineVisibility(View.GONE)
        // The phone extras are read for every type, since requestOtp and the verify calls need
        // them whatever the flow.
        type = intent.getIntExtra("TYPE", 0)
        version = intent.getIntExtra("version", 1)
        phone = intent.getStringExtra("phone")
        phoneCode = intent.getStringExtra("phoneCode")
        cardLinkType = intent.getIntExtra("cardLinkType", 0)
        // A missing TYPE ends the screen before any listener or countdown is set up.
        if (type == 0) {
            finish( )
            return
        }
        // Example: with version 1, TYPE 1 and securePhoneStateV1 = 1, type becomes 2. Only the tip
        // text and the type passed to verifySmsCode change, because both values share the branch
        // below. Versions other than 1 and 2 are never promoted.
        if (version == 1) {
            if (type == 1 && AppConfig.securePhoneStateV1 > 0) {
                type = 2
            }
        } else if (version == 2) {
            if (type == 1 && AppConfig.securePhoneStateV2 > 0) {
                type = 2
            }
        }
        when (type) {
            1, 2 -> {
                orderNumber = intent.getStringExtra("orderNumber")
                signRef = intent.getStringExtra("sR")
                cardToken = intent.getStringExtra("cardToken")
                pwd = intent.getStringExtra("pwd")

                findViewById<TextView>(R.id.tv_title).text =
                    StringUtils2.getString(R.string.wallet_txt_security_phone_modify_title)
                if (type == 1) {
                    findViewById<TextView>(R.id.tv_tip).text =
                        StringUtils2.getString(R.string.wallet_txt_security_phone_modify_new_desc)
                } else {
                    findViewById<TextView>(R.id.tv_tip).text =
                        StringUtils2.getString(R.string.wallet_txt_security_phone_modify_desc)
                }
                // The OTP is read from the field at click time, and submit is enabled only while
                // it holds exactly four characters (see renderOtp).
                findViewById<TextView>(R.id.tv_sub).setOnClickListener {
                    //bind card
                    if (cardLinkType == 0) {
                        // The not-null assertions rely on startWithOrder having supplied the order
                        // number, sR and card token.
                        viewModel.bindMastercard(
                            orderNumber!!,
                            signRef!!,
                            cardToken!!,
                            phoneCode,
                            phone,
                            findViewById<EditText>(R.id.et_otp).text.toString(),
                            pwd,
                            version
                        )
                    } else if (cardLinkType == 1) {
                        ecoPhone = intent.getStringExtra("ecoPhone")
                        ecoPhoneCode = intent.getStringExtra("ecoPhoneCode")
                        verify = intent.getStringExtra("verify")
                        pin = intent.getStringExtra("pin")
                        ecoPwd = intent.getStringExtra("pwd")
                        bankCardType = intent.getIntExtra("bankcardType", 0)
                        // In version 1 the code is verified first and bindCard runs only when
                        // result 4 arrives; in other versions the code goes straight into
                        // bindCard.
                        if (version == 1) {
                            viewModel.verifySmsCode(
                                phone!!,
                                phoneCode!!,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                type,
                                version
                            )
                        } else {
                            viewModel.bindCard(
                                ecoPhone,
                                ecoPhoneCode,
                                verify,
                                pin,
                                ecoPwd,
                                phoneCode,
                                phone,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                bankCardType,
                                version
                            )
                        }
                    }
                }
            }
            // All five types share the title, but only 3, 5, 6 and 7 attach a submit action in the
            // inner when.
            3, 4, 5, 6, 7 -> {
                findViewById<TextView>(R.id.tv_title).text =
                    StringUtils2.getString(R.string.wallet_txt_verify_otp)
                if (type == 6) {
                    findViewById<TextView>(R.id.tv_tip).text =
                        StringUtils2.getString(R.string.wallet_txt_security_phone_modify_new_desc)
                } else {
                    findViewById<TextView>(R.id.tv_tip).text =
                        StringUtils2.getString(R.string.wallet_txt_security_phone_modify_desc)
                }
                when (type) {
                    3, 5, 7 -> {
                        findViewById<TextView>(R.id.tv_sub).setOnClickListener {
                            viewModel.verifySmsCode(
                                phone!!,
                                phoneCode!!,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                type,
                                version
                            )
                        }
                    }
                    6 -> {
                        oldPhone = intent.getStringExtra("oldPhone")
                        oldPhoneCode = intent.getStringExtra("oldPhoneCode")
                        oldVerifyCode = intent.getStringExtra("oldVerifyCode")
                        // The wallet (version 1) checks the new phone's code first; the change
                        // happens in changeMobile when result 4 arrives. The pay wallet updates at once.
                        findViewById<TextView>(R.id.tv_sub).setOnClickListener {
                            if (version == 1) {
                                viewModel.verifySmsCode(phone!!, phoneCode!!, findViewById<EditText>(R.id.et_otp).text.toString(), type, version)
                            } else {
                                viewModel.updateSecurityMobile(
                                    phoneCode!!,
                                    phone!!,
                                    findViewById<EditText>(R.id.et_otp).text.toString()
                                )
                            }
                        }
                    }
                }
            }
        }
        // Each edit redraws the digit boxes and re-evaluates whether submit is enabled.
        findViewById<EditText>(R.id.et_otp).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                renderOtp(s.toString())
            }
        })
        // The resend link only responds once it is made clickable, either when the countdown
        // reaches zero or on result 3.
        findViewById<TextView>(R.id.tv_time).setOnClickListener {
            requestOtp()
        }
        // Runs on every layout pass, for example when the keyboard opens, and keeps the OTP field
        // in view by scrolling the ScrollView.
        findViewById<RelativeLayout>(R.id.rl_root).viewTreeObserver.addOnGlobalLayoutListener {
            val subLoc = intArrayOf(0, 0)
            findViewById<TextView>(R.id.tv_sub).getLocationOnScreen(subLoc)
            val otpLoc = intArrayOf(0, 0)
            findViewById<EditText>(R.id.et_otp).getLocationOnScreen(otpLoc)
            val textLayout: Layout = findViewById<TextView>(R.id.tv_sub).layout
            val height: Int = textLayout.height
            // Example: if the submit button's top is at y 900 and its text layout is 40 high, no
            // scrolling happens while the OTP field sits above y 860.
            if (otpLoc[1] < subLoc[1] - height) {
                return@addOnGlobalLayoutListener
            }
            // The root view's height is compared with the submit button's screen y, plus a
            // 10-pixel margin, to pick the scroll direction.
            val d = window.decorView
            val r = d.rootView
            // 根视图高度超过提交按钮位置时滚到底部，否则滚到顶部
            if (r.height > subLoc[1] + 10) {
                findViewById<ScrollView>(R.id.sv_email).fullScroll(View.FOCUS_DOWN)
            } else {
                findViewById<ScrollView>(R.id.sv_email).fullScroll(View.FOCUS_UP)
            }
        }
        // The countdown starts as soon as the screen opens, with no sendSmsCode call here. The
        // handler decrements first, so the first value shown is 59.
        findViewById<TextView>(R.id.tv_time).isClickable = false
        countdownHandler.sendEmptyMessage(1)
    }

    /**
     * Resets the counter to 60 but does not restart ticking; the handler is restarted only when
     * the view model posts 2.
     */
    private fun requestOtp() {
        countdown = 60
        viewModel.sendSmsCode(phone!!, phoneCode!!, type, version)
        findViewById<TextView>(R.id.tv_time).isClickable = false
    }

    /**
     * sizeLiveData codes: 1 and 5 end the flow, 2 and 3 drive the resend countdown, and 4 starts
     * the follow-up step for the current type.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.sizeLiveData.observe(this, Observer { integer: Int? ->
            when (integer) {
                // In every version the screen finishes; only version 1 first opens
                // BindEcoCashDoneActivity.
                1 -> {
                    if (version == 1) {
                        BindEcoCashDoneActivity.start(this@WalletSecureForgotOTPActivity)
                    } else if (version == 2) {
                        finish()
                    }
                    finish()
                }
                // Resumes ticking from the 60 that requestOtp set, so the next value shown is 59.
                2 -> {
                    countdownHandler.sendEmptyMessage(1)
                }
                // Re-enables the resend link so the user can request the code again.
                3 -> {
                    findViewById<TextView>(R.id.tv_time).isClickable = true
                }
                // Each branch reads et_otp again at the moment the result arrives, so the code it
                // uses is whatever the field holds then.
                4 -> {
                    when (type) {
                        // Reuses the eco fields that the submit click filled before verifySmsCode
                        // ran.
                        1, 2 -> {
                            viewModel.bindCard(
                                ecoPhone,
                                ecoPhoneCode,
                                verify,
                                pin,
                                ecoPwd,
                                phoneCode,
                                phone,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                bankCardType,
                                version
                            )
                        }
                        // The literal 1 is passed through to PaymentNavigator unchanged, alongside
                        // the verified number and code.
                        3 -> {
                            val verifyCode = findViewById<EditText>(R.id.et_otp).text.toString()
                            PaymentNavigator.toPasswordLinkSecurity(
                                phoneCode!!,
                                phone!!,
                                verifyCode,
                                1,
                                version
                            )
                            finish()
                        }
                        // Hands the verified old number and its code to the next screen and closes
                        // this one.
                        5 -> {
                            WalletSecureInputActivity.startChangePhone(
                                this@WalletSecureForgotOTPActivity,
                                phone!!,
                                phoneCode!!,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                version
                            )
                            finish()
                        }
                        // Sends the old number and code captured from the Intent, together with
                        // the new number and the code just typed.
                        6 -> {
                            viewModel.changeMobile(
                                oldPhoneCode!!,
                                oldPhone!!,
                                oldVerifyCode!!,
                                phoneCode!!,
                                phone!!,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                version
                            )
                        }
                        // Same call as TYPE 6, but with empty strings for all three old-number
                        // fields.
                        7 -> {
                            viewModel.changeMobile(
                                "",
                                "",
                                "",
                                phoneCode!!,
                                phone!!,
                                findViewById<EditText>(R.id.et_otp).text.toString(),
                                version
                            )
                        }
                    }
                }
                // Shows the success toast, then closes the screen.
                5 -> {
                    ToastUtil.showCustomToastRes(R.string.common_tip_operation_sus)
                    finish()
                }
            }
        })
    }

    /**
     * Created in a field initializer during activity construction, so the no-argument Handler
     * binds to the main looper and can update views; it only handles what = 1.
     */
    @SuppressLint("HandlerLeak")
    private val countdownHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Decrementing before the check means a count started at 60 shows 59 first and
                // reaches 0 after 60 ticks.
                --countdown
                // At zero the resend text, colour and clickability are restored, and any pending
                // tick is dropped so the count stops.
                if (countdown <= 0) {
                    findViewById<TextView>(R.id.tv_time).text =
                        StringUtils2.getString(R.string.common_ctrl_resend_otp)
                    findViewById<TextView>(R.id.tv_time).setTextColor(
                        resources.getColor(R.color.text_color_purple_deep)
                    )
                    findViewById<TextView>(R.id.tv_time).isClickable = true
                    this.removeMessages(1)
                } else {
                    // Shows the remaining seconds in the lighter colour, keeps the link disabled
                    // and schedules the next tick one second later.
                    findViewById<TextView>(R.id.tv_time).text = StringUtils2.formatString(
                        R.string.common_txt_retry_in_time,
                        countdown
                    )
                    findViewById<TextView>(R.id.tv_time).setTextColor(
                        resources.getColor(R.color.text_color_purple_light)
                    )
                    findViewById<TextView>(R.id.tv_time).isClickable = false
                    sendEmptyMessageDelayed(1, 1000)
                }
            }
        }
    }

    /**
     * Lengths 0 to 4 are spread one character per box, and longer input leaves the boxes as they
     * were. Submit is enabled only at exactly four characters, so entering "12345" disables it.
     */
    private fun renderOtp(otp: String) {
        when (otp.length) {
            0 -> {
                showDigits("", "", "", "", "", "")
            }
            1 -> {
                showDigits(otp, "", "", "", "", "")
            }
            2 -> {
                showDigits(otp[0].toString(), otp[1].toString(), "", "", "", "")
            }
            3 -> {
                showDigits(otp[0].toString(), otp[1].toString(), otp[2].toString(), "", "", "")
            }
            4 -> {
                showDigits(
                    otp[0].toString(),
                    otp[1].toString(),
                    otp[2].toString(),
                    otp[3].toString(),
                    "",
                    ""
                )
            }
        }
        if (otp.length == 4) {
            findViewById<TextView>(R.id.tv_sub).isEnabled = true
            findViewById<TextView>(R.id.tv_sub).isClickable = true
        } else {
            findViewById<TextView>(R.id.tv_sub).isEnabled = false
            findViewById<TextView>(R.id.tv_sub).isClickable = false
        }
    }

    /**
     * Writes the given strings into the four digit TextViews; an empty string clears a box.
     */
    private fun showDigits(
        digit1: String,
        digit2: String,
        digit3: String,
        digit4: String,
        digit5: String,
        digit6: String
    ) {
        findViewById<TextView>(R.id.tv_1).text = digit1
        findViewById<TextView>(R.id.tv_2).text = digit2
        findViewById<TextView>(R.id.tv_3).text = digit3
        findViewById<TextView>(R.id.tv_4).text = digit4
    }

    /**
     * Dropping the pending tick prevents the handler from touching this activity's views after it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countdownHandler.removeMessages(1)
    }
}

/*
 * Drives the screen where the user enters a verification code, either to reset a password or to
 * confirm a registration. initView reads the intent extras, picks which input and texts to show,
 * and starts the resend countdown. The view model's LiveData feeds results back. A new code id
 * from a resend replaces the stored one and restarts the countdown, and a successful registration
 * check opens login. The two click handlers branch on fromType and RemitPrefs version in the same
 * way as initView, so each one reads the input field that is actually visible.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.util.VerifyEditText
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ResetPwdViewModel

class ResetPwdCodeActivity : BaseRemitActivity() {

    /**
     * Each extra-backed field keeps its default (null or 0) when the intent lacks that key,
     * because initView only assigns when hasExtra is true.
     */
    private var mobile: String? = null
    private var smsCodeId: String? = null
    /**
     * Set only by the emailId observer, so initTitleBar refuses to continue until an email code
     * request has returned an id.
     */
    private var emailSmsCodeId: String? = null
    /**
     * In the version 1 reset path, 1 selects the free-text email code field; any other value
     * selects the phone code input.
     */
    private var phoneOrEmail = 0
    /**
     * 0 means the password reset path; any other value means the registration path that uses
     * authToken.
     */
    private var fromType = 0
    private var mobileCode: String? = null
    private var authToken: String? = null

    private val viewModel: ResetPwdViewModel by viewModels()

    override fun getLayoutResId(): Int {
        return R.layout.activity_reset_pwd_code_layout
    }

    override fun initView() {
        if (intent.hasExtra("mobile")) {
            mobile = intent.getStringExtra("mobile")
        }

        if (intent.hasExtra("phoneOrEmail")) {
            phoneOrEmail = intent.getIntExtra("phoneOrEmail", 0)
        }

        if (intent.hasExtra("smsCodeId")) {
            smsCodeId = intent.getStringExtra("smsCodeId")
        }

        if (intent.hasExtra("fromType")) {
            fromType = intent.getIntExtra("fromType", 0)
        }

        if (intent.hasExtra("mobileCode")) {
            mobileCode = intent.getStringExtra("mobileCode")
        }

        if (intent.hasExtra("authToken")) {
            authToken = intent.getStringExtra("authToken")
        }

        // Three layouts result: the version 1 phone path gets a 6-digit code box, the version 1
        // email path and every other version get the email text field, and a nonzero fromType
        // shows the dialed number.
        if (fromType == 0) {
            if (RemitPrefs.getInstance().version == 1) {
                if (phoneOrEmail == 1) { //用邮箱
                    findViewById<VerifyEditText>(R.id.tv_verifyCode).visibility = View.GONE
                    findViewById<EditText>(R.id.tv_email_verifyCode).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_sendCode).text = StringUtils2.getString(R.string.reset_swith_email_to_phone_info)
                } else { //用手机号
                    findViewById<TextView>(R.id.tv_account).text = StringUtils2.getString(R.string.reset_pwd_phone_vpn_7_content)
                    findViewById<TextView>(R.id.reset_pwd_phone_title).text = StringUtils2.getString(R.string.reset_pwd_phone_vpn_8_content)
                    findViewById<VerifyEditText>(R.id.tv_verifyCode).setNumLength(6)
                }
            } else {
                findViewById<VerifyEditText>(R.id.tv_verifyCode).visibility = View.GONE
                findViewById<EditText>(R.id.tv_email_verifyCode).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_sendCode).text = StringUtils2.getString(R.string.reset_swith_email_to_phone_info)
            }


        } else {
            val tipStr = StringUtils2.getString(R.string.reset_pwd_phone_vpn_content_register)
            // With mobileCode "852" and mobile "12345678", the placeholder receives "+852
            // 12345678".
            val str1 = String.format(tipStr, "+$mobileCode $mobile")
            findViewById<TextView>(R.id.tv_account).text = str1
            findViewById<TextView>(R.id.tv_sendCode).text = StringUtils2.getString(R.string.remittace_submit_code_info)
            findViewById<TextView>(R.id.tv_south).visibility = View.GONE
        }

        // This runs after the branch above, so the region text is set even when the register path
        // has hidden this view.
        findViewById<TextView>(R.id.tv_south).text = UserCookies.getUserInfo().region
        // The countdown starts on entry, on the assumption that a code was sent before this screen
        // opened.
        viewModel.startCountdown()
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // At 0 the resend button becomes enabled with its resend text; any other value disables it
        // and shows the remaining seconds.
        viewModel.countdownSeconds.observe(this) { integer ->
            if (integer != null && 0 == integer) {
                findViewById<TextView>(R.id.tv_getCode).text = StringUtils2.getString(R.string.reset_pwd_resend_code_info)
                findViewById<TextView>(R.id.tv_getCode).setTextColor(resources.getColor(R.color.text_color_gray21))
                findViewById<TextView>(R.id.tv_getCode).isEnabled = true
            } else {
                findViewById<TextView>(R.id.tv_getCode).text = String.format(StringUtils2.getString(R.string.reset_pwd_resend_in_info), integer)
                findViewById<TextView>(R.id.tv_getCode).setTextColor(Color.parseColor("#838A9D"))
                findViewById<TextView>(R.id.tv_getCode).isEnabled = false
            }
        }
        viewModel.smsCodeId.observe(this) { sid ->
            if (sid.isNullOrEmpty()) {
                return@observe
            }
            smsCodeId = sid
            viewModel.startCountdown()
        }

        viewModel.emailId.observe(this) { id ->
            if (id.isNullOrEmpty()) return@observe
            emailSmsCodeId = id
            viewModel.startCountdown()
        }

        // Any emission counts as a successful registration check: login opens with register set to
        // "1", and this screen closes.
        viewModel.verifyState.observe(this) {
            startActivity(Intent(mContext, RemitLoginActivity::class.java).apply {
                putExtra("register", "1")
            })
            finish()
        }

        viewModel.sizeLiveData.observe(this) {
            // A value of 1 restarts the countdown the same way a new code id does.
            if (it == 1) {
                viewModel.startCountdown()
            }
        }


    }

    /**
     * Only tv_getCode is handled. It requests a new code through the channel that matches the
     * layout chosen in initView, and the reply comes back through the observers above.
     */
    fun onGetCode(view: View) {
        when (view.id) {
            R.id.tv_getCode -> {
                if (fromType == 0) {
                    if (RemitPrefs.getInstance().version == 1) {
                        viewModel.requestSmsCodeForMobile(mobile, mobileCode)
                    } else {
                        viewModel.requestEmailReset(mobile)
                    }
                } else {
                    viewModel.sendMobileCaptcha(authToken)
                }
            }

        }
    }

    /**
     * The reset paths hand the code to the next screen for checking, while the register path
     * verifies the code here through the view model.
     */
    fun OnCodeclick(view: View){
        if (fromType == 0){
            if (RemitPrefs.getInstance().version == 1) {
                submitSmsCode()
            } else {
                initTitleBar()
            }
        }else{
            submitRegisterCode()
        }
    }


    /**
     * This screen stays on the back stack, so the user can return and enter a different code.
     */
    fun initTitleBar() {
        val emailCode = findViewById<EditText>(R.id.tv_email_verifyCode).text
        // Both checks show the same toast, so a missing code id looks to the user like a missing
        // code.
        if (emailCode.isNullOrEmpty()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.reset_please_pwd_enter_email_token))
            return
        }
        if (emailSmsCodeId.isNullOrEmpty()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.reset_please_pwd_enter_email_token))
            return
        }
        startActivity(Intent(this, ValidteResetPwdActivity::class.java).apply {
            putExtra("mobile", mobile)
            putExtra("smsCode", emailCode.toString())
            putExtra("smsCodeId", emailSmsCodeId)
        })
    }

    fun submitSmsCode() {
        // With phoneOrEmail 1 the code is typed into the visible email field.
        val smsCode = if (phoneOrEmail == 1) findViewById<EditText>(R.id.tv_email_verifyCode).text.toString() else findViewById<VerifyEditText>(R.id.tv_verifyCode).content
        if (smsCode.isNullOrEmpty()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_enter_sms_code_password))
            return
        }
        // smsCodeId comes from the intent or from a later resend.
        if (smsCodeId.isNullOrEmpty()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_enter_sms_code_password))
            return
        }
        startActivity(Intent(this, ValidteResetPwdActivity::class.java).apply {
            putExtra("mobile", mobile)
            putExtra("smsCode", smsCode.toString())
            putExtra("smsCodeId", smsCodeId)
        })
    }

    /**
     * The reply arrives through the verifyState observer, which handles navigation.
     */
    fun submitRegisterCode() {
        val registerCode = findViewById<VerifyEditText>(R.id.tv_verifyCode).content
        if (registerCode.isNullOrEmpty()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_please_enter_sms_code_password))
            return
        }
        viewModel.verifyCode(authToken, registerCode.toString())
    }
}

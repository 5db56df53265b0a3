/*
 * Runs the first step of a password reset, where the user enters a phone number or email address
 * and asks for a verification code or reset link. initView sets up the form from the stored
 * version: version 2 gives an email-only form, and version 1 shows the country-code prefix.
 * onSwitchClick toggles inputMode, which sendSmsCodeOnclick reads along with the version to pick
 * an email or SMS request on the view model. The view model's smsCodeId and emailId results then
 * open the matching next screen, passing the typed text and inputMode along.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.content.Intent
import android.text.InputType
import android.view.View
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ResetPwdViewModel
import kotlinx.android.synthetic.main.activity_reset_pwd_phone_layout.*

class ResetPwdPhoneActivity : BaseRemitActivity() {

    // Only onSwitchClick changes it, so in version 2 it stays 0 even though the form asks for
    // email; callers must check the version as well as this value.
    var inputMode = 0 // 0-手机号 1-邮箱
        private set
    private var emailId: String? = null
    private var smsCodeId: String? = null
    private val viewModel by viewModels<ResetPwdViewModel>()


    override fun initView() {
        tv_south.text = UserCookies.getUserInfo().region

        // Version 2 hides the switch link and country code, so the user cannot leave email mode on
        // this screen.
        if (RemitPrefs.getInstance().getVersion() == 2) {
            tv_phone.hint = StringUtils2.getString(R.string.reset_pwd_enter_email_number)
            tv_phone.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            tv_change_email_or_phone.visibility = View.GONE
            tv_account.text = StringUtils2.getString(R.string.reset_pwd_phone_email_vpn_content)
            tv_sendSmsCode.text = StringUtils2.getString(R.string.remittace_send_emmail_link_info)
            tv_countryCode.visibility = View.GONE
            // The bottom padding is set only here, so it is not undone if the form is later
            // switched.
            tv_phone.setPadding(0,0,0,20)
        }

        if (RemitPrefs.getInstance().getVersion() == 1) {
            tv_countryCode.text = "+"+UserCookies.getUserInfo().mobileCode
            tv_countryCode.visibility = View.VISIBLE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_reset_pwd_phone_layout
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // Empty or null ids are ignored, so no screen opens unless the request returned an id.
        viewModel.smsCodeId.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                smsCodeId = it
                val phone = tv_phone.text
                val intent = Intent(this@ResetPwdPhoneActivity, ResetPwdCodeActivity::class.java)
                // The typed phone text goes under the "mobile" key with no country code; the code
                // travels separately as "mobileCode".
                intent.putExtra("mobile", phone.toString())
                intent.putExtra("phoneOrEmail", inputMode)
                intent.putExtra("fromType", 0)
                intent.putExtra("smsCodeId",smsCodeId)
                intent.putExtra("mobileCode", UserCookies.getUserInfo().mobileCode)
                startActivity(intent)
            }
        })
        // This follows the same pattern as the SMS observer, but it opens the email info screen
        // and passes the typed text as "email".
        viewModel.emailId.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                emailId = it
                val phone = tv_phone.text
                val intent = Intent(this@ResetPwdPhoneActivity, ResetPwdEmailInfoActivity::class.java)
                intent.putExtra("email", phone.toString())
                intent.putExtra("phoneOrEmail", inputMode)
                intent.putExtra("emailId", emailId)
                startActivity(intent)
            }
        })
    }


    fun sendSmsCodeOnclick(v: View) {
        if (v.id == R.id.tv_sendSmsCode) {

            val phone = tv_phone.text

            // Despite its name, this is true when the field is empty.
            var isPhone = phone.isNullOrEmpty()

            // An empty field always stops here; only versions 1 and 2 show a toast, so other
            // versions return without any message.
            if (isPhone) {
                if (RemitPrefs.getInstance().getVersion() == 1) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.reset_please_enter_phone_number))
                }
                if (RemitPrefs.getInstance().getVersion() == 2) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.reset_please_pwd_enter_email_number))
                }
                return
            }

            if (inputMode == 1) {
                viewModel.requestEmailReset(phone.toString())
            } else {
                // In version 2 inputMode is still 0, so this branch sends the email request that
                // the form asks for.
                if (RemitPrefs.getInstance().getVersion() == 2) {
                    viewModel.requestEmailReset(phone.toString())
                } else {
                    // The request is sent only if checkPhoneNumber accepts the number; a rejected
                    // number shows a toast or gets rewritten in the field.
                    if (checkPhoneNumber(phone.toString())) viewModel.requestSmsCode(phone.toString())
                }
            }
        }
    }

    fun onSwitchClick(v: View) {

        if (inputMode == 0) {//邮箱
            tv_phone.hint = StringUtils2.getString(R.string.reset_pwd_enter_email_number)
            tv_phone.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // Clearing the text stops an entry typed for one mode from being sent as the other.
            tv_phone.setText("")
            inputMode = 1
            tv_change_email_or_phone.text = StringUtils2.getString(R.string.reset_swith_email_to_phone_info)
            tv_account.text = StringUtils2.getString(R.string.reset_pwd_phone_email_vpn_content)
            tv_sendSmsCode.text = StringUtils2.getString(R.string.remittace_send_emmail_link_info)
            tv_countryCode.visibility = View.GONE
        } else {//手机
            tv_phone.hint = StringUtils2.getString(R.string.reset_pwd_enter_phone_number)
            tv_phone.inputType = InputType.TYPE_CLASS_NUMBER
            // Re-enabled here, but this class never disables the field.
            tv_phone.setEnabled(true)
            tv_phone.setText("")
            inputMode = 0
            tv_change_email_or_phone.text = StringUtils2.getString(R.string.reset_swith_phone_to_email_info)
            tv_account.text = StringUtils2.getString(R.string.reset_pwd_phone_vpn_6_content)
            tv_sendSmsCode.text = StringUtils2.getString(R.string.remittace_send_msm_code_info)
            tv_countryCode.visibility = View.VISIBLE
        }
    }

    // Checks the number only for version 1; for other versions any non-empty text passes. Worked
    // cases: "712345678" passes; "0712345678" is rewritten to "712345678" and returns false, so
    // the user must tap again; "71234567" and "812345678" fail with a toast.
    private fun checkPhoneNumber(mobile: String): Boolean {
        if (RemitPrefs.getInstance().getVersion() == 1) {
            var isPhone = mobile.isNotEmpty()
            if (isPhone) {
                if (mobile.startsWith("0")) {
                    // 去掉开头的0并回填到输入框
                    val s1 = mobile.substring(1)
                    tv_phone.setText(s1)
                    // Puts the cursor at the end of the rewritten text so typing can continue.
                    tv_phone.setSelection(s1.length)
                    return false
                } else {
                    if (mobile.startsWith("7")) {
                        if(mobile.length != 9){
                            isPhone = false
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content))
                        }
                    } else {
                        isPhone = false
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.register_login_txt_check_phone_content))
                    }
                }
            }
            return isPhone
        }
        // sendSmsCodeOnclick has already rejected empty text, so from there this returns true.
        return mobile.isNotEmpty()
    }
}

/*
 * Runs the last step of a password reset, where the user enters the new password twice and submits
 * it. It reads the mobile, smsCodeId and smsCode values from the launching intent and passes them
 * unchanged to the view model. A shared text watcher keeps the submit button's state in step with
 * both fields. On submit the entries must match and pass PasswordChecker, and then the version
 * picks an SMS or email reset. When the view model reports success, the screen opens login, posts
 * a bus event and finishes.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.util.PasswordChecker
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ResetPwdViewModel
import kotlinx.android.synthetic.main.activity_reset_pwd_validte.*

class ValidteResetPwdActivity : BaseRemitActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_reset_pwd_validte
    }

    private var mobile: String? = null
    private var smsCodeId: String? = null
    private var smsCode: String? = null

    private val viewModel by viewModels<ResetPwdViewModel>()

    override fun initView() {

        // Each extra is read only if present, so a missing one leaves its field null and null is
        // passed to the reset call.
        if (intent.hasExtra("mobile")) mobile = intent?.getStringExtra("mobile")

        if (intent.hasExtra("smsCodeId")) smsCodeId = intent?.getStringExtra("smsCodeId")

        if (intent.hasExtra("smsCode")) smsCode = intent?.getStringExtra("smsCode")

        // When checked, the password shows as plain text; when unchecked, it is masked again. The
        // confirm field below works the same way.
        cb_pwd_edit_1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {//明文显示
                et_enter_new_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_enter_new_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }


        cb_pwd_edit_2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {//明文显示
                et_confirm_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_confirm_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }


        // One watcher serves both fields, so an edit in either one re-runs refreshSubmitState.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                refreshSubmitState()
            }
        }
        et_enter_new_pwd.addTextChangedListener(watcher)
        et_confirm_pwd.addTextChangedListener(watcher)
    }

    fun pswOnclick(v: View) {
        if (v.id == R.id.tv_change_password) {
            val enter_new_pwd_layout = et_enter_new_pwd.text.toString()
            val c = et_confirm_pwd.text.toString()

            // A mismatch only shows the tip. refreshSubmitState hides it again once the fields
            // match or one is cleared.
            if (enter_new_pwd_layout != c) {
                tv_tip.visibility = View.VISIBLE
                return
            }

            // The match is checked first, so this rule is applied to the shared value.
            if (!PasswordChecker.isValidPassword(et_confirm_pwd.text.toString())) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_pwp_tip))
                return
            }



            // Only version 1 resets by SMS; every other version value takes the email path, with
            // the same arguments.
            if(RemitPrefs.getInstance().getVersion() ==1){
                viewModel.resetPasswordBySms(smsCodeId, mobile, et_enter_new_pwd.text.toString(), smsCode)
            }else{
                viewModel.resetPasswordByEmail(smsCodeId, mobile, et_enter_new_pwd.text.toString(), smsCode)
            }

        }
    }


    override fun onViewModelBound() {
        super.onViewModelBound()

        // Only a true value acts; false leaves the user on this screen to try again.
        viewModel.resetSuccess.observe(this, Observer<Boolean> {
            if (it) {
                openActivity(RemitLoginActivity::class.java)
                // The login screen is opened before the event is posted, and this screen finishes
                // after both so it is not left on the back stack.
                LiveBus.getInstance().post("remit_reset_pwd_success", 1)
                finish()
            }
        })
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun refreshSubmitState() {
        val enterLength = et_enter_new_pwd.text.length
        val confirmLength = et_confirm_pwd.text.length
        if (enterLength != 0 && confirmLength != 0) {
            val enter_new_pwd_layout = et_enter_new_pwd.text.toString()
            val c = et_confirm_pwd.text.toString()
            if (enter_new_pwd_layout == c) tv_tip.visibility = View.GONE
        } else {
            tv_tip.visibility = View.GONE
        }

        if (et_enter_new_pwd.text.length > 0 && et_confirm_pwd.text.length > 0) {
            tv_change_password.isEnabled = true
            tv_change_password.background = resources.getDrawable(R.drawable.bg_btn_radius_24dp)
        } else {
            tv_change_password.isEnabled = false
            tv_change_password.background = resources.getDrawable(R.drawable.bg_btn_radius_gray_24dp)
        }

    }

}

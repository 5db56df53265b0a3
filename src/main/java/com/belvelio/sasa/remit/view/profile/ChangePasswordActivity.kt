/*
 * Lets a signed-in user change their password through three fields: current, new and confirmation.
 * Every edit in any field reruns updateSubmitButton, which enables the submit view only while all
 * three fields hold text. It also hides the mismatch tip once new and confirmation agree or one of
 * them is cleared. A tap on submit reaches pswOnclick, which checks the fields in a fixed order
 * and, if every check passes, hands the current and confirmed passwords to ProfileViewModel. When
 * the view model's sizeLiveData emits, the activity treats it as success, clears RemitCache and
 * opens the login screen.
 */
package com.belvelio.sasa.remit.view.profile

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.util.PasswordChecker
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ProfileViewModel

class ChangePasswordActivity : BaseRemitActivity() {

    private val viewModel:ProfileViewModel by viewModels()

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_password
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_change_password))
        // Each checkbox switches one field between plain and masked text: checked shows the
        // characters, unchecked masks them. This one governs the current password.
        findViewById<CheckBox>(R.id.cb_pwd_edit).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                findViewById<EditText>(R.id.et_current_psw).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                findViewById<EditText>(R.id.et_current_psw).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        // The pairing is not in order: cb_pwd_edit_1 drives the confirmation field, not the new
        // one.
        findViewById<CheckBox>(R.id.cb_pwd_edit_1).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                findViewById<EditText>(R.id.et_confirm_new_psw).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                findViewById<EditText>(R.id.et_confirm_new_psw).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        // cb_pwd_edit_2 drives the new-password field.
        findViewById<CheckBox>(R.id.cb_pwd_edit_2).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                findViewById<EditText>(R.id.et_new_psw).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                findViewById<EditText>(R.id.et_new_psw).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        // Each watcher acts only in afterTextChanged, so the button state is recomputed from the
        // final text of every edit. The other two callbacks are left empty.
        findViewById<EditText>(R.id.et_current_psw).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<EditText>(R.id.et_new_psw).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<EditText>(R.id.et_confirm_new_psw).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }



    /**
     * Only tv_change_password is handled. The checks run as match, then strength, then difference
     * from the current password, and the first failure returns without calling the view model. So
     * a weak new password that also equals the current one gets only the strength toast.
     */
    fun pswOnclick(v: View) {
        when (v.id) {
            R.id.tv_change_password -> {
                // A mismatch is shown inline in tv_tip rather than as a toast. updateSubmitButton
                // hides it again once the two fields agree.
                if (findViewById<EditText>(R.id.et_new_psw).text.toString() != findViewById<EditText>(R.id.et_confirm_new_psw).text.toString()){
                    findViewById<TextView>(R.id.tv_tip).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_tip).text=StringUtils2.getString(R.string.text_pw_tip_01)
                    return
                }
                // PasswordChecker decides the strength rule. A rejection is reported by toast and
                // leaves tv_tip as it was.
                if(!PasswordChecker.isValidPassword(
                        findViewById<EditText>(R.id.et_new_psw).text.toString())
                ){
                    ToastUtil.show(StringUtils2.getString(R.string.text_pwp_tip))
                    return
                }

                // Reusing the current password is rejected. For example, current "abc123" with new
                // and confirmation both "abc123" passes the match check but shows the
                // same-password tip here.
                if (findViewById<EditText>(R.id.et_new_psw).text.toString() == findViewById<EditText>(R.id.et_current_psw).text.toString()) {
                    findViewById<TextView>(R.id.tv_tip).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_tip).text=StringUtils2.getString(R.string.text_pw_tip_new_and_old_not_the_same)
                    return
                }

                // The confirmation text is sent as the new password. It equals et_new_psw at this
                // point because the first check passed.
                viewModel.changePassword(
                    findViewById<EditText>(R.id.et_current_psw).text.toString(),
                    findViewById<EditText>(R.id.et_confirm_new_psw).text.toString()
                )
            }
        }
    }
    /**
     * The tip is hidden when new and confirmation are both filled and equal, or when either is
     * empty. With both filled but different, say "pass1" and "pass", it keeps whatever visibility
     * it had, so only pswOnclick ever shows it. Submit is enabled, with the active background,
     * whenever all three fields have text; validity is left to pswOnclick.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateSubmitButton() {
        if (findViewById<EditText>(R.id.et_new_psw).text.isNotEmpty()&&findViewById<EditText>(R.id.et_confirm_new_psw).text.isNotEmpty()) {

                if (findViewById<EditText>(R.id.et_new_psw).text.toString() == findViewById<EditText>(R.id.et_confirm_new_psw).text.toString()) {
                    findViewById<TextView>(R.id.tv_tip).visibility=View.GONE
                }

        }else{
            findViewById<TextView>(R.id.tv_tip).visibility=View.GONE
        }
        val tvSubmit = findViewById<TextView>(R.id.tv_change_password)
        if (findViewById<EditText>(R.id.et_current_psw).text.isNotEmpty()
            && findViewById<EditText>(R.id.et_new_psw).text.isNotEmpty()
            && findViewById<EditText>(R.id.et_confirm_new_psw).text.isNotEmpty()) {
            findViewById<View>(R.id.tv_change_password).isEnabled = true

             tvSubmit.background = resources.getDrawable(R.drawable.bg_btn_radius_24dp)
        } else {
            findViewById<View>(R.id.tv_change_password).isEnabled = false
            tvSubmit.background = resources.getDrawable(R.drawable.bg_btn_radius_gray_24dp)
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        viewModel.apply {

            // Any value emitted by sizeLiveData is taken as a successful change, and its content
            // is ignored. The whole RemitCache is cleared before the login screen opens.
            sizeLiveData.observe(this@ChangePasswordActivity, Observer {
                ToastUtil.show(StringUtils2.getString(R.string.change_pwd_success_lly))
                RemitCache.clearAll()
                openActivity(RemitLoginActivity::class.java)
            })
        }
    }

}

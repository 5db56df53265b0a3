/*
 * Runs the first page of a registration form. It collects country, mobile number, passwords, email
 * and a promo or referral code into a RegisterInfoBean that RemitCache shares under
 * "REGISTER_INFO". initView attaches watchers and focus listeners that set passwordValid and
 * confirmPasswordValid and then call refreshNextButton, which turns tv_next on or off. The country
 * list comes from the view model and a default country is applied in onViewModelBound. regClick
 * handles the country picker and the next step. RemitSp version 2 swaps the promo field for a
 * referral field and makes email mandatory.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.RegexUtil
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RegisterInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.util.LiveDataUtil
import com.belvelio.sasa.remit.util.PasswordChecker
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.AboutMeViewModel

class RemitRegisterActivity : BaseRemitActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_register
    }


    private val viewModel by viewModels<AboutMeViewModel>()

    /**
     * Reads the bean kept in RemitCache under the key that regClick writes back, so returning to
     * this screen shows values saved earlier. The cast throws ClassCastException if that key holds
     * some other type.
     */
    private val registerInfo: RegisterInfoBean = RemitCache.cacheValueOrPut("REGISTER_INFO", RegisterInfoBean()) as RegisterInfoBean
    /**
     * Guards onStart so that it fills the fields only once per activity instance.
     */
    private var fieldsFilled = false

    /**
     * These flags are set by the password watchers and focus listeners and read by
     * refreshNextButton. Clearing a field does not reset its flag.
     */
    var passwordValid = false
    var confirmPasswordValid = false

    override fun initView() {
        // The number 1 is formatted into the title string as this page's step.
        setTitleText(StringUtils2.formatString(R.string.text_title_personal_info, 1))
        // The loaded list is picked up through countryListLoaded, which onViewModelBound observes.
        viewModel.loadCountryList()
        findViewById<TextView>(R.id.tv_your_country).setText(RemitStatusHelper.getRequiredLabel(R.string.text_reg_your_country))
        findViewById<TextView>(R.id.tv_mobile_number).setText(RemitStatusHelper.getRequiredLabel(R.string.text_reg_mobile_number))
        findViewById<TextView>(R.id.tv_create_password).setText(RemitStatusHelper.getRequiredLabel(R.string.text_reg_create_password))
        findViewById<TextView>(R.id.tv_confirm_password).setText(RemitStatusHelper.getRequiredLabel(R.string.text_reg_confirm_password))
        if (RemitSp.getInstance().version == 2) {
            findViewById<TextView>(R.id.tv_email_address).setText(RemitStatusHelper.getRequiredLabel(R.string.text_reg_email_address_optional))
        }
        // Version 2 hides promo code and shows referral code. regClick still saves both fields.
        if (RemitSp.getInstance().version == 2) {
            findViewById<TextView>(R.id.tv_promo_code).visibility = View.GONE
            findViewById<EditText>(R.id.et_promo_code).visibility = View.GONE
            findViewById<TextView>(R.id.tv_peferral_code).visibility = View.VISIBLE
            findViewById<EditText>(R.id.et_peferral_code).visibility = View.VISIBLE
        }
        // Country and mobile number have no validation of their own. Any edit only re-evaluates
        // the button.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable) {
                refreshNextButton()
            }
        }

        // This watcher validates while typing without a toast. Empty text leaves passwordValid
        // unchanged, but refreshNextButton still disables the button because it also requires
        // non-empty text.
        val textWatcherPassword_1 = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable) {
                if (p0.isEmpty()) {
                    refreshNextButton()
                    return
                }
                if (!checkPassword(findViewById<EditText>(R.id.et_create_password).text)) {
                    passwordValid = false
                    refreshNextButton()
                    return
                }
                passwordValid = true
                refreshNextButton()
            }
        }

        // This watcher mirrors the create-password watcher for the confirm field and sets
        // confirmPasswordValid.
        val textWatcherPassword_2 = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable) {
                if (p0.isEmpty()) {
                    refreshNextButton()
                    return
                }
                if (!checkPassword(findViewById<EditText>(R.id.et_confirm_password).text)) {
                    confirmPasswordValid = false
                    refreshNextButton()
                    return
                }
                confirmPasswordValid = true
                refreshNextButton()
            }
        }

        findViewById<EditText>(R.id.et_your_country).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_mobile_number).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_create_password).addTextChangedListener(textWatcherPassword_1)
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(textWatcherPassword_2)
        // On focus loss the password is checked again, this time with a toast. A failure returns
        // without refreshing the button, because the text watcher already refreshed it after the
        // last edit.
        findViewById<EditText>(R.id.et_create_password).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (!b) {
                if (!checkPassword(findViewById<EditText>(R.id.et_create_password).text, true)){
                    passwordValid = false
                    return@OnFocusChangeListener
                }
                passwordValid = true
                refreshNextButton()
            }
        }

        // Same focus-loss check for the confirm field, updating confirmPasswordValid.
        findViewById<EditText>(R.id.et_confirm_password).onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (!b) {
                if (!checkPassword(findViewById<EditText>(R.id.et_confirm_password).text, true)) {
                    confirmPasswordValid = false
                    return@OnFocusChangeListener
                }
                confirmPasswordValid = true
                refreshNextButton()
            }
        }
        // The promotions choice is written into the bean right away. The other inputs are copied
        // only when tv_next is clicked.
        findViewById<CheckBox>(R.id.checkbox_send_me_promotions).setOnCheckedChangeListener { compoundButton, b ->
            registerInfo.notifyPromotions = b
        }


    }

    /**
     * Requires a length from 8 to 16 inclusive, then RegexUtil.isValidPassword. For example, 7
     * characters fail before the regex runs and 16 can pass. Both failures show the same toast,
     * and only when isShowToast is true. A null password throws at the !! operator.
     */
    fun checkPassword(password: Editable?,isShowToast:Boolean?=false): Boolean {
        val length = password!!.length
        if (length < 8 || length > 16) {
            if (isShowToast==true){
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.remittace_login_check_input_pwd_toast))
            }
            return false
        }
        if (!RegexUtil.isValidPassword(password.toString())) {
            if (isShowToast==true){
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.remittace_login_check_input_pwd_toast))
            }
            return false
        }
        return true
    }

    /**
     * The first start fills the inputs from registerInfo, and later starts keep the text typed
     * before the user left. Both password fields receive the same stored password, and setting
     * the text runs the attached watchers.
     */
    override fun onStart() {
        super.onStart()
        if (fieldsFilled) return
        fieldsFilled = true
        findViewById<EditText>(R.id.et_your_country).setText(registerInfo.countryName_01)
        // An empty stored code shows the literal "CC". The picker or the default-country observer
        // later replaces it with "+" and the area code.
        findViewById<EditText>(R.id.et_mobile_code).setText(if (registerInfo.mobileCode_01.isEmpty()) "CC" else registerInfo.mobileCode_01)
        findViewById<EditText>(R.id.et_mobile_number).setText(registerInfo.mobile)
        findViewById<EditText>(R.id.et_email_address).setText(registerInfo.email)
        findViewById<EditText>(R.id.et_create_password).setText(registerInfo.password)
        findViewById<EditText>(R.id.et_confirm_password).setText(registerInfo.password)
        findViewById<EditText>(R.id.et_promo_code).setText(registerInfo.promoCode)
        findViewById<EditText>(R.id.et_peferral_code).setText(registerInfo.feralCode)

    }

    // Enables the next button only when the required fields are filled and both passwords passed validation
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun refreshNextButton() {
        // A hidden country or mobile field counts as satisfied. Country needs only non-empty text,
        // but mobile uses isNotBlank, so a number made only of spaces keeps the button off. The
        // non-empty checks on the passwords are needed because the validity flags stay true after
        // a field is cleared.
        val formComplete = (findViewById<EditText>(R.id.et_your_country).visibility == View.VISIBLE && findViewById<EditText>(R.id.et_your_country).text.isNotEmpty() || findViewById<EditText>(R.id.et_your_country).visibility != View.VISIBLE) &&
                (findViewById<EditText>(R.id.et_mobile_number).visibility == View.VISIBLE && findViewById<EditText>(R.id.et_mobile_number).text.isNotBlank() || findViewById<EditText>(R.id.et_mobile_number).visibility != View.VISIBLE) &&
                (findViewById<EditText>(R.id.et_create_password).text.isNotEmpty()) &&
                (findViewById<EditText>(R.id.et_confirm_password).text.isNotEmpty()) &&
                (passwordValid && confirmPasswordValid)
        findViewById<TextView>(R.id.tv_next).isEnabled = formComplete
        // The background color reflects the enabled state: gray21 when the form is complete,
        // gray15 otherwise.
        if (formComplete) {
            findViewById<TextView>(R.id.tv_next).setBackgroundColor(resources.getColor(R.color.text_color_gray21))
        } else {
            findViewById<TextView>(R.id.tv_next).setBackgroundColor(resources.getColor(R.color.text_color_gray15))
        }
    }


    /**
     * Dispatches on the clicked view's id. Ids other than the country field and tv_next do
     * nothing.
     */
    fun regClick(v: View) {
        when (v.id) {
            R.id.et_your_country -> {
                // The listener's index i is used in viewModel.countries, so countryNames must list
                // the countries in the same order. 700 is passed to the helper as given.
                RemitStatusHelper.showPullDownWindow(findViewById(R.id.et_your_country), this@RemitRegisterActivity, viewModel.countryNames, 700).setListener { i ->
                    registerInfo.country = viewModel.countries[i].countryId
                    findViewById<EditText>(R.id.et_your_country).setText(viewModel.countries[i].countryName)
                    registerInfo.countryName_01 = findViewById<EditText>(R.id.et_your_country).text.toString()
                    // The field and mobileCode_01 get a "+" prefix, while mobileCode keeps the
                    // bare code. For example, area code 63 gives "+63" and 63.
                    findViewById<EditText>(R.id.et_mobile_code).setText("+" + viewModel.countries[i].areaCode)
                    registerInfo.mobileCode_01 = findViewById<EditText>(R.id.et_mobile_code).text.toString()
                    registerInfo.mobileCode = viewModel.countries[i].areaCode
                }
            }
            R.id.tv_next -> {
                // The two password texts must match exactly before PasswordChecker, a check
                // separate from checkPassword, runs on the confirmed value.
                if (findViewById<EditText>(R.id.et_create_password).text.toString() != findViewById<EditText>(R.id.et_confirm_password).text.toString()) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_pw_tip_01))
                    return
                }
                if (!PasswordChecker.isValidPassword(findViewById<EditText>(R.id.et_confirm_password).text.toString())) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_pwp_tip))
                    return
                }
                // Email is stored before the version-2 emptiness check. A rejected click therefore
                // still updates the bean's email, while the fields below stay unchanged.
                registerInfo.email = findViewById<EditText>(R.id.et_email_address).text.toString()
                if (RemitSp.getInstance().version == 2 && StringUtils2.isEmpty(registerInfo.email)) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.remittace_email_address_is_not_empty_info))
                    return
                }
                registerInfo.mobile = findViewById<EditText>(R.id.et_mobile_number).text.toString()
                // The confirm field is saved as the password. It equals the create field, as
                // checked above.
                registerInfo.password = findViewById<EditText>(R.id.et_confirm_password).text.toString()
                registerInfo.promoCode = findViewById<EditText>(R.id.et_promo_code).text.toString()
                registerInfo.feralCode = findViewById<EditText>(R.id.et_peferral_code).text.toString()
                // The updated bean is stored back under the shared key, so
                // RemitRegisterTwoActivity and later visits to this screen can read it.
                RemitCache.cacheValueOrPut("REGISTER_INFO", registerInfo)
                openActivity(RemitRegisterTwoActivity::class.java)
            }
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // The loaded value is ignored. Only a bean with an empty country gets the first list entry
        // as its default, so a country chosen earlier is kept. An empty list makes index 0 throw.
        LiveDataUtil.observe(viewModel.countryListLoaded,this){ loaded: Boolean? ->
            if (StringUtils2.isEmpty(registerInfo.country)) {
                registerInfo.country = viewModel.countries.get(0).countryId
                findViewById<EditText>(R.id.et_your_country).setText(viewModel.countries[0].countryName)
                registerInfo.countryName_01 = findViewById<EditText>(R.id.et_your_country).text.toString()
                findViewById<EditText>(R.id.et_mobile_code).setText("+" + viewModel.countries.get(0).areaCode)
                registerInfo.mobileCode_01 = findViewById<EditText>(R.id.et_mobile_code).text.toString()
                registerInfo.mobileCode = viewModel.countries.get(0).areaCode
            }
        }
    }

}

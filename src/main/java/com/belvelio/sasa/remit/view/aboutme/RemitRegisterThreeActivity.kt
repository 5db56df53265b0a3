/*
 * Collects the address part of registration (street, suburb, city, province and postal code) into
 * a RegisterInfoBean shared through RemitCache. initView labels the fields and adapts them to the
 * RemitPrefs version: version 2 hides the postal code and swaps the province picker for a typed
 * field. It also wires every input and both checkboxes to updateSubmitButton. onStart copies the
 * bean into the fields and onPause copies them back, so values survive leaving and returning.
 * Pressing tv_set_register saves the fields and calls register; sizeLiveData then triggers a
 * login, and loginToken opens the success dialog.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.URLSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.belvelio.sasa.common.AppConfig
import com.belvelio.sasa.common.activity.WebParamsBuilder
import com.belvelio.sasa.common.activity.WebViewActivity
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProvinceBean
import com.belvelio.sasa.remit.model.RegisterInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.util.LiveDataUtil
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.viewmodel.AboutMeViewModel

class RemitRegisterThreeActivity : BaseRemitActivity() {
    private val viewModel: AboutMeViewModel by ViewModelLazy(this, AboutMeViewModel::class, { viewModelStore }, { defaultViewModelProviderFactory })
    /**
     * Read once at construction from RemitCache under "REGISTER_INFO", with a new RegisterInfoBean
     * as the fallback. This one instance is mutated by onPause and regClick and read by
     * submitRegister and the dialog. The cast throws ClassCastException if another type is cached
     * under that key.
     */
    private val registerInfo : RegisterInfoBean = RemitCache.cacheValueOrPut("REGISTER_INFO", RegisterInfoBean()) as RegisterInfoBean
    /**
     * Set only by the province picker in regClick; while it is null, version 1 leaves the county
     * already in the bean unchanged.
     */
    var selectedProvince : ProvinceBean? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_register_three
    }

    override fun initView() {
        setTitleText(StringUtils2.getFormatString(R.string.text_title_personal_info, 3))
        viewModel.loadProvinces()
        findViewById<TextView>(R.id.tv_street_address).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_street_address)
        findViewById<TextView>(R.id.tv_suburb).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_suburb)
        findViewById<TextView>(R.id.tv_city).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_city)
        findViewById<TextView>(R.id.tv_select_province).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_select_province)
        findViewById<TextView>(R.id.tv_postal_code).text = RemitStatusHelper.getRequiredLabel(R.string.text_postal_code)

        // Version 2 hides the postal code label and input; updateSubmitButton checks visibility,
        // so a hidden postal code no longer blocks submitting.
        if (RemitPrefs.getInstance().getVersion() == 2){
            findViewById<TextView>(R.id.tv_postal_code).visibility = View.GONE
            findViewById<EditText>(R.id.et_postal_code).visibility = View.GONE
        }

        // One watcher serves all six inputs, so any edit, including the setText calls in onStart
        // and the picker, re-evaluates the submit button.
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) { updateSubmitButton() }
        }
        findViewById<EditText>(R.id.et_street_address).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_suburb).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_city).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_select_province).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_select_uk_province).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.et_postal_code).addTextChangedListener(textWatcher)

        // 设置隐私政策超链接
        val privacyPolicyText = StringUtils2.getString(R.string.text_privacy_policy)
        val spannableString = SpannableString(privacyPolicyText)
        // Version 2 links to AppConfig.serverEnvName and other versions to AppConfig.buildTag; the
        // checkbox listener below repeats this choice, so both places must change together.
        val url =  if ( RemitPrefs.getInstance().getVersion() == 2) AppConfig.serverEnvName else AppConfig.buildTag
        val urlSpan = URLSpan(url)
        // The link covers index 15 to the end of text_privacy_policy, so that string must be at
        // least 15 characters long in every translation or setSpan throws
        // IndexOutOfBoundsException.
        spannableString.setSpan(urlSpan, 15, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val checkBox = findViewById<CheckBox>(R.id.checkbox_privacy_policy)
        checkBox.text = spannableString


        findViewById<CheckBox>(R.id.checkbox_info).setOnCheckedChangeListener { buttonView, isChecked -> updateSubmitButton() }
        // Checking the box also opens the policy page in WebViewActivity; unchecking only
        // refreshes the button. The checked state is what updateSubmitButton requires.
        findViewById<CheckBox>(R.id.checkbox_privacy_policy).setOnCheckedChangeListener { buttonView, isChecked ->
            updateSubmitButton()
            if (isChecked){
                WebViewActivity.open(mContext, WebParamsBuilder().setLoadUrl(if (RemitPrefs.getInstance().getVersion() == 2) AppConfig.serverEnvName else AppConfig.buildTag))
            }
        }

        // Version 2 shows et_select_uk_province instead of the picker field; onPause, regClick and
        // updateSubmitButton read this typed field for any version other than 1.
        if (RemitPrefs.getInstance().getVersion() == 2) {
            findViewById<EditText>(R.id.et_select_province).visibility = View.GONE
            findViewById<EditText>(R.id.et_select_uk_province).visibility = View.VISIBLE
        }
    }

    /**
     * Fields are refilled from the bean on every start, replacing what the views held. The picked
     * province's name, or county when none is picked, goes into et_select_province, the field shown
     * in version 1.
     */
    override fun onStart() {
        super.onStart()
        findViewById<EditText>(R.id.et_street_address).setText(registerInfo.address1)
        findViewById<EditText>(R.id.et_suburb).setText(registerInfo.address2)
        findViewById<EditText>(R.id.et_city).setText(registerInfo.city)
        findViewById<EditText>(R.id.et_select_province).setText(selectedProvince?.provinceName ?: registerInfo.county)
        findViewById<EditText>(R.id.et_postal_code).setText(registerInfo.postcode)
    }

    /**
     * Writes the fields back to the shared bean. In version 1 county becomes the picked province's
     * id, or keeps its old value when nothing was picked. Other versions take the UK field's text.
     * If that text is empty, a toast is shown and the method returns before county and postcode
     * are written.
     */
    override fun onPause() {
        super.onPause()
        registerInfo.address1 = findViewById<EditText>(R.id.et_street_address).text.toString()
        registerInfo.address2 = findViewById<EditText>(R.id.et_suburb).text.toString()
        registerInfo.city = findViewById<EditText>(R.id.et_city).text.toString()
        if (RemitPrefs.getInstance().getVersion() == 1) {
            if (selectedProvince != null) {
                registerInfo.county = selectedProvince!!.provinceId
            }
        }else{
            val ukProvince = findViewById<EditText>(R.id.et_select_uk_province)
            if (TextUtils.isEmpty(ukProvince.text)) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_hint_select_uk_is_empty_province))
                return
            }
            registerInfo.county = findViewById<EditText>(R.id.et_select_uk_province).text.toString()
        }
        registerInfo.postcode = findViewById<EditText>(R.id.et_postal_code).text.toString()
    }

    /**
     * Enables tv_set_register only when street, suburb and city are not blank, the province text
     * is non-empty, the postal code is filled or hidden, and both checkboxes are checked. Example:
     * a street of "  " is blank, so the button stays disabled with gray15 even if everything else
     * is set.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateSubmitButton() {

        val postalCode = findViewById<EditText>(R.id.et_postal_code)
        // 使用可见性变量
        val isPostalCodeVisible = postalCode.visibility == View.VISIBLE
        val isPostalCodeValid = if (isPostalCodeVisible) postalCode.text.isNotBlank() else true

        // Version 1 reads the picker field and any other version reads the UK text field. Province
        // is tested with isNotEmpty, so unlike the other fields a value of only spaces passes.
        val province : String
        if (RemitPrefs.getInstance().getVersion() == 1) {
            province = findViewById<EditText>(R.id.et_select_province).text.toString()
        }else{
            province = findViewById<EditText>(R.id.et_select_uk_province).text.toString()
        }
        val submit   = findViewById<TextView>(R.id.tv_set_register)
        val street   = findViewById<EditText>(R.id.et_street_address).text
        val suburb   = findViewById<EditText>(R.id.et_suburb).text
        val city     = findViewById<EditText>(R.id.et_city).text
        val allFilled = street.isNotBlank() && suburb.isNotBlank() && city.isNotBlank() && province.isNotEmpty() && isPostalCodeValid
        val chk1 = findViewById<CheckBox>(R.id.checkbox_info).isChecked
        val chk2 = findViewById<CheckBox>(R.id.checkbox_privacy_policy).isChecked
        if (allFilled && chk1 && chk2) {
            submit.isEnabled = true
            submit.setBackgroundColor(resources.getColor(R.color.text_color_gray21))
        } else {
            submit.isEnabled = false
            submit.setBackgroundColor(resources.getColor(R.color.text_color_gray15))
        }
    }

    /**
     * Dispatches clicks by view id; the two checkbox branches do nothing, because their listeners
     * set in initView already handle changes.
     */
    fun regClick(v: View) {
        when (v.id) {
            R.id.et_select_province -> {
                findViewById<EditText>(R.id.et_select_province).let {
                    // The picker lists viewModel.provinceNames, and the chosen index is looked up
                    // in viewModel.provinces. Both lists must therefore have the same order and be
                    // loaded, via loadProvinces in initView, before the click.
                    RemitStatusHelper.showPullDownWindow(
                        it,
                        this,
                        viewModel.provinceNames,
                        500
                    ).setListener(object : BottomDialogBuilder.ItemSelectListener{
                        override fun onItemSelected(index: Int) {
                            selectedProvince = viewModel.provinces[index]
                            // Showing the name fires the shared text watcher, which refreshes the
                            // submit button.
                            findViewById<EditText>(R.id.et_select_province).setText(selectedProvince!!.provinceName)
                        }
                    })
                }
            }
            R.id.checkbox_info -> {
            }
            R.id.checkbox_privacy_policy -> {

            }
            R.id.tv_set_register -> {
                // Repeats the saving done in onPause so the bean is current before register runs.
                // In version 2 an empty UK province shows the toast and returns without calling
                // register.
                registerInfo.address1 = findViewById<EditText>(R.id.et_street_address).text.toString()
                registerInfo.address2 = findViewById<EditText>(R.id.et_suburb).text.toString()
                registerInfo.city = findViewById<EditText>(R.id.et_city).text.toString()
                if (RemitPrefs.getInstance().getVersion() == 1) {
                    if (selectedProvince != null) {
                        registerInfo.county = selectedProvince!!.provinceId
                    }
                }else{
                    val ukProvince = findViewById<EditText>(R.id.et_select_uk_province)
                    if (TextUtils.isEmpty(ukProvince.text)) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_hint_select_uk_is_empty_province))
                        return
                    }
                    registerInfo.county = findViewById<EditText>(R.id.et_select_uk_province).text.toString()
                }
                registerInfo.postcode = findViewById<EditText>(R.id.et_postal_code).text.toString()
                viewModel.register()
            }
        }
    }

    /**
     * A successful register posts 1 on sizeLiveData, which starts the login. The resulting loginToken
     * then opens the success dialog.
     */
    override fun onViewModelBound() {
        super.onViewModelBound()
        LiveDataUtil.observe(viewModel.sizeLiveData, this) {
            submitRegister()
        }
        LiveDataUtil.observe(viewModel.loginToken, this) {
            showSuccessDialog(it)
        }
    }

    /**
     * Logs in with the new account, using the bean's mobile in version 1 and its email otherwise,
     * together with its password.
     */
    fun submitRegister(){
        val mobile : String
        val password : String

        if ( RemitPrefs.getInstance().getVersion() == 1) {
            mobile = registerInfo.mobile
        }else{
            mobile = registerInfo.email
        }
        password = registerInfo.password

        val userInfo = UserCookies.getUserInfo()
        // The area code comes from UserCookies' user info, not from the bean; the let block only
        // runs the call and does not use its receiver.
        registerInfo.let { viewModel.loginWithAreaCode(mobile, password, userInfo.mobileCode) }

    }

    /**
     * Shows a message with a single "Ok" button; no cancel text is passed and onCancel does
     * nothing. Ok opens ResetPwdCodeActivity with the bean's mobile and mobileCode, fromType 1,
     * and the login token as authToken.
     */
    fun showSuccessDialog(token : String ){

        val dialogMessage = StringUtils2.getString(R.string.remit_register_success_title_o)

        val dialog = DialogHelper.showDialog(
            this,
            0,
            "",
            dialogMessage,
            "Ok",
            null,
            object : DialogHelper.OkCancelCallback {
                override fun onOk() {
                    val intent = Intent(mContext, ResetPwdCodeActivity::class.java)
                    intent.putExtra("mobile", registerInfo.mobile)
                    intent.putExtra("mobileCode", registerInfo.mobileCode)
                    intent.putExtra("fromType", 1)
                    intent.putExtra("authToken", token)
                    startActivity(intent)
                }

                override fun onCancel() {

                }
            })

        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false)


    }

}

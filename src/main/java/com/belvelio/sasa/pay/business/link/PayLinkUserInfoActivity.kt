/*
 * Collects identity details for linking a payment account and submits them through
 * PayLinkUserInfoViewModel. Text edits, the identity-type dialog, the date picker and the
 * country-choice event all call refreshSubmitButton. That method runs isFormValid, which decides
 * whether the submit button is enabled and also copies the current input into the private fields
 * that the submit click sends. The view model replies through sizeLiveData, where 1 moves on to
 * bank-type selection and closes this screen, and through errorMessage, which opens a dialog that
 * can only be dismissed. The issuing country is chosen on another screen and comes back as a
 * LiveBus event carrying TAG.
 */
package com.belvelio.sasa.pay.business.link

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.TimePickerView
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.mvvm.event.PayEvents
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayIdentity
import com.belvelio.sasa.pay.bean.PayCountryModel
import kotlinx.android.synthetic.main.activity_pay_link_user_info.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class PayLinkUserInfoActivity : PayBaseActivity<PayLinkUserInfoViewModel>() {
    companion object {
        @JvmField
        var TAG = PayLinkUserInfoActivity::class.java.simpleName
    }

    /**
     * Cached form values; isFormValid fills them in as it checks each field, and the submit click
     * sends them.
     */
    private var firstName: String = ""
    private var lastName: String = ""
    /**
     * -1 means no type chosen yet, which keeps isFormValid false; 0 is national ID and 1 is
     * passport, as offered in showIdentityTypeDialog.
     */
    private var identityType: Int = -1
    private var identityId: String = ""
    private var issuingCountry: String = ""
    private var expiryDate: String = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_link_user_info
    }

    override fun initViews() {
        setTitle2(StringUtil.getString(R.string.pay_txt_personal_details))

        val skip = titleBar.setRightText(StringUtil.getString(R.string.common_ctrl_skip))
        skip.setTextColor(resources.getColor(R.color.color_main))
        // Skipping submits every detail as null, with type 0 and status false; on success,
        // sizeLiveData still leads to bank-type selection.
        skip.setOnClickListener {
            viewModel.submitPersonalDetails(null, null, 0, null, null, null, false)
        }

        tv_sub.setOnClickListener {
            PaySelectBankTypeActivity.start(this)
            finish()
        }
        tv_identity_type.setOnClickListener {
            showIdentityTypeDialog()
        }
        tv_issuing.setOnClickListener {
            // TAG lets observeViewModel match the chooser's result back to this screen.
            PayChooseCountryActivity.start(this, "", TAG)
        }
        tv_time.setOnClickListener {
            showDatePickerDialog()
        }
        // Sends the values last cached by isFormValid with status true; refreshSubmitButton
        // disables this button whenever isFormValid returns false.
        tv_sub.setOnClickListener {
            viewModel.submitPersonalDetails(
                firstName,
                lastName,
                identityType,
                identityId,
                expiryDate,
                issuingCountry,
                true
            )
        }

        addTextWatchers()
    }

    override fun observeViewModel() {
        super<PayBaseActivity>.observeViewModel()
        // The view model posts 1 after any successful submit, from either the full form or the
        // skip action; any other value is ignored.
        viewModel.sizeLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                if (t == 1) {
                    PaySelectBankTypeActivity.start(this@PayLinkUserInfoActivity)
                    this@PayLinkUserInfoActivity.finish()
                }
            }
        })
        // Only responses with code 612 arrive here, and they are shown in a dialog instead of
        // going through errorLiveData.
        viewModel.errorMessage.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                displayError(t)
            }
        })
        // Country choices are broadcast, so the tag check ignores results that were requested with
        // any other tag.
        LiveBus.get().with(PayEvents.chooseCountry, PayCountryModel::class.java)
            .observeEvent(this, object : Observer<PayCountryModel> {
                override fun onChanged(
                    countryModel: PayCountryModel
                ) {
                    if (countryModel.tag == TAG) {
                        tv_issuing.text = countryModel.countryName
                        refreshSubmitButton()
                    }
                }
            })
    }

    /**
     * Identity type, expiry date and country come from dialogs rather than typing, so only these
     * three text inputs need a watcher.
     */
    private fun addTextWatchers() {
        et_first_name.addTextChangedListener(textWatcher)
        et_last_name.addTextChangedListener(textWatcher)
        tv_identity_id.addTextChangedListener(textWatcher)
    }

    /**
     * Only afterTextChanged does work: each finished edit runs validation again.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            refreshSubmitButton()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    private fun refreshSubmitButton() {
        val isValid: Boolean = isFormValid()
        tv_sub.isEnabled = isValid
        tv_sub.isClickable = isValid
    }

    /**
     * Checks fields in order and stops at the first empty one, so every field after it keeps its
     * earlier cached value. Expiry date and country are read only for a passport; with a national
     * ID (0) they keep whatever was last read, or empty if never read.
     */
    private fun isFormValid(): Boolean {
        firstName = et_first_name.text.toString()
        if (TextUtils.isEmpty(firstName)) return false
        lastName = et_last_name.text.toString()
        if (TextUtils.isEmpty(lastName)) return false
        if (identityType < 0) return false
        identityId = tv_identity_id.text.toString()
        if (TextUtils.isEmpty(identityId)) return false
        // A passport also needs an expiry date and an issuing country
        if (identityType == 1) {
            expiryDate = tv_time.text.toString()
            if (TextUtils.isEmpty(expiryDate)) return false
            issuingCountry = tv_issuing.text.toString()
            if (TextUtils.isEmpty(issuingCountry)) return false
        }
        return true
    }

    /**
     * The two hint views show only for a passport, matching the extra fields isFormValid requires
     * for type 1; validation runs again because changing the type can make the form valid or
     * invalid.
     */
    private fun updateIdentityType(identity: PayIdentity) {
        identityType = identity.identityId
        tv_identity_type.text = identity.identityName
        if (identityType == 1) {
            tv_date_tip.visibility = View.VISIBLE
            tv_country_tip.visibility = View.VISIBLE
        } else {
            tv_date_tip.visibility = View.GONE
            tv_country_tip.visibility = View.GONE
        }
        refreshSubmitButton()
    }

    private fun showIdentityTypeDialog() {
        // The ids 0 and 1 given here become identityType through updateIdentityType.
        val choosables: MutableList<BottomListDialog.Choosable> = ArrayList()
        choosables.add(PayIdentity(0, StringUtil.getString(R.string.pay_txt_link_identity_type_national_id)))
        choosables.add(PayIdentity(1, StringUtil.getString(R.string.pay_txt_link_identity_type_passport)))
        val dialog = BottomListDialog(
            this,
            rl_root,
            R.string.pay_txt_link_identity_choose,
            0,
            choosables,
            object : BottomListDialog.OnChooseListener {
                override fun onChoose(choosed: BottomListDialog.Choosable?) {
                    // Every offered item is an PayIdentity, so the cast holds.
                    updateIdentityType(choosed as PayIdentity)
                }
            })
        dialog.show()
    }

    /**
     * Shows the message with just an OK text, and its listener dismisses the dialog on either
     * button.
     */
    private fun displayError(errorMessage: String) {
        val dialog = ConfirmDialog(this)
        dialog.setTitle(StringUtil.getString(R.string.common_oops))
        dialog.setContent(errorMessage)
        dialog.setOkText(StringUtil.getString(R.string.common_ctrl_ok))
        dialog.setListener(
            DismissDialogListener()
        ).buildDialog()
            .show()
    }

    private fun showDatePickerDialog() {
        // Upper bound of the picker, ten years from the current moment; the lower bound is the
        // current moment itself.
        val cal: Calendar = Calendar.getInstance()
        cal.add(Calendar.YEAR, 10)

        TimePickerView.Builder(
            this,
            object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, view: View?) {
                    // Only year and month are kept, e.g. the third month of a year becomes
                    // "YYYY-03", and isFormValid later reads this text as the expiry date.
                    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
                    tv_time.text = sdf.format(date)
                    refreshSubmitButton()
                }
            }
        )
            .setSubmitText(StringUtil.getString(R.string.common_ctrl_confirm))
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setRangDate(Calendar.getInstance(), cal)
            .build().show()
    }
}

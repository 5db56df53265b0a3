/*
 * Runs the second step of a multi-step registration form, which collects name, nationality, ID
 * document, occupation, gender and birth date. A RegisterInfoBean kept in RemitCache under
 * "REGISTER_INFO" carries the values between steps. On the first start the fields are filled from
 * it. A shared text watcher re-checks the required fields after every edit and turns the Next
 * button on or off. Nationality, document type, gender and birth date are chosen through pull-down
 * pickers and a date picker. Pressing Next copies every field back into the bean and opens the
 * Europe or the standard third step, depending on the RemitSp version.
 */
package com.belvelio.sasa.remit.view.aboutme

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.bigkoo.pickerview.TimePickerView
import com.belvelio.sasa.common.dialog.BottomDialogBuilder
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.StringUtils
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.RegisterInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.AboutMeViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RemitRegisterTwoActivity : BaseRemitActivity() {

    private val mViewModel by viewModels<AboutMeViewModel>()
    /**
     * Read from RemitCache under the same key that the tv_next_two branch writes back to, so the
     * next step can read the values entered here.
     */
    private val registerInfo = RemitCache.cacheValueOrPut("REGISTER_INFO", RegisterInfoBean()) as RegisterInfoBean
    /**
     * Set on the first onStart, so later starts, such as returning from the next step, keep what
     * the user typed instead of refilling the fields from registerInfo.
     */
    private var fieldsFilled = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_register_two
    }

    override fun initView() {
        setTitle(StringUtils.formatString(
            R.string.text_title_personal_info,
            2
        ))
        mViewModel.loadCountryList()
        mViewModel.loadFileTypes()
        findViewById<TextView>(R.id.tv_first_name).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_first_name)
        // Version 2 labels this field as last name, which matches the hint change below and the
        // Europe third step chosen in regClick.
        findViewById<TextView>(R.id.tv_surname).text = RemitStatusHelper.getRequiredLabel(
            if (RemitSp.getInstance().version == 2) R.string.text_reg_last_name else R.string.text_reg_surname)
        findViewById<TextView>(R.id.tv_nationality).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_nationality)
        findViewById<TextView>(R.id.tv_id_vd).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_id_verification_document)
        findViewById<TextView>(R.id.tv_id_dn).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_id_document_number)
        findViewById<TextView>(R.id.tv_occupation).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_occupation)
        findViewById<TextView>(R.id.tv_gender).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_gender)
        findViewById<TextView>(R.id.tv_date_birth).text = RemitStatusHelper.getRequiredLabel(R.string.text_reg_date_of_birth)

        // 欧洲版本姓氏输入框使用 last name 提示
        if (RemitSp.getInstance().version == 2) {
            findViewById<EditText>(R.id.et_surname).hint = StringUtils.getStringRes(R.string.text_hint_enter_last_name)
        }

        // One watcher is shared by the required fields and only afterTextChanged acts. Every edit,
        // including setText from onStart and from the pickers, therefore re-runs updateNextButton.
        // The middle name gets no watcher and is not checked there, so it stays optional.
        val tw = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateNextButton()
            }
        }
        findViewById<EditText>(R.id.et_first_name).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_surname).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_nationality).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_id_vd).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_id_dn).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_occupation).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_gender).addTextChangedListener(tw)
        findViewById<EditText>(R.id.et_date_birth).addTextChangedListener(tw)
    }

    /**
     * This fills the fields from registerInfo the first time the screen starts. Calling setText on a
     * watched field fires the watcher, so the next button state is recomputed without a separate
     * call.
     */
    override fun onStart() {
        super.onStart()
        if (fieldsFilled) return
        fieldsFilled = true
        findViewById<EditText>(R.id.et_first_name).setText(registerInfo.firstName)
        findViewById<EditText>(R.id.et_middle_name).setText(registerInfo.middleName)
        findViewById<EditText>(R.id.et_surname).setText(registerInfo.lastName)
        findViewById<EditText>(R.id.et_nationality).setText(registerInfo.countryName)
        findViewById<EditText>(R.id.et_id_vd).setText(registerInfo.fileNameValue)
        findViewById<EditText>(R.id.et_id_dn).setText(registerInfo.idNumber)
        findViewById<EditText>(R.id.et_occupation).setText(registerInfo.occupation)
        findViewById<EditText>(R.id.et_gender).setText(registerInfo.gender)
        findViewById<EditText>(R.id.et_date_birth).setText(registerInfo.birthDate)
    }

    // 可见的必填项都已填写时才允许点击下一步
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateNextButton() {
        // Each flag is true when its field is hidden or, if visible, has content, so hidden fields
        // never block the button. For example, a hidden et_occupation gives true whatever its
        // text.
        val isIdNumberEmpty =
            if (findViewById<EditText>(R.id.et_id_dn).visibility == View.VISIBLE) findViewById<EditText>(R.id.et_id_dn).text.isNotBlank() else true
        val isOccupationEmpty =
            if (findViewById<EditText>(R.id.et_occupation).visibility == View.VISIBLE) findViewById<EditText>(R.id.et_occupation).text.isNotBlank() else true
        val isGenderEmpty =
            if (findViewById<EditText>(R.id.et_gender).visibility == View.VISIBLE) findViewById<EditText>(R.id.et_gender).text.isNotEmpty() else true
        val isNationEmpty =
            if (findViewById<EditText>(R.id.et_nationality).visibility == View.VISIBLE) findViewById<EditText>(R.id.et_nationality).text.isNotEmpty() else true
        val isFileEmpty =
            if (findViewById<EditText>(R.id.et_id_vd).visibility == View.VISIBLE) findViewById<EditText>(R.id.et_id_vd).text.isNotEmpty() else true

        val tv_nextTwo = findViewById<TextView>(R.id.tv_next_two)
        // Typed fields use isNotBlank, so a first name of only spaces keeps the button disabled,
        // while picker-filled fields only need isNotEmpty. Example: first name "A" with a blank
        // surname gives a disabled button with the gray15 background.
        if (findViewById<EditText>(R.id.et_first_name).text.isNotBlank() &&
            findViewById<EditText>(R.id.et_surname).text.isNotBlank() &&
            isIdNumberEmpty &&
            isOccupationEmpty &&
            isGenderEmpty &&
            isNationEmpty &&
            isFileEmpty &&
            findViewById<EditText>(R.id.et_date_birth).text.isNotEmpty()
        ) {
            tv_nextTwo.isEnabled = true
            // The background colour changes together with isEnabled: gray21 means enabled and
            // gray15 means disabled.
            tv_nextTwo.setBackgroundColor(resources.getColor(R.color.text_color_gray21))
        } else {
            tv_nextTwo.isEnabled = false
            tv_nextTwo.setBackgroundColor(resources.getColor(R.color.text_color_gray15))
        }

    }

    fun regClick(v: View) {
        when (v.id) {
            R.id.et_nationality -> {
                RemitStatusHelper.showPullDownWindow(
                    findViewById<EditText>(R.id.et_nationality),
                    this@RemitRegisterTwoActivity, mViewModel.countryNames, 700)
                    .setListener(object : BottomDialogBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            // The picker lists mViewModel.countryNames, and the chosen position is
                            // mapped back through mViewModel.countries, so both lists must keep
                            // the same order. Nationality is written to registerInfo right away,
                            // while typed fields are only copied when Next is pressed.
                            registerInfo.idNationality = mViewModel.countries[position].countryId
                            registerInfo.countryName = mViewModel.countries[position].countryName
                            findViewById<EditText>(R.id.et_nationality).setText(registerInfo.countryName)
                        }
                    })
            }

            R.id.et_id_vd -> {
                RemitStatusHelper.showPullDownWindow(
                    findViewById<EditText>(R.id.et_id_vd),
                    this@RemitRegisterTwoActivity, mViewModel.fileNames, 500)
                    .setListener(object : BottomDialogBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            // The chosen type goes to idVerifyType, and the shown name is read
                            // back from the field into fileNameValue, which onStart uses to refill
                            // et_id_vd. Positions in fileNames and fileTypes must line up.
                            registerInfo.idVerifyType = mViewModel.fileTypes[position]
                            findViewById<EditText>(R.id.et_id_vd).setText(mViewModel.fileNames[position])
                            registerInfo.fileNameValue = findViewById<EditText>(R.id.et_id_vd).text.toString()
                        }
                    })

            }

            R.id.et_gender -> {
                RemitStatusHelper.showPullDownWindow(
                    findViewById<EditText>(R.id.et_gender),
                    this@RemitRegisterTwoActivity, mViewModel.genderOptions, WindowManager.LayoutParams.WRAP_CONTENT)
                    .setListener(object : BottomDialogBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            // Only the field text changes here, and registerInfo.gender is derived
                            // from it when Next is pressed.
                            findViewById<EditText>(R.id.et_gender).setText(mViewModel.genderOptions[position])
                        }
                    })
            }

            R.id.et_date_birth -> {
                showDatePicker()
            }

            R.id.tv_next_two -> {
                // All fields are copied into the shared registerInfo before the next step opens,
                // so that step sees the same values.
                registerInfo.firstName = findViewById<EditText>(R.id.et_first_name).text.toString()
                registerInfo.middleName = findViewById<EditText>(R.id.et_middle_name).text.toString()
                registerInfo.lastName = findViewById<EditText>(R.id.et_surname).text.toString()
                registerInfo.idNumber = findViewById<EditText>(R.id.et_id_dn).text.toString()
                registerInfo.occupation = findViewById<EditText>(R.id.et_occupation).text.toString()
                // Only the first character of the chosen gender is stored, so "Male" would become
                // "M". An empty field stores "" and substring never runs on empty text.
                registerInfo.gender = if (StringUtils.isNotEmpty(findViewById<EditText>(R.id.et_gender).text.toString())
                ) findViewById<EditText>(
                    R.id.et_gender
                ).text.toString().substring(0, 1) else ""
                registerInfo.birthDate = findViewById<EditText>(R.id.et_date_birth).text.toString()
                // Writes the same instance back under the key it was read from at construction.
                RemitCache.cacheValueOrPut("REGISTER_INFO", registerInfo)
                // Version 2 continues to the Europe third step, and any other version continues to
                // the standard one.
                if (RemitSp.getInstance().version == 2){
                    openActivity(RemitRegisterThreeEuropeActivity::class.java)
                } else {
                    openActivity(RemitRegisterThreeActivity::class.java)
                }
            }
        }
    }

    private fun showDatePicker() {
        val selectedDate = Calendar.getInstance()
        // The calendar moves back 18 years and is passed as the range end, so the latest
        // selectable birth date is exactly 18 years before the current day.
        selectedDate.add(Calendar.YEAR, -18)

        val pvTime = TimePickerView.Builder(this@RemitRegisterTwoActivity,
            object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View) {//选中事件回调
                    // Formatted as yyyy-MM-dd with Locale.US so the digits stay ASCII whatever the
                    // device locale. Setting the text fires the watcher, which re-checks the Next
                    // button.
                    findViewById<EditText>(R.id.et_date_birth).setText(
                        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
                    )
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setLabel("", "", "", "", "", "")
            .setRangeDate(null, selectedDate)
            .setSubmitText(StringUtils.getStringRes(R.string.common_ctrl_confirm))
            .setCancelText(StringUtils.getStringRes(R.string.common_ctrl_cancel))
            .build()
        pvTime.show()
    }

}

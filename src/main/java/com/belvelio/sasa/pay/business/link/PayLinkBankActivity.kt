/*
 * Collects bank-account binding details, enables the submit button only when the form is complete,
 * checks field lengths on submit and passes the values to PayLinkBankViewModel.bindBank. Every
 * edit in the five inputs, and every identity pick, runs updateSubmitState. That method clears red
 * labels and refreshes the cached fields through isInputComplete. The submit handler validates
 * those cached fields, so it relies on isInputComplete having run since the last edit. When the
 * view model posts 1 to its size LiveData, the screen opens the done screen and closes itself.
 */
package com.belvelio.sasa.pay.business.link

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.dialog.BottomListDialog
import com.belvelio.sasa.common.dialog.ConfirmDialog
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseActivity
import com.belvelio.sasa.pay.bean.PayIdentity

class PayLinkBankActivity: PayBaseActivity<PayLinkBankViewModel>() {
    /**
     * Nullable because getStringExtra returns null when the extra is absent; a null or empty value
     * leaves the bank name field editable.
     */
    private var bankName: String? = ""
    private var branch: String = ""
    private var holderName: String = ""
    private var accountNumber: String = ""
    /**
     * -1 means no identity type has been chosen yet; the picker only supplies 0 or 1, and
     * isInputComplete treats any negative value as incomplete.
     */
    private var identityType: Int = -1
    private var identityNumber: String = ""

    /**
     * One shared instance is attached to all five inputs, so an edit in any field re-evaluates the
     * whole form, not just the changed field.
     */
    private inner class InputWatcher: TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateSubmitState()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
    private val watcher = InputWatcher()

    override fun getLayoutResId() = R.layout.activity_pay_link_bank

    override fun initViews() {
        setTitle2(StringUtils2.getString(R.string.wallet_txt_bind))

        bankName = intent.getStringExtra("bankName")

        // A bank name passed in by the caller is fixed and cannot be edited
        if(!TextUtils.isEmpty(bankName)) {
            findViewById<EditText>(R.id.et_bank_name).isEnabled = false
            findViewById<EditText>(R.id.et_bank_name).setText(bankName)
        }

        findViewById<TextView>(R.id.tv_identity_type).setOnClickListener {
            showIdentityPicker()
        }

        // Submit is only enabled after isInputComplete returned true, so the cached holder,
        // account and identity values are current here; the bank name and branch are read straight
        // from their inputs instead.
        findViewById<TextView>(R.id.tv_sub).setOnClickListener {
            if(!validateInputs()) {
                return@setOnClickListener
            }

            viewModel.bindBank(
                findViewById<EditText>(R.id.et_bank_name).text.toString(),
                findViewById<EditText>(R.id.et_branch).text.toString(),
                holderName,
                accountNumber,
                identityType,
                identityNumber
            )
        }

        bindInputWatchers()
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // Only the value 1 counts as success; after the done screen opens with fromType 0, finish
        // closes this form so it is not returned to.
        viewModel.getSizeLiveData().observe(this, Observer {
            if(it == 1) {
                PayLinkBankDoneActivity.start(this, 0)
                finish()
            }
        })
    }

    private fun bindInputWatchers() {
        findViewById<EditText>(R.id.et_bank_name).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_branch).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_holder).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_account).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.et_identity_num).addTextChangedListener(watcher)
    }

    /**
     * Runs on every edit and after an identity pick; resetting the colors first means a label
     * turned red by an earlier failed submit returns to normal as soon as anything changes.
     */
    private fun updateSubmitState() {
        resetErrorColors()

        val isEnable = isInputComplete()
        findViewById<TextView>(R.id.tv_sub).isEnabled = isEnable
        findViewById<TextView>(R.id.tv_sub).isClickable = isEnable
    }

    /**
     * Besides answering, this refreshes the cached fields that validateInputs and the submit call
     * read. It stops at the first empty required field, so fields after it keep their previous
     * values; this only happens while submit stays disabled. Branch is cached but never required.
     */
    private fun isInputComplete(): Boolean {
        branch = findViewById<EditText>(R.id.et_branch).text.toString()

        holderName = findViewById<EditText>(R.id.et_holder).text.toString()
        if(TextUtils.isEmpty(holderName)) {
            return false
        }

        accountNumber = findViewById<EditText>(R.id.et_account).text.toString()
        if(TextUtils.isEmpty(accountNumber)) {
            return false
        }

        if(identityType < 0) {
            return false
        }

        identityNumber = findViewById<EditText>(R.id.et_identity_num).text.toString()
        if(TextUtils.isEmpty(identityNumber)) {
            return false
        }

        return true
    }

    // The branch is optional, but must be at least 2 characters when given
    private fun validateInputs(): Boolean {
        // Example: a branch of "A" has length 1 and is rejected, while an empty branch passes.
        if(!TextUtils.isEmpty(branch) && branch.length < 2) {
            showInvalidInfoDialog(findViewById<TextView>(R.id.tv_branch))
            return false
        }

        // The checks run in order and stop at the first failure, so each tap shows at most one
        // dialog and marks at most one label.
        if(holderName.length < 2) {
            showInvalidInfoDialog(findViewById<TextView>(R.id.tv_holder))
            return false
        }

        // The account number must be exactly 10 characters: "123456789" (9) and "12345678901" (11)
        // both fail here.
        if(accountNumber.length != 10) {
            showInvalidInfoDialog(findViewById<TextView>(R.id.tv_account))
            return false
        }

        if(identityNumber.length < 2) {
            showInvalidInfoDialog(findViewById<TextView>(R.id.tv_identity_num))
            return false
        }

        return true
    }

    private fun resetErrorColors() {
        findViewById<TextView>(R.id.tv_branch).setTextColor(resources.getColor(R.color.text_color_purple_deep))
        findViewById<TextView>(R.id.tv_holder).setTextColor(resources.getColor(R.color.text_color_purple_deep))
        findViewById<TextView>(R.id.tv_account).setTextColor(resources.getColor(R.color.text_color_purple_deep))
        findViewById<TextView>(R.id.tv_identity_num).setTextColor(resources.getColor(R.color.text_color_purple_deep))
    }

    /**
     * A pick does not fire the text watcher, so the submit state is recomputed here to take the
     * new identityType into account.
     */
    private fun applyIdentityType(identity: PayIdentity) {
        identityType = identity.identityId
        findViewById<TextView>(R.id.tv_identity_type).setText(identity.identityName)
        updateSubmitState()
    }

    // Shows an error dialog and marks the label of the invalid field red once confirmed
    private fun showInvalidInfoDialog(textView: TextView) {
        // The label turns red only when OK is tapped; cancelling just dismisses the dialog and
        // leaves the color unchanged.
        val confirmDialog = ConfirmDialog(this)
        confirmDialog.setTitle(StringUtils2.getString(R.string.common_label_notification))
            .setContent(StringUtils2.getString(R.string.common_tip_enter_valid_info))
            .setOkText(StringUtils2.getString(R.string.common_ctrl_ok))
            .setListener(object : ConfirmDialog.ConfirmListener {
                override fun onOkClick(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                    textView.setTextColor(resources.getColor(R.color.text_color_red))
                }

                override fun onCancelClick(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                }
            })
        confirmDialog.buildDialog().show()
    }

    private fun showIdentityPicker() {
        // The ids 0 and 1 become identityType, which bindBank sends to the server as
        // certificateType.
        val items = mutableListOf<PayIdentity>()
        items.add(PayIdentity(0, StringUtils2.getString(R.string.pay_txt_link_identity_type_national_id)))
        items.add(PayIdentity(1, StringUtils2.getString(R.string.pay_txt_link_identity_type_passport)))

        val bottomListDialog = BottomListDialog(this, findViewById<RelativeLayout>(R.id.rl_root), R.string.pay_txt_link_identity_choose, 0,
            items, object: BottomListDialog.OnChooseListener {
                override fun onChoose(item: BottomListDialog.Choosable?) {
                    // The cast holds because only PayIdentity items are supplied above.
                    applyIdentityType(item as PayIdentity)
                }
            })
        bottomListDialog.show()
    }

    companion object BankLauncher {
        /**
         * initViews reads bankName back; a non-empty name locks the bank name field to that value.
         */
        fun start(act: Activity, bankName: String) {
            act.startActivity(Intent(act, PayLinkBankActivity::class.java)
                .putExtra("bankName", bankName))
        }
    }
}

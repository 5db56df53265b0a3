/*
 * Shows a read-only summary of the signed-in user's profile, taken from RemitCache under
 * "PROFILE_CACHE" with an empty ProfileInfoBean supplied when nothing is cached. initView sets the
 * title and passes that bean to bindProfile, which fills the status icon, name, account status,
 * customer number and personal detail fields. Nothing is edited here: tapping tv_edit_profile only
 * opens an informational dialog whose message ends with contactEmail.
 */
package com.belvelio.sasa.remit.view.profile

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.view.base.BaseRemitActivity

class ExtendedDetailsActivity : BaseRemitActivity() {

    /**
     * Text appended to the edit-profile dialog message. It is set once, at construction.
     */
    private var contactEmail: String

    init {
        // run returns its last expression, so contactEmail becomes the text_em_uk string whatever
        // the prefs hold.
        contactEmail = RemitPrefs.getInstance().run {
            // the stored version is read but not used
            version
            StringUtils2.getString(R.string.text_em_uk)

        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_extended_details
    }

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_extended_details))
        // The cast assumes whatever is stored under this key is a ProfileInfoBean. Any other type
        // throws ClassCastException.
        val cache:ProfileInfoBean=RemitCache.cacheValueOrPut("PROFILE_CACHE", ProfileInfoBean())as ProfileInfoBean
          bindProfile(cache)
    }

    /**
     * The same status string selects both the icon and the status text, so the two always match.
     */
    @SuppressLint("SetTextI18n")
    private fun bindProfile(bean:ProfileInfoBean?){
        findViewById<ImageView>(R.id.iv_state).setImageResource(RemitStatusHelper.getStatusIcon(bean?.userStatus.toString()))
        findViewById<TextView>(R.id.tv_name).text="${bean?.firstName} ${bean?.lastName}"
        findViewById<TextView>(R.id.tv_app_rovaed).text="${StringUtils2.getString(R.string.text_account_status)}${
            StringUtils2.getString(RemitStatusHelper.getStatusText(bean?.userStatus.toString()))}"
        findViewById<TextView>(R.id.tv_customer).text="${StringUtils2.getString(R.string.text_customer_no)}${bean?.userCode}"
        // Only "M" maps to male. Any other value, including null, shows the text_reg_girl string.
        findViewById<EditText>(R.id.et_gender).setText(StringUtils2.getString(if (bean?.gender=="M")R.string.text_reg_male else R.string.text_reg_girl))
        findViewById<EditText>(R.id.et_registered_add).setText(bean?.addressLine1)
        findViewById<EditText>(R.id.et_tv_address_line_2).setText(bean?.addressLine2)
        findViewById<EditText>(R.id.et_id_type).setText(bean?.idVerificationType)
        findViewById<EditText>(R.id.et_id_name).setText(bean?.idDocumentNumber)
        findViewById<EditText>(R.id.et_occupation).setText(bean?.occupation)
        // An empty or null birth date leaves the field's layout text in place instead of clearing
        // it.
        if (!bean?.birthDate.isNullOrEmpty()){
            findViewById<EditText>(R.id.et_date_birth).setText(bean?.birthDate)
        }


    }
     /**
      * Only tv_edit_profile is handled. The dialog gets an OK label and null for the second
      * button, and its callback does nothing.
      */
     fun extendedOnclick(v: View){
         when(v.id){
             R.id.tv_edit_profile -> {
                 DialogHelper.showDialog(
                     this,
                     0,
                     StringUtils2.getString(R.string.text_title_dialog_contact_operator),
                     StringUtils2.getString(R.string.text_conten_dialog_1) + contactEmail,
                     StringUtils2.getString(R.string.text_btn_dialog_ok),
                     null,
                     DialogCallback()
                 )
             }
         }
     }

    // the dialog only informs; neither button does anything
    class DialogCallback:DialogHelper.OkCancelCallback{
        override fun onOk() {

        }

        override fun onCancel() {

        }
    }
}

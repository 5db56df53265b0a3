/*
 * Shows the profile held in RemitCache and, when the edit-profile view is tapped, shows a dialog
 * telling the user to contact an operator. initView sets the title, reads the bean under
 * "PROFILE_CACHE" (storing an empty bean there if none is cached), and hands it to bindProfile,
 * which copies its fields into the views. The contact text added to the dialog is fixed once per
 * instance from the RemitPrefs version.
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

class PersonalDetailsActivity : BaseRemitActivity() {

    /**
     * Chosen when the activity is constructed: version 2 gives text_em_uk and any other value
     * gives text_em_sa. A version change after construction does not affect this instance.
     */
    private var contactText = if (RemitPrefs.getInstance().getVersion() == 2) {
        StringUtils2.getString(R.string.text_em_uk)
    } else {
        StringUtils2.getString(R.string.text_em_sa)
    }

    override fun getLayoutResId(): Int = R.layout.activity_personal_details

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_personal_details))
        // Reads the cached profile, falling back to an empty bean
        val cached = RemitCache.cacheValueOrPut("PROFILE_CACHE", ProfileInfoBean()) as ProfileInfoBean
        bindProfile(cached)
    }

    /**
     * Fields are put into string templates and toString() as they are, so a missing value shows as
     * the text "null". For example, firstName "A" with lastName null displays "A null", and a null
     * userStatus is looked up as the string "null".
     */
    @SuppressLint("SetTextI18n")
    private fun bindProfile(bean: ProfileInfoBean?) {
        findViewById<ImageView>(R.id.iv_state).setImageResource(
            RemitStatusHelper.getStatusIcon(bean?.userStatus.toString())
        )
        findViewById<TextView>(R.id.tv_name).text = "${bean?.firstName} ${bean?.lastName}"
        findViewById<TextView>(R.id.tv_app_rovaed).text =
            StringUtils2.getString(R.string.text_account_status) +
                StringUtils2.getString(RemitStatusHelper.getStatusText(bean?.userStatus.toString()))
        findViewById<TextView>(R.id.tv_customer).text =
            "${StringUtils2.getString(R.string.text_customer_no)}${bean?.userCode}"
        findViewById<EditText>(R.id.et_customer_category).setText(bean?.county)
        findViewById<EditText>(R.id.et_address).setText(bean?.email)
        // mobile is used as a list of parts. With two or more parts it shows "+first second", so
        // ["27","821"] becomes "+27 821". With exactly one part it shows that part alone. An empty
        // or null list leaves the field unchanged.
        bean!!.mobile?.let {
            if (it.size > 1) {
                findViewById<EditText>(R.id.et_mobile_number).setText("+${it[0]} ${it[1]}")
            } else if (it.isNotEmpty()) {
                findViewById<EditText>(R.id.et_mobile_number).setText(it[0])
            }
        }
    }

    /**
     * Only tv_edit_profile is handled, and other ids do nothing. The dialog passes null for the
     * cancel text and both callbacks are empty, so it only informs the user.
     */
    fun perOnclick(v: View) {
        when (v.id) {
            R.id.tv_edit_profile -> {
                DialogHelper.showDialog(
                    this, 0,
                    StringUtils2.getString(R.string.text_title_dialog_contact_operator),
                    StringUtils2.getString(R.string.text_conten_dialog_1) + contactText,
                    StringUtils2.getString(R.string.text_btn_dialog_ok),
                    null,
                    object : DialogHelper.OkCancelCallback {
                        override fun onOk() {
                        }

                        override fun onCancel() {
                        }
                    }
                )
            }
        }
    }
}

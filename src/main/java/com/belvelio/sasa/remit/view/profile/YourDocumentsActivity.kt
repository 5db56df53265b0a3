/*
 * Lists the document entries. It receives identity extras from ProfileActivity, keeps them in
 * fields, and passes them to IDInformationActivity when an entry is tapped. When the RemitPrefs
 * version is 2, the selfie entry is hidden.
 */
package com.belvelio.sasa.remit.view.profile

import android.content.Intent
import android.view.View
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.common.view.ItemLayout
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.view.base.BaseRemitActivity

class YourDocumentsActivity : BaseRemitActivity() {

    private var idNationality: String? = null
    private var documentNumber: String? = null
    private var verificationType: String? = ""
    private var birthDate: String? = ""
    private var userStatus: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_your_documents

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.remit_title_your_documents))
        // Each extra is copied only when present. A missing extra keeps its default: null for
        // nationality, document number and status, and an empty string for verification type and
        // birth date.
        if (intent.hasExtra("idNationality")) {
            idNationality = intent?.getStringExtra("idNationality")
        }
        if (intent.hasExtra("idDocumentNumber")) {
            documentNumber = intent?.getStringExtra("idDocumentNumber")
        }
        if (intent.hasExtra("idVerificationType")) {
            verificationType = intent?.getStringExtra("idVerificationType")
        }
        if (intent.hasExtra("birthDate")) {
            birthDate = intent?.getStringExtra("birthDate")
        }
        if (intent.hasExtra("userStatus")) {
            userStatus = intent?.getStringExtra("userStatus")
        }
        if (RemitPrefs.getInstance().getVersion() == 2) {
            findViewById<ItemLayout>(R.id.item_selfies).visibility = View.GONE
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
    }

    /**
     * Both entries open IDInformationActivity. The ID entry sends all four identity values. The
     * selfie entry sends only nationality and document number, plus isSelfie = true. Any other id
     * is ignored.
     */
    fun onGetDocument(v: View) {
        when (v.id) {
            R.id.item_id -> {
                val intent = Intent(mContext, IDInformationActivity::class.java)
                intent.putExtra("idNationality", idNationality)
                intent.putExtra("idDocumentNumber", documentNumber)
                intent.putExtra("idVerificationType", verificationType)
                intent.putExtra("birthDate", birthDate)
                startActivity(intent)
            }

            R.id.item_selfies -> {
                val intent = Intent(mContext, IDInformationActivity::class.java)
                intent.putExtra("idNationality", idNationality)
                intent.putExtra("idDocumentNumber", documentNumber)
                intent.putExtra("isSelfie", true)
                startActivity(intent)
            }
        }
    }
}

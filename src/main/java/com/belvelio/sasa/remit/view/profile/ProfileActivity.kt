/*
 * Shows a profile header and a menu list. Tapping a row opens the matching screen or, for log out,
 * asks for confirmation first. initView reads optional intent extras, asks ProfileViewModel to
 * load the profile and the menu, and attaches an empty adapter. onViewModelBound observes the view
 * model's results and fills the adapter and header as they arrive. The identity values
 * (nationality, document number, verification type, birth date) start from the intent, are
 * overwritten by the loaded profile, and are forwarded to YourDocumentsActivity. The profile's
 * notifyPromotions flag and the LiveBus key "remit_enable_disable" both update the menu row at
 * index 2.
 */
package com.belvelio.sasa.remit.view.profile

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.ProfileItemBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.model.RemitStatusHelper
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity
import com.belvelio.sasa.remit.view.adapter.ProfileAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.viewModels
import com.belvelio.sasa.remit.viewmodel.ProfileViewModel

class ProfileActivity : BaseRemitActivity() {

    private val viewModelDelegate = viewModels<ProfileViewModel>()
    private val viewModel: ProfileViewModel
        get() = viewModelDelegate.value

    private var adapter: ProfileAdapter? = null
    /**
     * No intent extra feeds this field. It stays "" until a profile arrives and then takes the
     * profile value, which may be null.
     */
    var idNationality: String? = ""
        private set
    var idVerificationType: String? = ""
    var birthDate: String? = ""
    /**
     * Set from the intent in initView, then replaced by the profile's idDocumentNumber in
     * bindProfileInfo, even when that value is null.
     */
    var documentNumber: String? = null
        private set
    var profileInfo: ProfileInfoBean? = null

    override fun getLayoutResId(): Int = R.layout.activity_profile

    override fun initView() {
        setTitleText(StringUtils2.getString(R.string.text_title_profile))
        if (intent.hasExtra("idDocumentNumber")) {
            documentNumber = intent?.getStringExtra("idDocumentNumber")
        }
        if (intent.hasExtra("idVerificationType")) {
            idVerificationType = intent?.getStringExtra("idVerificationType")
        }
        if (intent.hasExtra("birthDate")) {
            birthDate = intent?.getStringExtra("birthDate")
        }
        // Loads start before the adapter is created below. The observers in onViewModelBound
        // dereference the adapter with !!, so it must exist before any result is delivered.
        viewModel.loadProfile()
        viewModel.loadMenuItems()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcl_view).layoutManager = layoutManager
        adapter = ProfileAdapter(R.layout.adapter_profile, mutableListOf())
        findViewById<RecyclerView>(R.id.rcl_view).adapter = adapter
        // Rows are matched by comparing the item title to localized strings, so the view model's
        // titles must be exactly these strings. A title that matches none of them does nothing.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data
            val item = data[position] as ProfileItemBean
            when (item.title) {
                StringUtils2.getString(R.string.text_title_personal_details) -> openActivity(PersonalDetailsActivity::class.java)
                StringUtils2.getString(R.string.text_title_extended_details) -> openActivity(ExtendedDetailsActivity::class.java)
                StringUtils2.getString(R.string.text_title_send_me_promotions) -> openActivity(MePromotionsActivity::class.java)
                StringUtils2.getString(R.string.text_title_change_password) -> openActivity(ChangePasswordActivity::class.java)
                // Sends the current values. Until the profile has loaded, idNationality is "" and
                // userStatus is null because profileInfo is still unset.
                StringUtils2.getString(R.string.text_title_upload_document) -> {
                    val intent = Intent(this, YourDocumentsActivity::class.java)
                    intent.putExtra("idNationality", idNationality)
                    intent.putExtra("idDocumentNumber", documentNumber)
                    intent.putExtra("idVerificationType", idVerificationType)
                    intent.putExtra("birthDate", birthDate)
                    intent.putExtra("userStatus", profileInfo?.userStatus)
                    startActivity(intent)
                }

                StringUtils2.getString(R.string.text_title_log_out) -> {
                    DialogHelper.showDialog(
                        this, 0,
                        StringUtils2.getString(R.string.text_title_dialog_log_out),
                        StringUtils2.getString(R.string.text_conten_dialog),
                        StringUtils2.getString(R.string.text_btn_dialog_ok),
                        StringUtils2.getString(R.string.text_btn_dialog_cancel),
                        object : DialogHelper.OkCancelCallback {
                            // Clears RemitCache and then opens the login screen. This activity is
                            // not finished here.
                            override fun onOk() {
                                RemitCache.clearAll()
                                openActivity(RemitLoginActivity::class.java)
                            }

                            override fun onCancel() {
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Uses the same "null" text rendering as the header binding. It also overwrites idNationality
     * and documentNumber, so profile data replaces the documentNumber taken from the intent.
     */
    @SuppressLint("SetTextI18n")
    private fun bindProfileInfo(bean: ProfileInfoBean?) {
        findViewById<TextView>(R.id.tv_name).text = "${bean?.firstName} ${bean?.lastName}"
        findViewById<TextView>(R.id.tv_app_rovaed).text =
            StringUtils2.getString(R.string.text_account_status) +
                StringUtils2.getString(RemitStatusHelper.getStatusText(bean?.userStatus.toString()))
        findViewById<TextView>(R.id.tv_customer_no).text =
            "${StringUtils2.getString(R.string.text_customer_no)}${bean?.userCode}"
        findViewById<ImageView>(R.id.iv_app_state).setImageResource(
            RemitStatusHelper.getStatusIcon(bean?.userStatus.toString())
        )
        idNationality = bean?.idNationality
        documentNumber = bean?.idDocumentNumber
    }

    override fun onViewModelBound() {
        super.onViewModelBound()
        // An empty list is ignored, so any rows already shown stay in place.
        viewModel.menuItems.observe(this) { items ->
            if (items.isNotEmpty()) {
                adapter!!.setNewData(items)
            }
        }
        viewModel.profileInfo.observe(this) { info ->
            bindProfileInfo(info)
            // A null or false notifyPromotions shows the row as disabled, and only true shows it
            // as enabled.
            updateNotificationItem(info.notifyPromotions == true)
            profileInfo = info
            idVerificationType = info?.idVerificationType
            birthDate = info?.birthDate
        }
        // Events on this key update the same row without reloading the profile.
        LiveBus.getInstance().with("remit_enable_disable", Boolean::class.java).observe(this) { enabled ->
            updateNotificationItem(enabled)
        }
    }

    // The menu item at position 2 shows the enable/disable state
    private fun updateNotificationItem(enabled: Boolean) {
        val currentAdapter = adapter!!
        if (currentAdapter.data.size > 0) {
            val item = currentAdapter.data[2] as ProfileItemBean
            // true shows text_enable and false shows text_disable. notifyItemChanged(2) then
            // redraws only that row.
            item.content = if (enabled) {
                StringUtils2.getString(R.string.text_enable)
            } else {
                StringUtils2.getString(R.string.text_disable)
            }
            currentAdapter.notifyItemChanged(2)
        }
    }
}

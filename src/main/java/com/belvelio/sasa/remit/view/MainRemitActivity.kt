/*
 * Shows the remittance home screen as a two-column grid of menu tiles and sends each tile tap to
 * another screen, a toast or a logout dialog. The IS_TOURIST flag passed through start is read in
 * initView and forwarded to MainViewModel's loadMenu and loadProfile. onViewModelBound then
 * observes the menu, profile and upload-required LiveData. Profile values are held in four fields
 * that the Profile tile and the upload dialog copy into intents, so they keep their defaults until
 * profileLiveData has emitted. A LiveBus channel reports send-money results and shows a success
 * dialog when it posts 0.
 */
package com.belvelio.sasa.remit.view

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.belvelio.sasa.common.dialog.DialogHelper
import com.belvelio.sasa.common.mvvm.event.LiveBus
import com.belvelio.sasa.common.util.StringUtils
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.common.util.layoutmg.GridSpaceItemDecoration
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.MainBean
import com.belvelio.sasa.remit.model.RemitCache
import com.belvelio.sasa.remit.util.LiveDataUtil
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity
import com.belvelio.sasa.remit.view.aboutme.RemitRegisterActivity
import com.belvelio.sasa.remit.view.adapter.MainAdapter
import com.belvelio.sasa.remit.view.base.BaseRemitActivity
import com.belvelio.sasa.remit.view.base.provider.ActivityFactoryProvider
import com.belvelio.sasa.remit.view.base.provider.ActivityStoreProvider
import com.belvelio.sasa.remit.view.base.provider.ViewModelLazy
import com.belvelio.sasa.remit.view.help.HelpActivity
import com.belvelio.sasa.remit.view.history.TransactionHistoryActivity
import com.belvelio.sasa.remit.view.profile.ProfileActivity
import com.belvelio.sasa.remit.view.profile.YourDocumentsActivity
import com.belvelio.sasa.remit.view.sendinglimits.SendingLimitsActivity
import com.belvelio.sasa.remit.view.sendmoney.ChooseRecipientActivity
import com.belvelio.sasa.remit.view.sendmoney.SendMoneyActivity
import com.belvelio.sasa.remit.viewmodel.MainViewModel
import hubert.guide.util.ScreenUtils
import kotlinx.android.synthetic.main.activity_remit_main.*

class MainRemitActivity : BaseRemitActivity() {

    companion object {
        /**
         * Puts the flag under IS_TOURIST, which initView reads with a default of false, so
         * launching this activity any other way gives the non-tourist menu and profile.
         */
        fun start(activity: Activity, isTourist: Boolean) {
            activity.startActivity(Intent(activity,MainRemitActivity :: class.java)
                .putExtra("IS_TOURIST",isTourist))
        }
    }

    private var adapter: MainAdapter? = null
    // Built lazily from the activity's store and factory providers, so the first access in
    // initView creates it.
    private val viewModel: MainViewModel by ViewModelLazy(
        this,
        MainViewModel::class,
        ActivityStoreProvider(this),
        ActivityFactoryProvider(this)
    )

    // Filled by the profileLiveData observer and forwarded as intent extras. Three start as empty
    // strings but documentNumber starts as null, so the extras differ if no profile has arrived.
    var nationality: String? = ""
    var documentNumber: String? = null
    var verificationType: String? = ""
    var birthDate: String? = ""

    override fun getLayoutResId(): Int = R.layout.activity_remit_main

    override fun initView() {
        setTitleText(StringUtils.getString(R.string.text_title_remittance))
        val isTourist = intent.getBooleanExtra("IS_TOURIST", false)
        viewModel.loadMenu(isTourist)
        viewModel.loadProfile(isTourist)
        // Worked example: a 1080 px screen at density 3 gives space = 36, width = (1080 - 108) / 2
        // = 486 and height = 388 (388.8 truncated). The three spaces cover both outer edges and
        // the gutter between the two columns.
        val screenWidth = ScreenUtils.getScreenWidth(mContext)
        val space = ScreenUtils.dp2px(mContext, 12)
        val width = (screenWidth - space * 3) / 2
        val height = (width * 0.8).toInt()
        rlc_remit_view.layoutManager = GridLayoutManager(mContext, 2)
        // The middle argument is space * 2 / 6 in integer arithmetic, so 36 px gives 12 px.
        rlc_remit_view.addItemDecoration(
            GridSpaceItemDecoration(
                2,
                space * 2 / 6,
                space
            )
        )
        // The list starts empty and is filled only by the menu observer. That observer
        // dereferences adapter with !!, so it depends on this assignment having run.
        adapter = MainAdapter(R.layout.adapter_main_view, mutableListOf(), width, height)
        rlc_remit_view.adapter = adapter

        adapter!!.setOnItemClickListener { baseQuickAdapter, _, position ->
            val item = baseQuickAdapter.data[position] as MainBean
            // Tiles are matched by comparing their displayed title with localized string
            // resources. The menu titles must therefore come from the same resources, and a title
            // that matches nothing does nothing.
            when (item.title) {
                // Both the send-money tile and the check-rates tile open the same screen.
                StringUtils.getString(R.string.text_main_send_money), StringUtils.getString(R.string.text_main_check_rates) -> openActivity(
                    SendMoneyActivity::class.java
                )
                StringUtils.getString(R.string.text_main_bread_winner) -> {
                    ToastUtil.showCustomToastRes(R.string.text_coming_soon)
                }
                StringUtils.getString(R.string.text_main_send_limits) -> openActivity(
                    SendingLimitsActivity::class.java
                )
                StringUtils.getString(R.string.text_main_transac_tions) -> openActivity(
                    TransactionHistoryActivity::class.java
                )
                // Forwards the cached profile fields, which are null or empty if the profile has
                // not loaded yet.
                StringUtils.getString(R.string.text_main_profile) -> {
                    val intent = Intent(this, ProfileActivity::class.java)
                    intent.putExtra("idDocumentNumber",documentNumber)
                    intent.putExtra("idVerificationType",verificationType)
                    intent.putExtra("birthDate",birthDate)
                    startActivity(intent)
                }
                StringUtils.getString(R.string.text_main_recipients) -> {
                    val intent = Intent(this, ChooseRecipientActivity::class.java)
                    // Opens the recipient chooser with modify set to true, a flag the recipient
                    // screen reads.
                    intent.putExtra("modify",true)
                    startActivity(intent)
                }
                StringUtils.getString(R.string.text_main_log_in) -> {
                    openActivity(RemitLoginActivity::class.java)
                    // Finishes after opening login, so Back from the login screen does not return
                    // to this menu.
                    finish()
                }
                StringUtils.getString(R.string.text_main_register) -> {
                    openActivity(RemitRegisterActivity::class.java)
                }
                StringUtils.getString(R.string.text_main_help_center) -> openActivity(
                    HelpActivity::class.java
                )
                StringUtils.getString(R.string.text_title_log_out) -> {
                    DialogHelper.showDialog(this@MainRemitActivity, 0,
                        StringUtils.getString(R.string.text_title_dialog_log_out),
                        StringUtils.getString(R.string.text_conten_dialog),
                        StringUtils.getString(R.string.text_btn_dialog_ok),
                        StringUtils.getString(R.string.text_btn_dialog_cancel),
                        object : DialogHelper.OkCancelCallback {
                            override fun onOk() {
                                // Clears the cached remittance data before showing login. This
                                // activity is not finished here, so it stays on the back stack.
                                RemitCache.clearAll()
                                openActivity(RemitLoginActivity::class.java)
                            }

                            override fun onCancel() {

                            }
                        })
                }
            }
        }
    }

    override fun onViewModelBound() {
        super.onViewModelBound()

        // An empty list is ignored, so the grid keeps whatever tiles it already shows.
        LiveDataUtil.observe(viewModel.menuLiveData, this, { data ->
            if (data.isNotEmpty()) {
                adapter!!.setNewData(data)
            }
        })

        //汇款成功通知
        LiveBus.get().with("remit_bus_send_money_success_or_error",Int::class.java).observe(this,
            Observer {
                // Only the value 0 shows the success dialog. Null and every other value posted on
                // this channel are ignored here.
                if(it!=null&&it==0){
                    val title = StringUtils.getString(R.string.text_send_money_success_title)
                    val msg = StringUtils.getString(R.string.text_send_money_success_content)
                    DialogHelper.showDialog(
                        this@MainRemitActivity,
                        0,
                        title,
                        msg,
                        "Ok",
                        null,
                        object : DialogHelper.OkCancelCallback {
                            override fun onOk() {
                            }

                            override fun onCancel() {

                            }
                        })
                }
            })


        // Prompt to upload the missing information
        LiveDataUtil.observe(viewModel.uploadRequiredLiveData,this,{
            val title = StringUtils.getString(R.string.remittace_upload_information_title)
            val msg = StringUtils.getString(R.string.remittace_upload_information_content)
            // Passes null for the cancel text, so only the upload-now button is labelled. OK opens
            // the documents screen with the cached profile fields.
            DialogHelper.showDialog(this,0,title,msg,StringUtils.getString(R.string.remittace_upload_information_now),null,object : DialogHelper.OkCancelCallback{
                override fun onOk() {
                    val intent = Intent(mContext, YourDocumentsActivity::class.java)
                    intent.putExtra("idNationality", nationality)
                    intent.putExtra("idDocumentNumber", documentNumber)
                    intent.putExtra("idVerificationType", verificationType)
                    intent.putExtra("birthDate", birthDate)
                    startActivity(intent)
                }

                override fun onCancel() {

                }
            }).setCanceledOnTouchOutside(false)
        })

        // A null profile resets all four fields to null, which later reach the intents as null
        // extras.
        LiveDataUtil.observe(viewModel.profileLiveData,this,{
            nationality = it?.idNationality
            documentNumber = it?.idDocumentNumber
            verificationType = it?.idVerificationType
            birthDate = it?.birthDate
        })
    }
}

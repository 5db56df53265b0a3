/*
 * Drives the account-center screens. Three calls fetch, update or change the signed-in account
 * through PayHttpClient, one call fetches file types, and two methods build fixed menu and help
 * lists from string resources. Each network method follows the same steps: it raises the inherited
 * loading flag and builds a request from the token and profile id in RemitSp plus the area code
 * from CookiesSP. Its observer then clears the flag and posts either the parsed result or the
 * server's message and code. Results reach the view only through LiveData written with postValue,
 * so these methods may be started from any thread.
 */
package com.belvelio.sasa.remit.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.common.user.CookiesSP
import com.belvelio.sasa.common.user.RemitSp
import com.belvelio.sasa.common.util.StringUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.FileBaseBean
import com.belvelio.sasa.remit.model.HelpBean
import com.belvelio.sasa.remit.model.HelpTextBean
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.ProfileItemBean
import com.belvelio.sasa.remit.model.RemitCache

/**
 * 账户中心相关业务...
 *
 */
class ProfileViewModel constructor(application: Application) : AbsViewModel<BaseView>(application) {

    /**
     * 账户详情
     */
    val profileInfo: MutableLiveData<ProfileInfoBean> = MutableLiveData()

    /**
     * 账户菜单
     */
    private val profileItems = ArrayList<ProfileItemBean>()
    /**
     * loadMenuItems fills menuItems from profileItems. helpItems is filled by loadHelpItems,
     * profileInfo by loadProfile and updateAccount, and fileTypeData by loadFileTypes.
     */
    val menuItems: MutableLiveData<List<ProfileItemBean>> = MutableLiveData()

    /**
     * 帮助信息
     */
    val helpItems : MutableLiveData<List<HelpBean>> = MutableLiveData()

    /**
     * 文件类型
     */
    val fileTypeData : MutableLiveData<FileBaseBean> = MutableLiveData()

    /**
     * 获取账户详情
     */
    fun loadProfile(){
        // The loading flag is raised before the request and lowered first thing in onResponse, on
        // success and failure alike, so it ends on every delivered response.
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/getSingleAccount")
                .addParam("authToken", RemitSp.getInstance().token)
                .addParam("profileId", RemitSp.getInstance().profileId)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                .setRetry(true), object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    // The non-null assertion makes a null response throw NullPointerException here
                    // before onResponse runs. The loading flag then stays raised; every observer
                    // below repeats this pattern.
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val profile = resp.getData(ProfileInfoBean::class.java)
                        profileInfo.postValue(profile)
                        // The parsed profile is both posted and passed to RemitCache under the
                        // PROFILE_CACHE key. updateAccount posts its result without this cache
                        // call.
                        RemitCache.cacheValueOrPut("PROFILE_CACHE", profile)
                    } else {
                        // Failure sends the server text to errorLiveData and the code to
                        // stateLiveData, two separate streams the view observes.
                        errorLiveData.postValue(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * 更新账户信息
     */
    fun updateAccount(send:Boolean, nationality:String?){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/updateAccount")
                .addParam("authToken", RemitSp.getInstance().token)
                .addParam("profileId", RemitSp.getInstance().profileId)
                .addParam("mobileWalletAutoCreate", false)
                .addParam("notifyPromotions", send)
                .addParam("idNationality", nationality)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode), object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // The account returned by the server replaces profileInfo, so anything
                        // observing loadProfile's result also receives the updated account.
                        profileInfo.postValue(resp.getData(ProfileInfoBean::class.java))
                    } else {
                        errorLiveData.postValue(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * 修改密码
     */
    fun changePassword(oldPassword:String, newPassword:String){
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/changePassword")
                .addParam("authToken", RemitSp.getInstance().token)
                .addParam("profileId", RemitSp.getInstance().profileId)
                .addParam("areaCode", CookiesSP.getCookies().mobileCode)
                .addParam("oldPassword", oldPassword)
                .addParam("newPassword", newPassword)
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        // Success carries no payload here. Posting 1 to the inherited sizeLiveData
                        // is the only success signal the view gets.
                        sizeLiveData.postValue(1)
                    } else {
                        errorLiveData.postValue(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }

    /**
     * 加载菜单菜单
     */
    fun loadMenuItems(){
        val titles = arrayOf(StringUtil.getString(R.string.text_title_personal_details),
            StringUtil.getString(R.string.text_title_extended_details),
            StringUtil.getString(R.string.text_title_send_me_promotions),
            StringUtil.getString(R.string.text_title_change_password),
            StringUtil.getString(R.string.text_title_upload_document),
            StringUtil.getString(R.string.text_title_log_out))
        val icons = arrayOf(R.drawable.icon_personal_details,
            R.drawable.icon_extended_details,
            R.drawable.icon_send_me_promotions,
            R.drawable.icon_change_password,
            R.drawable.icon_upload_document,
            R.drawable.icon_log_out)

        // Titles and icons are paired by index, so both arrays must keep the same length and
        // order; a shorter icons array throws ArrayIndexOutOfBoundsException. profileItems is
        // cleared before the items are appended.
        profileItems.clear()
        // The six titles give six items. For example, index 3 pairs the change-password title with
        // icon_change_password. The third constructor argument is always an empty string.
        titles.forEachIndexed { index, title -> profileItems.add(ProfileItemBean(icons[index], title, "")) }
        menuItems.postValue(profileItems)
    }

    /**
     * 帮助回调器
     */
    private val helpTextFiller = fun (args:Array<String>, items: ArrayList<HelpBean>){
        for (arg in args) {
            items.add(HelpBean(HelpTextBean(arg)))
        }
    }

    /**
     * 加载帮助与版本内容
     */
    fun loadHelpItems(){
        val items = ArrayList<HelpBean>()
        val helpTitles = arrayOf(StringUtil.getString(R.string.text_contact_us), StringUtil.getString(R.string.text_version))
        // Each title adds a header HelpBean (flag true) followed by its rows. The result is eight
        // entries in order: contact header, email, three phones, version header, two version rows.
        helpTitles.forEachIndexed { index, it ->

            items.add(HelpBean(true, it))
            // The branches key on position, not on the title text. Reordering helpTitles would
            // attach the wrong rows to each header, and an index with no branch gets a header
            // only.
            when(index) {
                0 -> {
                    val rewards = arrayOf(StringUtil.getString(R.string.text_help_email),
                        StringUtil.getString(R.string.text_help_phone_1),
                        StringUtil.getString(R.string.text_help_phone_2),
                        StringUtil.getString(R.string.text_help_phone_3))
                    helpTextFiller(rewards, items)
                }

                1 -> {
                    val rewards = arrayOf(StringUtil.getString(R.string.text_help_version), StringUtil.getString(R.string.text_help_version_1))
                    helpTextFiller(rewards, items)
                }
            }
        }
        // The list is created fresh on each call, so calling loadHelpItems again posts a new
        // eight-entry list rather than growing an old one.
        helpItems.postValue(items)
    }

    /**
     * 加载文件类型
     */
    fun loadFileTypes(){
        loadingLiveData.postValue(true)
        // This request carries no token, profile id or area code.
        PayHttpClient.getInstance()
            .sendRequest(PayRequest.of("/api-trade/api-trade/cpgremit/getFileType")
                , object : Observer<PayResp> {
                override fun onChanged(payResp: PayResp?) {
                    onResponse(payResp!!)
                }

                private fun onResponse(resp:PayResp){
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        fileTypeData.postValue(resp.getData(FileBaseBean::class.java))
                    } else {
                        // Failure posts only the code. Unlike the other network calls here, no
                        // message reaches errorLiveData.
                        stateLiveData.postValue(resp.code)
                    }
                }
            })
    }
}

/*
 * Builds the main menu and loads the signed-in user's profile. loadMenu picks one of three
 * title/icon resource array pairs from the guest flag and RemitPrefs.version, turns the pair into
 * MainBean rows and posts a copy to menuLiveData. loadProfile fetches the profile and copies the
 * first country's details into RemitPrefs. When that country list is non-empty, it chains a
 * refresh-token request whose observer overwrites the stored tokens.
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
import com.belvelio.sasa.common.user.RemitPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.LoginResult
import com.belvelio.sasa.remit.model.MainBean
import com.belvelio.sasa.remit.model.ProfileInfoBean
import com.belvelio.sasa.remit.model.RemitCache

class MainViewModel(application: Application) : AbsViewModel<BaseView>(application) {

    /**
     * Point at the arrays chosen by the latest loadMenu call. When no branch matches, they keep
     * the values from an earlier call.
     */
    private var titleIds: Array<Int>? = null
    private var iconIds: Array<Int>? = null

    /**
     * Reused buffer for loadMenu. A copy is posted, so observers never see it being cleared.
     */
    private val menuItems = ArrayList<MainBean>()

    /**
     * Each title array pairs by index with the icon array declared after it, and the two have the
     * same length (8, 4 and 7 entries). loadMenu relies on this, since it reads icons by title
     * position.
     */
    private val loggedInTitles = arrayOf(
        R.string.text_main_send_money, R.string.text_main_bread_winner,
        R.string.text_main_send_limits, R.string.text_main_transac_tions,
        R.string.text_main_profile, R.string.text_main_recipients,
        R.string.text_main_help_center, R.string.text_title_log_out
    )
    private val loggedInIcons = arrayOf(
        R.drawable.icon_send_money, R.drawable.icon_breadwinner,
        R.drawable.icon_send_limits, R.drawable.icon_transactions,
        R.drawable.icon_profile, R.drawable.icon_recipients,
        R.drawable.icon_help_center, R.drawable.icon_log_out_main
    )
    private val guestTitles = arrayOf(
        R.string.text_main_check_rates, R.string.text_main_log_in,
        R.string.text_main_register, R.string.text_main_help_center
    )
    private val guestIcons = arrayOf(
        R.drawable.icon_send_money, R.drawable.icon_login,
        R.drawable.icon_register, R.drawable.icon_help_center
    )
    /**
     * The version-2 menu drops the breadwinner and send-limits rows and adds the home wallet
     * entry.
     */
    private val agentTitles = arrayOf(
        R.string.text_main_send_money, R.string.text_main_transac_tions,
        R.string.text_main_profile, R.string.text_main_recipients,
        R.string.text_main_homewallet, R.string.text_main_help_center,
        R.string.text_title_log_out
    )
    private val agentIcons = arrayOf(
        R.drawable.icon_send_money, R.drawable.icon_transactions,
        R.drawable.icon_profile, R.drawable.icon_recipients,
        R.drawable.icon_home_wallet, R.drawable.icon_help_center,
        R.drawable.icon_log_out_main
    )

    val menuLiveData = MutableLiveData<List<MainBean>>()
    val uploadRequiredLiveData = MutableLiveData<Boolean>()
    val profileLiveData = MutableLiveData<ProfileInfoBean>()

    /**
     * Guest status overrides the version choice, because the guest check runs last and replaces
     * any arrays set above. Example: version 2 with isGuest false selects agentTitles, builds 7
     * rows and records the login flag under "_europe". With isGuest true it builds the 4 guest
     * rows and leaves the flag untouched.
     */
    fun loadMenu(isGuest: Boolean) {
        if (RemitPrefs.getInstance().version == 1 && !isGuest) {
            titleIds = loggedInTitles
            iconIds = loggedInIcons
        } else if (RemitPrefs.getInstance().version == 2 && !isGuest) {
            titleIds = agentTitles
            iconIds = agentIcons
        }
        if (isGuest) {
            titleIds = guestTitles
            iconIds = guestIcons
        }
        if (!isGuest) {
            // Any version other than 2 stores the flag under "_s_africa".
            RemitPrefs.getInstance().setLoginFlag(if (RemitPrefs.getInstance().version == 2) "_europe" else "_s_africa", true)
        }
        val titles = titleIds!!
        // menuItems is cleared here, so each call replaces the full set rather than appending to
        // the list already posted.
        menuItems.clear()
        for (i in titles.indices) {
            val bean = MainBean()
            bean.title = StringUtils.getStringRes(titles[i])
            // Reads the icon at the same index as the title, so the paired arrays must stay
            // aligned.
            bean.icon = iconIds!![i]
            menuItems.add(bean)
        }
        menuLiveData.postValue(ArrayList(menuItems))
    }

    /**
     * Returns at once for guests. The request sends the mobile code as areaCode and also passes
     * the stored token explicitly as authToken, alongside requireAuth.
     */
    fun loadProfile(isGuest: Boolean) {
        if (isGuest) {
            return
        }
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/getProfileInclude")
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode)
                .addParam("authToken", RemitPrefs.getInstance().token)
                .requireAuth(true),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val profile = resp.getData(ProfileInfoBean::class.java)
                        // Only the first country is copied into RemitPrefs. profileId is saved,
                        // and the token refreshed, only when at least one country exists.
                        val countries = profile.countryList!!
                        if (countries.isNotEmpty()) {
                            RemitPrefs.getInstance().setAreaCode(countries[0].areaCode)
                            RemitPrefs.getInstance().countryCode = countries[0].countryCode
                            RemitPrefs.getInstance().countryId = countries[0].countryId
                            RemitPrefs.getInstance().countryName = countries[0].countryName
                            RemitPrefs.getInstance().profileId = profile.profileId
                            requestRefreshToken()
                        }
                        // uploadRequiredLiveData is only ever posted true. A profile that needs no
                        // upload posts nothing to it.
                        if (profile.requiredUploadDocument!!) {
                            uploadRequiredLiveData.postValue(true)
                        }
                        profileLiveData.postValue(profile)
                        // The profile is posted to the view first, then handed to RemitCache under
                        // PROFILE_DATA_CACHE.
                        RemitCache.cacheValueOrPut("PROFILE_DATA_CACHE", profile)
                    } else {
                        // A failure is reported on both channels: the message to errorLiveData and
                        // the code to stateLiveData.
                        errorLiveData.postValue(resp.msg)
                        stateLiveData.postValue(resp.code)
                    }
                }
            }
        )
    }

    /**
     * Sends the refresh token held in RemitPrefs and hands the reply to the shared
     * RefreshTokenObserver. No loading state or error is posted for this request.
     */
    private fun requestRefreshToken() {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/refreshToken")
                .addParam("refreshToken", RemitPrefs.getInstance().refreshToken)
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode),
            RefreshTokenObserver
        )
    }

    /**
     * A single object with no reference to the view model, so it writes only to RemitPrefs. A
     * failed reply or null data leaves the current tokens in place.
     */
    private object RefreshTokenObserver : Observer<PayResp> {
        override fun onChanged(resp: PayResp) {
            if (resp.isOk) {
                val loginResult = resp.getData(LoginResult::class.java)
                if (loginResult != null) {
                    RemitPrefs.getInstance().token = loginResult.token
                    RemitPrefs.getInstance().refreshToken = loginResult.refresh
                }
            }
        }
    }
}

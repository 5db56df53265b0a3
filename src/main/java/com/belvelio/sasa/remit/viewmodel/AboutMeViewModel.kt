/*
 * Drives the remittance account screens. Each public method sends one request through the shared
 * PayHttpClient and handles the reply in an Observer callback. Results reach the view through
 * LiveData: either the inherited loading, size and state channels or the screen-specific ones
 * declared below. Lookup replies for countries, provinces and document types are flattened into
 * name lists for pickers. RemitPrefs.version switches behaviour: version 1 prefixes user names
 * with the stored mobile code, and version 2 reads ukIdTypeList where other versions read
 * saIdTypeList.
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
import com.belvelio.sasa.common.util.ToastUtil
import com.belvelio.sasa.remit.R
import com.belvelio.sasa.remit.model.CountryBean
import com.belvelio.sasa.remit.model.FileBaseBean
import com.belvelio.sasa.remit.model.InteractiveIdResult
import com.belvelio.sasa.remit.model.InteractiveResult
import com.belvelio.sasa.remit.model.LoginResult
import com.belvelio.sasa.remit.model.ProvinceBean
import com.belvelio.sasa.remit.model.RegisterInfoBean
import com.belvelio.sasa.remit.model.RemitCache
import com.google.gson.reflect.TypeToken

class AboutMeViewModel(application: Application) : AbsViewModel<BaseView>(application) {

    /**
     * Display strings for a picker, rebuilt from countries by loadCountryList in the same order,
     * so index i here names countries[i].
     */
    val countryNames: ArrayList<String> = arrayListOf()
    /**
     * fileNames and fileTypes are parallel: loadFileTypes appends to both in the same loop, so
     * index i of each describes the same document type.
     */
    val fileNames: ArrayList<String> = arrayListOf()
    val fileTypes: ArrayList<String> = arrayListOf()
    /**
     * loadProvinces reassigns this rather than refilling it, so a reference taken earlier keeps
     * the previous list.
     */
    var provinces: ArrayList<ProvinceBean> = arrayListOf()
    /**
     * Kept index-aligned with provinces by loadProvinces.
     */
    val provinceNames: ArrayList<String> = arrayListOf()
    /**
     * Replaced by the freshly parsed list on each successful loadCountryList.
     */
    var countries: ArrayList<CountryBean> = arrayListOf()

    /**
     * Resolved once, when the view model is created. Index 0 holds R.string.text_reg_male and
     * index 1 holds R.string.text_reg_girl, so a picker position maps straight to a label.
     */
    val genderOptions: ArrayList<String> = arrayListOf(
        StringUtils.getStringRes(R.string.text_reg_male),
        StringUtils.getStringRes(R.string.text_reg_girl)
    )

    /**
     * Posted true only after a successful login, and only after the token fields in RemitPrefs
     * have been written.
     */
    val loginSuccess = MutableLiveData<Boolean>()
    val countryListLoaded = MutableLiveData<Boolean>()
    /**
     * Carries the token from loginWithAreaCode. Unlike login, that path does not write the token
     * into RemitPrefs.
     */
    val loginToken = MutableLiveData<String>()
    val interactiveTextResult = MutableLiveData<InteractiveResult>()
    /**
     * The posted value is always false, so observers react to the post itself, not to its value.
     */
    val interactiveTextError = MutableLiveData<Boolean>()
    val interactiveContainerResult = MutableLiveData<InteractiveResult>()
    val interactiveIdResult = MutableLiveData<InteractiveIdResult>()

    /**
     * Sends the registration bean that RemitCache.cacheValueOrPut yields for the REGISTER_INFO
     * key, with a new RegisterInfoBean as the fallback argument, cast to RegisterInfoBean. Success
     * is reported only by posting 1 to sizeLiveData. Failure shows the server message as a toast.
     */
    fun register() {
        // Both branches of the callback post false, so the indicator clears on success and on
        // failure alike.
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/register")
                .setBody(RemitCache.cacheValueOrPut("REGISTER_INFO", RegisterInfoBean()) as RegisterInfoBean),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        sizeLiveData.postValue(1)
                    } else {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            }
        )
    }

    /**
     * Logs in with the stored mobile code as areaCode. Example with version 1, mobileCode "27" and
     * userName "821234567": the userName parameter becomes "27 821234567", while
     * RemitPrefs.userAccount is saved as the bare "821234567".
     */
    fun login(userName: String, password: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/login")
                // Version 1 accounts log in with the mobile code in front of the user name
                .addParam("userName", if (RemitPrefs.getInstance().version == 1) UserCookies.getUserInfo().mobileCode + " " + userName else userName)
                .addParam("password", password)
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val loginResult = resp.getData(LoginResult::class.java)
                        RemitPrefs.getInstance().userAccount = userName
                        // A null data payload still counts as success: the previous tokens stay in
                        // RemitPrefs and loginSuccess is posted anyway.
                        if (loginResult != null) {
                            RemitPrefs.getInstance().token = loginResult.token
                            RemitPrefs.getInstance().refreshToken = loginResult.refresh
                        }
                        loginSuccess.postValue(true)
                    } else if (resp.code == 500) {
                        ToastUtil.showCustomToastText(StringUtils.getStringRes(R.string.text_remit_login_error))
                    } else {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            }
        )
    }

    /**
     * Requests every country, since countryId is empty, for the current mobile code. It then
     * rebuilds countries and countryNames in matching order and posts countryListLoaded so the
     * view knows both lists are ready.
     */
    fun loadCountryList() {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/countrylist")
                .addParam("countryId", "")
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode)
                .requireAuth(true),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        countries.clear()
                        countryNames.clear()
                        countries = resp.getList(object : TypeToken<List<CountryBean>>() {}.type) as ArrayList<CountryBean>
                        for (country in countries) {
                            // If countryName is null, toString turns it into the text "null"
                            // rather than skipping the entry.
                            countryNames.add(country.countryName.toString())
                        }
                        // A failed call ends the loading indicator, shows the server message
                        // and leaves both lists as they were.
                        countryListLoaded.postValue(true)
                    } else {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            }
        )
    }

    /**
     * Loads the identity document types, with no loading indicator. The reply is a single
     * FileBaseBean holding per-region lists, and RemitPrefs.version picks which one is read.
     * Failure posts resp.code to stateLiveData instead of showing a toast.
     */
    fun loadFileTypes() {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/getFileType").requireAuth(true),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    if (resp.isOk) {
                        // Both lists are cleared before the version check. A reply whose chosen
                        // list is null therefore leaves them empty rather than holding the
                        // previous entries.
                        fileNames.clear()
                        fileTypes.clear()
                        if (RemitPrefs.getInstance().version == 2) {
                            val ukIdTypeList = resp.getData(FileBaseBean::class.java).ukIdTypeList
                            if (ukIdTypeList != null) {
                                for (fileInfo in ukIdTypeList) {
                                    fileNames.add(fileInfo.fileName.toString())
                                    fileTypes.add(fileInfo.fileType.toString())
                                }
                            }
                        } else {
                            val saIdTypeList = resp.getData(FileBaseBean::class.java).saIdTypeList
                            if (saIdTypeList != null) {
                                for (fileInfo in saIdTypeList) {
                                    fileNames.add(fileInfo.fileName.toString())
                                    fileTypes.add(fileInfo.fileType.toString())
                                }
                            }
                        }
                    } else {
                        stateLiveData.postValue(resp.code)
                    }
                }
            }
        )
    }

    /**
     * Replaces provinces with the parsed list and rebuilds provinceNames to match it. No loading
     * indicator is shown, and a failure posts resp.code to stateLiveData.
     */
    fun loadProvinces() {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/getTheProvince").requireAuth(true),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    if (resp.isOk) {
                        provinces = resp.getList(object : TypeToken<List<ProvinceBean>>() {}.type) as ArrayList<ProvinceBean>
                        provinceNames.clear()
                        for (province in provinces) {
                            provinceNames.add(province.provinceName)
                        }
                    } else {
                        stateLiveData.postValue(resp.code)
                    }
                }
            }
        )
    }

    /**
     * Works like login, except that the areaCode parameter comes from the caller. The version-1
     * user name prefix still uses the stored mobile code. On success it only posts the returned
     * token to loginToken; nothing is saved in RemitPrefs.
     */
    fun loginWithAreaCode(userName: String, password: String, areaCode: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/login")
                .addParam("userName", if (RemitPrefs.getInstance().version == 1) UserCookies.getUserInfo().mobileCode + " " + userName else userName)
                .addParam("password", password)
                .addParam("areaCode", areaCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val result = resp.getData(LoginResult::class.java)
                        loginToken.postValue(result.token)
                    } else if (resp.code == 500) {
                        ToastUtil.showCustomToastText(StringUtils.getStringRes(R.string.text_remit_login_error))
                    } else {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            }
        )
    }

    /**
     * Sends free text with no loading indicator. Success posts the parsed InteractiveResult.
     * Failure posts to interactiveTextError and shows no server message.
     */
    fun sendInteractiveText(text: String) {
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/interactiveText")
                .addParam("text", text)
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    if (resp.isOk) {
                        val result = resp.getData(InteractiveResult::class.java)
                        interactiveTextResult.postValue(result)
                    } else {
                        interactiveTextError.postValue(false)
                    }
                }
            }
        )
    }

    /**
     * Looks up a container value. Unlike the login calls, a 500 code is dropped silently, and only
     * other failure codes toast resp.msg. The loading indicator is cleared before any branch runs.
     */
    fun queryInteractiveContainer(container: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/interactiveContainer")
                .addParam("container", container)
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val result = resp.getData(InteractiveResult::class.java)
                        interactiveContainerResult.postValue(result)
                    } else if (resp.code != 500) {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            }
        )
    }

    /**
     * Follows the same flow as queryInteractiveContainer, but for an id, parsing the reply as
     * InteractiveIdResult.
     */
    fun queryInteractiveId(id: String) {
        loadingLiveData.postValue(true)
        PayHttpClient.getInstance().sendRequest(
            PayRequest.create("/api-trade/api-trade/cpgremit/interactiveId")
                .addParam("id", id)
                .addParam("areaCode", UserCookies.getUserInfo().mobileCode),
            object : Observer<PayResp> {
                override fun onChanged(resp: PayResp) {
                    loadingLiveData.postValue(false)
                    if (resp.isOk) {
                        val result = resp.getData(InteractiveIdResult::class.java)
                        interactiveIdResult.postValue(result)
                    } else if (resp.code != 500) {
                        ToastUtil.showCustomToastText(resp.msg)
                    }
                }
            }
        )
    }
}

/*
 * Drives the pay home screen with merchant-type filtering, banners, a security-mobile lookup and a
 * bind-status check. Each load method sends one request and posts parsed data to a LiveData field
 * only on a successful response; failures post nothing and keep the old value. Two calls skip
 * LiveData: loadSecurityMobile hands the reply to SecurityMobileObserver, which writes
 * preferences, and rechargeTokens triggers loadBalance after success. Only loadBindStatus uses the
 * general HttpClient and BaseResp instead of the pay client.
 */
package com.belvelio.sasa.pay.business.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.BaseResp
import com.belvelio.sasa.common.http.HttpClient
import com.belvelio.sasa.common.http.HttpRequest
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayMainServicesModel
import com.belvelio.sasa.pay.bean.PayServicePart
import com.belvelio.sasa.pay.business.main.bean.PayIndexBannerData
import com.belvelio.sasa.pay.business.main.bean.QueryTokenStatusBean
import com.belvelio.sasa.pay.cache.PayBalanceCache
import org.json.JSONArray
import org.json.JSONObject

/**
 * 描述：Pay首页
 */
class V3PayIndexViewModel(application: Application) : PayBaseViewModel(application) {

    val balance = MutableLiveData<PayBalanceModel?>()
    val tokenStatus = MutableLiveData<QueryTokenStatusBean?>()
    val services = MutableLiveData<ArrayList<PayServicePart>?>()
    val banners = MutableLiveData<List<PayIndexBannerData>>()

    //查询余额
    fun loadBalance() {
        val request = PayRequest.create("/api-query/api-query/balance/queryAccountBalance")
            .addParam("accountId", UserCookies.getUserInfo().userId)
        PayHttpClient.getInstance().sendRequest(request,
            Observer {
                val resp = it as PayResp
                if (resp.isOk) {
                    val data = resp.getData(PayBalanceModel::class.java)
                    // The cache and the LiveData receive the same object, so both see identical
                    // data.
                    PayBalanceCache.getInstance().savePayBalance(data)
                    balance.postValue(data)
                }
            })
    }

    //搜索商家/机构
    fun searchMerchants(country: String?, merchantType: Int) {
        // merchantType goes into both query entries, so merchants and billers are filtered by the
        // same value; country is omitted when null, because JSONObject.put removes a key given
        // null.
        val merchantParam = JSONObject().apply {
            put("accountType", 1) // 商家
            put("pageSize", 3)
            put("pageNum", 1)
            put("country", country)
            put("merchantType", merchantType)
        }

        val billerParam = JSONObject().apply {
            put("accountType", 2) // 收款方
            put("pageSize", 3)
            put("pageNum", 1)
            put("country", country)
            put("merchantType", merchantType)
        }

        val queryListArr = JSONArray().apply {
            put(merchantParam)
            put(billerParam)
        }
        val params = JSONObject()
        params.put("queryList", queryListArr)
        val request = PayRequest.create("/api-query/api-query/account/searchMerchant")
            .addBody(params)

        PayHttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as PayResp
            if (resp.isOk) {
                val bean = resp.getData(PayMainServicesModel::class.java)
                val arrayList = ArrayList<PayServicePart>()

                // A synthetic entry with openId "-1" and the group's accountType heads each
                // non-empty group. Example: 0 merchants and 3 billers post 4 entries, the biller
                // marker and then the three billers.
                bean.merchants?.takeIf { it.size > 0 }?.let { list ->
                    PayServicePart().apply {
                        openId = "-1"
                        merchantBrand =
                            StringUtils2.getString(R.string.pay_ctrl_merchants)
                        accountType = 1
                        arrayList.add(this)
                        arrayList.addAll(list)
                    }
                }
                bean.billers?.takeIf { it.size > 0 }?.let { list ->
                    PayServicePart().apply {
                        openId = "-1"
                        merchantBrand =
                            StringUtils2.getString(R.string.pay_ctrl_biller)
                        accountType = 2
                        arrayList.add(this)
                        arrayList.addAll(list)
                    }
                }
                services.postValue(arrayList)
            }
        })
    }

    //查询安全绑定手机号
    fun loadSecurityMobile() {
        val request = PayRequest.create("/api-query/api-query/account/querySecurityMobile")
        // The shared SecurityMobileObserver handles the reply, so results land in PaySharedPrefs
        // rather than in any field of this ViewModel.
        PayHttpClient.getInstance().sendRequest(request, SecurityMobileObserver)
    }

    // 查询token状态
    fun loadTokenStatus() {
        val request = PayRequest.create("/api-query/api-query/account/queryTokensStatus")
        PayHttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as PayResp
            if (resp.isOk) {
                // A failed status query leaves tokenStatus at its previous value.
                tokenStatus.postValue(resp.getData(QueryTokenStatusBean::class.java))
            }
        })
    }

    // 充值token
    fun rechargeTokens() {
        val request = PayRequest.create("/api-trade/api-trade/recharge/rechargeTokens").build()
        PayHttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as PayResp
            if (resp.isOk) {
                // This chaining refreshes the balance only once the recharge reports success.
                loadBalance()
            }
        })
    }

    // 加载banner
    fun loadBanners() {
        val request = PayRequest.create("/api-query/api-query/account/queryBanner").build()
        PayHttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as PayResp
            if (resp.isOk) {
                // BannerTypeToken supplies the full List<PayIndexBannerData> type, which a plain
                // class literal loses to erasure, so getList can build typed elements.
                banners.postValue(resp.getList(BannerTypeToken().type))
            }
        })
    }

    // 加载绑定状态
    fun loadBindStatus() {
        val request = HttpRequest.create("/user/isBingMoblie")
        // The reply comes from the general HttpClient and is cast to BaseResp, not PayResp.
        HttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as BaseResp
            if (resp.isOk) {
                // The isBingMoblie value is converted to Int and posted into sizeLiveData, which
                // is inherited from PayBaseViewModel.
                sizeLiveData.postValue(resp.getDataBasicValue("isBingMoblie").toInt())
            }
        })
    }
}

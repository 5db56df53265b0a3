/*
 * Holds the pay home screen's state in three LiveData fields and fills each from one call through
 * the shared PayHttpClient. Every callback casts the result to PayResp and posts only when isOk is
 * true, so a failed call keeps the previous value. rechargeTokens chains into loadBalance after
 * success, and loadBalance also writes to PayBalanceCache. searchMerchants flattens two grouped
 * results into one list for services.
 */
package com.belvelio.sasa.pay.business.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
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
import com.belvelio.sasa.pay.business.main.bean.QueryTokenStatusBean
import com.belvelio.sasa.pay.cache.PayBalanceCache
import org.json.JSONArray
import org.json.JSONObject

/**
 * 描述：Pay首页
 */
class V2PayIndexViewModel(application: Application) : PayBaseViewModel(application) {

    val balance = MutableLiveData<PayBalanceModel?>()
    val tokenStatus = MutableLiveData<QueryTokenStatusBean?>()
    val services = MutableLiveData<ArrayList<PayServicePart>?>()

    //查询余额
    fun loadBalance() {
        // The user id is read from UserCookies at call time, so each call queries whoever is
        // current then.
        val request = PayRequest.create("/api-query/api-query/balance/queryAccountBalance")
            .addParam("accountId", UserCookies.getUserInfo().userId)
        PayHttpClient.getInstance().sendRequest(request,
            Observer {
                val resp = it as PayResp
                if (resp.isOk) {
                    val data = resp.getData(PayBalanceModel::class.java)
                    PayBalanceCache.getInstance().savePayBalance(data)
                    // postValue hands the value to the main thread, so it works from any callback
                    // thread; several posts before dispatch keep only the last.
                    balance.postValue(data)
                }
            })
    }

    fun rechargeTokens() {
        val request = PayRequest.create("/api-trade/api-trade/recharge/rechargeTokens").build()
        PayHttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as PayResp
            if (resp.isOk) {
                // Balance is re-queried only after a successful recharge; a failed recharge leaves
                // it untouched.
                loadBalance()
            }
        })
    }

    // 查询token状态
    fun loadTokenStatus() {
        val request = PayRequest.create("/api-query/api-query/account/queryTokensStatus")
        PayHttpClient.getInstance().sendRequest(request, Observer {
            val resp = it as PayResp
            if (resp.isOk) {
                tokenStatus.postValue(resp.getData(QueryTokenStatusBean::class.java))
            }
        })
    }

    //搜索商家/机构
    fun searchMerchants(country: String?) {
        // The two query entries differ only in accountType (1 and 2), each asking for page 1 with
        // three results; country is dropped from the JSON when null, since JSONObject.put removes
        // a key given null.
        val merchantParam = JSONObject().apply {
            put("accountType", 1) // 商家
            put("pageSize", 3)
            put("pageNum", 1)
            put("country", country)
        }

        val billerParam = JSONObject().apply {
            put("accountType", 2) // 收款方
            put("pageSize", 3)
            put("pageNum", 1)
            put("country", country)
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

                // Each non-empty group is headed by a synthetic PayServicePart with openId "-1", a
                // resource label and the group's accountType. Example: 2 merchants and 0 billers
                // give 3 entries, the marker and then the two merchants; if both groups are empty,
                // an empty list is posted, not null.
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
}

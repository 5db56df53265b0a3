/*
 * Loads the pay home screen's data: account balance, a grouped list of services, and the security
 * mobile number. Each loader builds a PayRequest and passes it to PayHttpClient with an Observer
 * callback. Each callback acts only on responses where isOk is true. Balance and services are
 * published through LiveData with postValue, which hands the value to the main thread, so the
 * callback does not have to run there. The security mobile is written to PaySharedPrefs instead of
 * LiveData.
 */
package com.belvelio.sasa.pay.business.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayHttpClient
import com.belvelio.sasa.common.http.pay.PayRequest
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.user.PaySharedPrefs
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.StringUtils2
import com.belvelio.sasa.pay.R
import com.belvelio.sasa.pay.base.PayBaseViewModel
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.belvelio.sasa.pay.bean.PayMainServicesModel
import com.belvelio.sasa.pay.bean.PayServicePart
import com.belvelio.sasa.pay.cache.PayBalanceCache
import org.json.JSONArray
import org.json.JSONObject

/**
 * 支付首页 ViewModel
 */
class PayIndexViewModel(application: Application) : PayBaseViewModel(application) {

    // 账户余额
    val balance = MutableLiveData<PayBalanceModel>()
    // 服务项目
    val services = MutableLiveData<ArrayList<PayServicePart>>()

    /*
     * 加载余额
     */
    fun loadAccountBalance() {
        // The account id is read from UserCookies each time this runs, so it always queries the
        // user logged in at that moment.
        val req = PayRequest.create("/api-query/api-query/balance/queryAccountBalance")
                .addParam("accountId", UserCookies.getUserInfo().userId)
        PayHttpClient.getInstance().sendRequest(req, object : Observer<PayResp> {

            override fun onChanged(t: PayResp) {
                // A response that is not ok is ignored, so the previous cache entry and LiveData
                // value stay as they were.
                if (t.isOk) {
                    // The model is cached before it is posted, so the cache already holds the new
                    // balance when observers react.
                    val model = t.getData(PayBalanceModel::class.java)
                    // 存
                    PayBalanceCache.getInstance().savePayBalance(model)

                    // 更新
                    balance.postValue(model)
                }
            }
        })
    }

    /*
     * 获取服务项目
     */
    fun loadMainServices(country: String?) {
        // 商家和缴费合并在一个请求中查询
        val merchantBody = JSONObject()
        // accountType 1 is the merchant query and 2 is the biller query. Each asks for page 1 with
        // at most three entries. If country is null, org.json's put removes the key instead of
        // storing it.
        merchantBody.put("accountType", 1)
        merchantBody.put("pageSize", 3)
        merchantBody.put("pageNum", 1)
        merchantBody.put("country", country)
        val billerBody = JSONObject()
        billerBody.put("accountType", 2)
        billerBody.put("pageSize", 3)
        billerBody.put("pageNum", 1)
        billerBody.put("country", country)

        val queryArray = JSONArray()
        queryArray.put(merchantBody)
        queryArray.put(billerBody)

        // The resulting body is {"queryList":[merchantQuery, billerQuery]}, so both groups come
        // back in one response.
        val params = JSONObject()
        params.put("queryList", queryArray)

        val req = PayRequest.create("/api-query/api-query/account/searchMerchant")
                .withBody(params)
        PayHttpClient.getInstance().sendRequest(req, object : Observer<PayResp> {

            override fun onChanged(t: PayResp) {
                if (t.isOk) {
                    val model = t.getData(PayMainServicesModel::class.java)
                    // The list is flat: a header item, then that group's items. For example, 2
                    // merchants and 0 billers give [merchant header, m1, m2].
                    val datas = ArrayList<PayServicePart>()
                    // 商家
                    model.merchants?.let { merchants ->
                        if (merchants.size > 0) { // 有商家数据
                            val merchantPart = PayServicePart()
                            // A header is a PayServicePart with openId "-1", the group's title in
                            // merchantBrand, and the group's accountType.
                            merchantPart.openId = "-1"
                            merchantPart.merchantBrand = StringUtils2.getString(R.string.pay_ctrl_merchants)
                            merchantPart.accountType = 1
                            // 添加分组标题到datas
                            datas.add(merchantPart)
                            // 添加商家数据
                            datas.addAll(merchants)
                        }
                    }
                    // 缴费
                    model.billers?.let { billers ->
                        if (billers.size > 0) { // 有缴费数据
                            val billPart = PayServicePart()
                            billPart.openId = "-1"
                            billPart.merchantBrand = StringUtils2.getString(R.string.pay_ctrl_biller)
                            billPart.accountType = 2
                            datas.add(billPart)
                            // 添加缴费数据
                            datas.addAll(billers)
                        }
                    }

                    // This is posted even when both groups are null or empty, so observers may
                    // receive an empty list.
                    services.postValue(datas)
                }
            }

        })
    }

    /*
     * 获取验证手机号
     */
    fun requestSecurityMobile() {
        val req = PayRequest.create("/api-query/api-query/account/querySecurityMobile")

        PayHttpClient.getInstance().sendRequest(req, SecurityMobileObserver)
    }

    /**
     * A singleton object with no reference to the view model, so its results reach only the shared
     * preferences.
     */
    private object SecurityMobileObserver : Observer<PayResp> {
        override fun onChanged(t: PayResp) {
            saveSecurityInfo(t)
        }

        private fun saveSecurityInfo(resp: PayResp) {
            // Both values are written only on an ok response, and the number is saved before its
            // code.
            if (resp.isOk) {
                val paySP = PaySharedPrefs.getInstance()

                paySP.setSecurityMobile(resp.getPayBasicValue("securityMobile"))
                paySP.setSecurityMobileCode(resp.getPayBasicValue("securityMobileCode"))
            }
        }
    }
}

/*
 * Keeps per-user pay data in the preferences file payBalanceSP: the whole PayBalanceModel as Gson
 * JSON, plus a show flag for each currency. Every key appends the current userId, so entries stay
 * separate per user.
 */
package com.belvelio.sasa.pay.cache

import android.content.Context
import com.belvelio.sasa.common.base.BaseApplication
import com.belvelio.sasa.common.user.UserCookies
import com.belvelio.sasa.common.util.PrefsBase
import com.belvelio.sasa.pay.bean.PayBalanceModel
import com.google.gson.Gson

class PayBalanceCache(private val context: Context) : PrefsBase(context, "payBalanceSP") {

    companion object {
        @JvmStatic
        fun getInstance() = Holder.cache
    }

    /**
     * Initialized on the first getInstance call, with the application instance as its context.
     */
    private object Holder {
        val cache = PayBalanceCache(BaseApplication.getInstance())
    }

    fun savePayBalance(payBalanceModel: PayBalanceModel) {
        putString2("pay_balance_list" + UserCookies.getUserInfo().userId, Gson().toJson(payBalanceModel))
    }

    fun loadPayBalance(): PayBalanceModel? {
        val json = getString("pay_balance_list" + UserCookies.getUserInfo().userId, "")
        // An empty or missing entry makes fromJson return null; malformed JSON is caught and also
        // yields null.
        try {
            return Gson().fromJson(json, PayBalanceModel::class.java)
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * 设置币种余额是否显示，默认显示
     */
    fun setCurrencyShow(currency: String, show: Boolean) {
        putBoolean2("key_pay_balance_currency_show" + UserCookies.getUserInfo().userId + currency, show)
    }

    /**
     * 币种余额是否显示，默认显示
     */
    fun isCurrencyShow(currency: String): Boolean {
        // For example, userId 42 and currency USD give the key key_pay_balance_currency_show42USD;
        // an unset key reads as true.
        return getBoolean("key_pay_balance_currency_show" + UserCookies.getUserInfo().userId + currency, true)
    }
}

/*
 * Serializable balance snapshot holding per-currency balances with nested sub-balances, currencies
 * not yet active, and account status fields. PayBalanceCache stores and reloads it as Gson JSON,
 * so its field names are the stored keys.
 */
package com.belvelio.sasa.pay.bean

import com.belvelio.sasa.common.dialog.BottomListDialog
import java.io.Serializable

class PayBalanceModel : Serializable {
    var balances: List<PayBalancePart>? = null
    var inactiveBalances: List<PayInactiveBalances>? = null
    var loadWithFendanoExchange: String? = "" // 是否显示选择币种和汇率页面
    var status = 0 // 钱包激活状态 1 激活;2 未找到激活信息;3 失败
    var kycCategory: Int = 0
    var sanctionsStatus = 0 // 制裁状态
    var transactionUrl: String? = "" //交易流水的url地址

    /**
     * Listed in a BottomListDialog with currency as its name and imgUrl as its icon, and no
     * resource icon (0). Both must be non-null when the dialog reads them, since !! throws on
     * null.
     */
    class PayBalancePart : BottomListDialog.Choosable, Serializable {
        override fun getChooseResIcon(): Int = 0
        override fun getChooseName(): String = currency!!
        override fun getChooseIcon(): String = imgUrl!!

        var id: String? = ""
        var accountId: String? = ""

        var eyeShow = true // 是否显示余额，非网络请求字段
        var imgUrl: String? = "" //币种图片
        /**
         * Per-source breakdown, in which each entry carries its own currency and withdrawal
         * amount.
         */
        var subBalance: List<PayBalanceBean>? = null
        var currencyType: String? = ""
        var accountType: String? = ""
        var currency: String? = ""
        var country: String? = ""
        var paySource: String? = ""

        var balanceTotal: String? = ""
        var balanceWithdrawal: String? = "" //提现中的金额
        var balanceFrozen: String? = "" //冻结的金额
        var balanceRoad: String? = "" //在途金额

        var gmtCreate: String? = ""
        var gmtModified: String? = ""
    }

    class PayInactiveBalances : Serializable {
        var imgUrl = ""
        var currency = ""
        var status = ""
    }

    class PayBalanceBean : Serializable {
        var currency: String? = ""
        var balanceWithdrawal: String? = ""
        var sourceType: String? = ""
    }

}

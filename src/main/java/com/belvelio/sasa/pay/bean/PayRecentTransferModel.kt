package com.belvelio.sasa.pay.bean

import java.io.Serializable

/*
 *  描述：最近收款人 / 收款方信息（/tradeTransfer/recentPayee, /account/getReceiver）
 */
class PayRecentTransferModel : Serializable {
    var opendId: String? = ""
    var userName: String? = ""
    var realName: String? = ""
    var mobile: String? = ""
    var avatarUrl: String? = ""

    /**
     * Currencies the receiver accepts; null when the response leaves them out.
     */
    var currencies: List<PayCurrencyPart>? = null

    class PayCurrencyPart : Serializable {
        var currency: String? = ""
    }
}

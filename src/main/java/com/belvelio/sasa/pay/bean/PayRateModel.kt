/*
 * Serializable rate quote holding the current rate with its id, and the currency and amount paid
 * upstream.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

/**
 * Every field is a nullable string that starts empty.
 */
class PayRateModel : Serializable {
    var currentRate: String? = ""       // 实时汇率
    var currentRateId: String? = ""
    var cpgCurrency: String? = ""        // 发币币种
    var cpgAmount: String? = ""       // 发币额(支付给上游的币种和金额)
}

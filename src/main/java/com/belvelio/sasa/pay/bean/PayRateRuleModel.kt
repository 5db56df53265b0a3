/*
 * Serializable pair of a rate value and its currency, both strings.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

class PayRateRuleModel : Serializable {
    var rateValue: String? = ""
    var currency: String? = ""
}

/*
 * Currency record with read-only properties; the strings start null and currencyRounding starts at
 * 0.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class CurrencyInfoBean : Serializable {
    val currencyId: String? = null
    val currencyCode: String? = null
    val currencyName: String? = null
    val currencyRounding: Int = 0
}

/*
 * Read-only currency fields start at null and 0, and Kotlin code cannot reassign them.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class SendingCurrencyBean : Serializable {

    val currencyId:String? = null
    val currencyCode:String? = null
    val currencyName:String? = null
    val currencyRounding:Int = 0
}

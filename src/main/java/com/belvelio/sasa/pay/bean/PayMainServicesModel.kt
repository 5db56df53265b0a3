/*
 * Serializable merchant and biller service lists, both null until set.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

class PayMainServicesModel : Serializable {
    var merchants: ArrayList<PayServicePart>? = null
    var billers: ArrayList<PayServicePart>? = null
}

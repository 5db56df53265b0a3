/*
 * Carries payment method text as mutable fields that all start null, so every reader must
 * null-check.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class PaymentMethodBean:Serializable{
    var paymentMethodId :String? = null
    var paymentType :String? = null
    var paymentName :String? = null
    var infoText :String? = null
    var importantText :String? = null
    var description :String? = null
    /**
     * Null means no card types were supplied, which differs from an empty array.
     */
    var acceptedCardTypes :Array<String>? = null

}

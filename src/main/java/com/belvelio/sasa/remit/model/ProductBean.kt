/*
 * Describes a product as a mutable, serializable holder whose fields all start null. The nested
 * PaymentMethod has the same fields as PaymentMethodBean except acceptedCardTypes.
 */
package com.belvelio.sasa.remit.model

import com.google.gson.internal.LinkedTreeMap
import java.io.Serializable

class ProductBean : Serializable {

    var productId: String? = null
    var productName: String? = null
    var productTitle: String? = null
    var productImportantInfo: String? = null
    /**
     * Each inner array is one reason entry; this class does not fix the layout of its elements.
     */
    var transferReasons: Array<Array<String>>? = null
    var defaultTransferReason: String? = null
    var paymentMethods: List<PaymentMethod>? = null

    var sendingCurrencies: Array<String>? = null
    var receivingCurrencies: Array<String>? = null
    /**
     * Gson's LinkedTreeMap keeps keys in insertion order, and the values are Fieldbean entries
     * keyed by string.
     */
    var beneficiarySettings: LinkedTreeMap<String, Fieldbean>? = null
    var acceptedRecipientTypes: Array<String>? = null
    var areaCode: String? = null
    var cashGuaranteed: String? = null
    var pickTips: String? = null


    /**
     * A Kotlin nested class without inner needs no ProductBean instance to be created.
     */
    class PaymentMethod : Serializable {
        var paymentMethodId: String? = null
        var paymentType: String? = null
        var paymentName: String? = null
        var infoText: String? = null
        var importantText: String? = null
        var description: String? = null
    }


}

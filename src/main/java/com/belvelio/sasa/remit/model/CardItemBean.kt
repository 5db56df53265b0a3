/*
 * Wraps a nullable list of saved card entries, each holding an id, three type labels and the last
 * digits.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class CardItemBean : Serializable {


    /**
     * type : VISA
     * paypointCardType : VISA
     * providerCardType : VISA
     * lastDigits : 123
     */
    var cardItemList: List<Card>? = null

    class Card : Serializable {
        var cardId: String? = null
        var cardType: String? = null
        var paypointCardType: String? = null
        var providerCardType: String? = null
        /**
         * This is a String, so leading zeros in the digits are kept.
         */
        var lastDigits: String? = null

    }
}

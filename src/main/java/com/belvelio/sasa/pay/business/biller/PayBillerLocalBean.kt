package com.belvelio.sasa.pay.business.biller

import java.io.Serializable

/**
 * Buyer details saved for bundle purchases (/buyBundle/queryBuyBundleInfo); any field may be
 * missing until the user has verified an email.
 */
class PayBillerLocalBean : Serializable {
    var firstName: String? = ""
    var lastName: String? = ""
    var email: String? = ""
}

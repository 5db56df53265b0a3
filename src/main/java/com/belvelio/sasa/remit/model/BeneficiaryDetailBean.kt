package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * A recipient of /cpgremit/getBeneficiaryDetail and /createBeneficiary. The recipient forms
 * copy the fields by name into the rows whose server key the name contains, so the names follow
 * the server's keys. mobile and mobile_money_msisdn hold the area code and the number.
 */
class BeneficiaryDetailBean : Serializable {
    var id: String? = null
    var name: String? = null
    var countryId: String = ""
    var countryName: String? = null
    var mobile: List<String>? = null
    var mobile_money_msisdn: List<String>? = null
    var mobile_money_provider: String? = null
    var mobile_money_provider_text: String? = null
    var relationship: String? = null
    var relationship_text: String? = null
    var swift_code: String? = null
}

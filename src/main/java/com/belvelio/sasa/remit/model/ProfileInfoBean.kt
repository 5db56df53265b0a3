package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * The remit account of /cpgremit/getProfileInclude, /getSingleAccount and /updateAccount.
 * mobile holds the area code and the number as two entries.
 */
class ProfileInfoBean : Serializable {
    var profileId: String? = null
    var userCode: String? = null
    var userStatus: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: String? = null
    var birthDate: String? = null
    var email: String? = null
    var mobile: List<String>? = null
    var occupation: String? = null
    var addressLine1: String? = null
    var addressLine2: String? = null
    var city: String? = null
    var county: String? = null
    var postcode: String? = null
    var idNationality: String? = null
    var idVerificationType: String? = null
    var idDocumentNumber: String? = null
    var notifyPromotions: Boolean? = null
    var requiredUploadDocument: Boolean? = null
    var countryList: List<CountryBean>? = null
}

/*
 * Collects registration details in one mutable, serializable object. Every string starts empty and
 * both flags start false, so unset fields read as blank rather than null.
 */
package com.belvelio.sasa.remit.model

import com.belvelio.sasa.common.user.UserCookies
import java.io.Serializable

class RegisterInfoBean : Serializable {

    var notifyPromotions: Boolean = false
    var mobileWalletAuto: Boolean = false
    var mobile: String = ""
    var mobileCode :String = ""
    /**
     * The _01 fields sit alongside mobileCode and countryName as separate values, and nothing here
     * keeps them in sync.
     */
    var mobileCode_01 :String = ""
    var email: String = ""
    var password: String = ""
    var firstName: String = ""
    var middleName: String = ""
    var lastName: String = ""
    var mobileWalletMsisdn: String = ""
    var gender: String = ""
    var birthDate: String = ""
    var occupation: String = ""
    var idNumber: String = ""
    var idVerifyType: String = ""
    var postcode: String = ""
    var address1: String = ""
    var address2: String = ""
    var city: String = ""
    var county: String = ""
    var country: String = ""
    var street: String = ""
    var buildingNo: String = ""
    var flat: String = ""
    var refCode: String = ""
    /**
     * This is evaluated on each construction, so the default is whatever mobileCode
     * UserCookies.getUserInfo() returns at that moment.
     */
    var areaCode : String = UserCookies.getUserInfo().mobileCode
    var idNationality: String = ""
    var countryName: String = ""
    var countryName_01: String = ""
    var fileNameValue :String = ""
    var promoCode :String = ""
    var feralCode :String = ""



}

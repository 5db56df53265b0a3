/*
 * Holds one transfer calculation as mutable, nullable properties: sending and receiving amounts,
 * limits, currencies, rate, fees, VAT and surcharges, plus "Initial" copies of several of them.
 * The types are mixed. amountToPay, recipientAmount, rate, fees and sendingMinLimit are Double,
 * while sendingMaxLimit, the receiving limits, reverseRate, vat and every "Initial" value are
 * String. Any arithmetic on the String values must parse them first.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * amountToPay, recipientAmount, rate and fees start at 0.0, and receive starts false; every other
 * property starts null. A new instance therefore reads zero, not null, for those four amounts.
 */
class CalculateBean:Serializable {
    /**
     * This is a separate property from calculationsId below, so setting one leaves the other
     * unchanged.
     */
    var calculateId:String?=null
    //    "calculationsId": "b79bc0bb72b512f8d0f3c8e5962339md",
    var calculationsId:String?=null
    //    "sendingAmount": "100.00",
    var sendingAmount:String?=null
    //    "sendingMinLimit": 1,
    var sendingMinLimit:Double?=null
    //    "sendingMaxLimit": 10000,
    var sendingMaxLimit:String?=null
    //    "receivingCurrencyCode": "EUR",
    var receivingCurrencyCode:String?=null
    //    "receivingCurrencyFullName": "Евро",
    var receivingCurrencyFullName:String?=null
    //    "sendingCurrencyCode": "USD",
    var sendingCurrencyCode:String?=null
    //    "sendingCurrencyFullName": "Доллар США",
    var sendingCurrencyFullName:String?=null
    //    "promocode": "USD",
    var promocode:String?=null
    //    "receive": false,
    var receive:Boolean?=false
    //    "surcharges": 0.5,
    var surcharges:String?=null
    //    "vat": 0.5,
    var vat:String?=null
    //    "amountToPay": 110.00,
    var amountToPay:Double?=0.00
    //    "recipientAmount": 120.00,
    var recipientAmount:Double?=0.00
    //    "rate": 110.00,
    var rate:Double?=0.00
    //    "reverseRate": 110.00,
    var reverseRate:String?=null
    //    "fees": 9.34,
    var fees:Double?=0.00
    //    "receivingMinLimit": 1,
    var receivingMinLimit:String?=null
    //    "receivingMaxLimit": 10000,
    var receivingMaxLimit:String?=null
    //    "sendingAmountInitial": 100.00,
    var sendingAmountInitial:String?=null
    //    "recipientAmountInitial": 100.00,
    var recipientAmountInitial:String?=null
    //    "rateInitial": 100.00,
    var rateInitial:String?=null
    //    "reverseRateInitial": 100.00,
    var reverseRateInitial:String?=null
    //    "feesInitial": 5.00,
    var feesInitial:String?=null
    //    "amountToPayInitial": 5.00
    var amountToPayInitial:String?=null
}

/*
 * Carries the same calculation values as CalculateBean, minus calculateId and the currency full
 * names. Here every amount, limit, rate and fee is typed Double? with a 0.0 default.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * Unset numbers read as 0.0, not null. sendingAmount is Double even though its sample shows a
 * quoted value, so a String such as "100.00" must be parsed to 100.0 before it is stored.
 */
class CalculateTradeBean:Serializable {
    //    "calculationsId": "b79bc0bb72b512f8d0f3c8e5962339md",
    var calculationsId:String?=null
    //    "sendingAmount": "100.00",
    var sendingAmount:Double?=0.00
    //    "sendingMinLimit": 1,
    var sendingMinLimit:Double?=0.00
    //    "sendingMaxLimit": 10000,
    var sendingMaxLimit:Double?=0.00
    //    "receivingCurrencyCode": "EUR",
    var receivingCurrencyCode:String?=null
    //    "sendingCurrencyCode": "USD",
    var sendingCurrencyCode:String?=null
    //    "promocode": "USD",
    var promocode:String?=null
    //    "receive": false,
    var receive:Boolean?=false
    //    "surcharges": 0.5,
    var surcharges:Double?=0.00
    //    "vat": 0.5,
    var vat:Double?=0.00
    //    "amountToPay": 110.00,
    var amountToPay:Double?=0.00
    //    "recipientAmount": 120.00,
    var recipientAmount:Double?=0.00
    //    "rate": 110.00,
    var rate:Double?=0.00
    //    "reverseRate": 110.00,
    var reverseRate:Double?=0.00
    //    "fees": 9.34,
    var fees:Double?=0.00
    //    "receivingMinLimit": 1,
    var receivingMinLimit:Double?=0.00
    //    "receivingMaxLimit": 10000,
    var receivingMaxLimit:Double?=0.00
    //    "sendingAmountInitial": 100.00,
    var sendingAmountInitial:Double?=0.00
    //    "recipientAmountInitial": 100.00,
    var recipientAmountInitial:Double?=0.00
    //    "rateInitial": 100.00,
    var rateInitial:Double?=0.00
    //    "reverseRateInitial": 100.00,
    var reverseRateInitial:Double?=0.00
    //    "feesInitial": 5.00,
    var feesInitial:Double?=0.00
    //    "amountToPayInitial": 5.00
    var amountToPayInitial:Double?=0.00
}

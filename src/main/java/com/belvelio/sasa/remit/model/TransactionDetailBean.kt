/*
 * Mutable, serializable holder for the full detail of one transaction: sender, beneficiary,
 * amounts, payment method and currency. Every field except currencyRounding starts null. Amounts
 * and rates are kept as strings, so any arithmetic on them needs parsing first.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class TransactionDetailBean : Serializable {

    var productId: String? = null
    var transactionId: String? = null
    var transactionCode: String? = null
    var beneficiaryName: String? = null
    var reasonForTransfer: String? = null
    var reasonForTransferName: String? = null
    var sourceOfFunds: String? = null
    var status: String? = null
    var statusDate: String? = null
    var logDate: String? = null
    var calculationsId: String? = null
    var senderId: String? = null
    var beneficiaryId: String? = null
    var paymentMethodId: String? = null
    var senderCode: String? = null
    var senderEmail: String? = null
    var senderFirstName: String? = null
    var senderMiddleName: String? = null
    var senderLastName: String? = null
    /**
     * Nullable array, so null and an empty array are separate states that readers may need to
     * check.
     */
    var senderMobile: Array<String>? = null
    /**
     * Nullable, unlike currencyRounding, so an absent value stays visible.
     */
    var senderUserType: Int? = null
    var beneficiaryType: String? = null
    var beneficiaryRecipientType: String? = null
    var beneficiaryNickName: String? = null
    var sendingAmount: String? = null
    /**
     * Each field ending in Initial sits beside one without the suffix, so both figures can be held
     * side by side.
     */
    var sendingAmountInitial: String? = null
    var recipientAmount: String? = null
    var recipientAmountInitial: String? = null
    var rate: String? = null
    var rateInitial: String? = null
    var reverseRate: String? = null
    var reverseRateInitial: String? = null
    var fees: String? = null
    var feesInitial: String? = null
    var vat: String? = null
    var surcharges: String? = null
    var amountToPay: String? = null
    var amountToPayInitial: String? = null
    var promocode: String? = null
    var paymentType: String? = null
    var paymentMethodName: String? = null
    var infoText: String? = null
    var importantText: String? = null
    var description: String? = null
    var sendingCurrencyId: String? = null
    var receivingCurrencyId: String? = null
    var currencyCode: String? = null
    var currencyName: String? = null
    /**
     * Non-null and defaulting to 0, so an unset value cannot be told apart from an explicit zero.
     */
    var currencyRounding: Int = 0
    var currencyId: String? = null
    var receivingCountry: String? = null
    var sendingCurrencyCode: String? = null
    var bopCategoryName: String? = null
    var bopCategory: String? = null
}

/*
 * Mutable, serializable holder for a transaction summary; every field starts null, so readers must
 * handle any missing value.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class TransactionBean : Serializable {

    var transactionId: String? = null
    var transactionCode: String? = null
    var beneficiaryName: String? = null
    var reasonForTransfer: String? = null
    var reasonForTransferName: String? = null
    var sourceOfFunds: String? = null
    var statusDate: String? = null

    var redirectUrl: String? = null
}

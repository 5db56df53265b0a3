/*
 * Serializable holder for one page of transaction history: a Pagination block plus a list of
 * TransactionList entries. Both start null, so a missing list differs from an empty one.
 */
package com.belvelio.sasa.remit.model

import java.io.Serializable

class TransactionHistoryBean : Serializable {

    var pagination:Pagination?=null
    var transactionList:List<TransactionList>?=null

    class Pagination : Serializable {
        /**
         * These counters default to 0, so an unset page cannot be told apart from page 0.
         */
        var page :Int = 0
        var pages :Int = 0
        var count :Int = 0
    }

    class TransactionList : Serializable {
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
    }
}

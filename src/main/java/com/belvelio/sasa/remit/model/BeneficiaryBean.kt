package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * One page of /cpgremit/getBeneficiariesPage.
 */
class BeneficiaryBean : Serializable {
    var beneficiaryList: List<BeneficiaryList>? = null

    /**
     * A saved recipient; recipientType is "P" (person) or "E" (entity). Sorted by name.
     */
    class BeneficiaryList : Serializable, Comparable<BeneficiaryList> {
        var id: String? = null
        var name: String? = null
        var recipientType: String? = null

        override fun compareTo(other: BeneficiaryList): Int {
            return (name ?: "").compareTo(other.name ?: "", ignoreCase = true)
        }
    }
}

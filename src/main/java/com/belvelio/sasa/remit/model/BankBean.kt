package com.belvelio.sasa.remit.model

import java.io.Serializable

/**
 * One row of /cpgremit/getBanksPage.
 */
class BankBean : Serializable {
    var bankName: String? = null
}

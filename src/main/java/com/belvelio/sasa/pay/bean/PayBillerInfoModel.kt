/*
 * Serializable biller account name, summary and customer address, empty by default.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

class PayBillerInfoModel : Serializable {
    var billerAccountName: String? = ""
    var billerAccountSummary: String? = ""
    var billerCustomerAddress: String? = ""
}

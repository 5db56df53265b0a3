/*
 * Serializable payment method entry. childrens holds more entries of the same type, so methods
 * form a tree.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

class PayMethodPart : Serializable {
    var id = 0
    var openPaymentId = 0
    var paymentMethodName: String? = ""
    var sort = 0
    var icon: String? = ""
    var country: String? = ""
    var backGroundImg: String? = ""
    var cardLogo: String? = ""
    var countryMobileAreaCode: String? = ""
    var cardType = 0     // 0或null：不是卡，1储蓄卡，2信用卡

    /**
     * Null until set; each child can hold its own childrens, so nesting has no fixed depth.
     */
    var childrens: ArrayList<PayMethodPart>? = null
    var status = 0

    /**
    status   0/null    初始化
    1    申请中(未开通，下次再开通过审核)
    2    申请通过
    3    申请拒绝(默认未找到记录的国家，使用这个状态。)
     */
    var countryStatus: Int? = null
}

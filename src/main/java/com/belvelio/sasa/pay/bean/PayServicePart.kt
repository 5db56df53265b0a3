/*
 * Serializable holder of a merchant's profile as mutable fields. String fields start empty, the
 * account type starts at zero and the currency list starts null.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

class PayServicePart : Serializable {
    /**
     * 加盟商户号
     */
    var openId: String? = ""
    /**
     * 加盟商户名
     */
    var merchantBrand: String? = ""
    /**
     * 商户logo
     */
    var logoUrl: String? = ""
    /**
     * 加盟商介绍
     */
    var businessDescription: String? = ""
    /**
     * 认证类型
     */
    var accountType = 0
    /**
     * 默认交易币种
     */
    var defaultCurrency: String? = ""

    /**
     * Starts null rather than empty, so readers must null-check it before iterating.
     */
    var currencys: ArrayList<String>? = null
}

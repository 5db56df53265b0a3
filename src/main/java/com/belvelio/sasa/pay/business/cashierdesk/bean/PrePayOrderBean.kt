package com.belvelio.sasa.pay.business.cashierdesk.bean

import java.io.Serializable

/**
 * orderTimeExpire and goodsTag are typed Any? and start as null. Every other field starts as an
 * empty string or 0.
 */
class PrePayOrderBean : Serializable {
    /**
     * currency : 货币
     * goodsBody : 商品描述
     * goodsTag : null
     * orderAmount : 金额
     * payNo : 支付订单号
     * payType : 支付类型
     */

    var orderTimeExpire: Any? = null
    var currency: String = ""
    var goodsBody: String = ""
    var goodsTag: Any? = null
    var goodsDetail: String = ""
    var orderAmount: String = ""
    var orderNo: String = ""
    var orderTimeStart: String = ""
    var payNo: String = ""
    var payType: Int? = 0
    var merchantName: String = ""
    var orderExpireSecond: String = ""
}

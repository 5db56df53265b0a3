package com.belvelio.sasa.pay.business.cashierdesk.bean

import java.io.Serializable

class PayResultDataBean : Serializable {
    /**
     *  msgTime : 交易时间
     * payMethod : 支付方式
     * money : 支付金额
     * payState : 状态
     * payOrderId : 支付订单ID
     * tradeStatus : 订单状态
     * msgId : 交易流水号
     * currencyName : 货币名称
     * currencyColor : 货币颜色
     * currencyType : 货币类型
     */

    var msgTime: String = ""
    var payMethod: String = ""
    var money: String = ""
    var payState: String = ""
    var payOrderId: String = ""
    /**
     * tradeStatus is the only nullable field. The String fields default to an empty string, so
     * unset values read as "" rather than null.
     */
    var tradeStatus: Int? = 0
    var msgId: String = ""
    var currencyName: String = ""
    var currencyColor: String = ""
    var currencyType: String = ""
}

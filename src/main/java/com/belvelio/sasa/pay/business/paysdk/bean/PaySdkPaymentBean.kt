package com.belvelio.sasa.pay.business.paysdk.bean

import java.io.Serializable

class PaySdkPaymentBean : Serializable {
    var balanceWithdrawal: String? = ""//: 可用余额
    var currency: String? = ""//: 货币
    var cardId: String? = ""//: 卡券ID
    var cardNumber: String? = ""//ecocash number
    var mobileNumberCode: String? = ""//: 电话号码
    var paymentMethond: String? = ""//: 付款方式名称
    var cardIconUrl: String? = ""//: 卡片图标
    var walletVersion: String? = ""//: 钱包版本
    /**
     * The adapter shows the card-number label only for "1"; any other value shows the balance.
     */
    var balanceSource: String? = ""//: 余额来源，1- 第三方钱包余额
    var payType: String? = ""//:付款方式
}

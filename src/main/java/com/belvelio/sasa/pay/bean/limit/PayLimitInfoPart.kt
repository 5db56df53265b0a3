/*
 * Serializable limit record for one trade type. It pairs the single-transaction and remaining caps
 * with the amount used and how often the limit was used.
 */
package com.belvelio.sasa.pay.bean.limit

import java.io.Serializable

/**
 * 限额信息模型类
 */
class PayLimitInfoPart : Serializable {

    /**
     * 比如转账、收款等
     */
    var tradeType: Int = 0
    var tradeName: String? = ""//比如转账、收款等

    /**
     * 比如今日限额剩余
     */
    var limitAmount: Float = 0.toFloat()

    /**
     * 单笔交易限额
     */
    var perTransactionAmount: Float = 0.toFloat()

    /**
     * 限额次数
     */
    var limitFrequency: Int = 0

    /**
     * 使用限额
     */
    var usedAmount: Float = 0.toFloat()

    /**
     * 使用次数
     */
    var useFrequency: Int = 0
}

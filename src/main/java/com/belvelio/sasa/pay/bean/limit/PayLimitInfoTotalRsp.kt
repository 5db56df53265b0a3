/*
 * Serializable limit totals for the day; every amount is held as a string, starting empty.
 */
package com.belvelio.sasa.pay.bean.limit

import java.io.Serializable

/**
 * 限额信息汇总后的模型类
 */
class PayLimitInfoTotalRsp : Serializable {

    /**
     * 当日限额汇总
     */
    var totalAmount = ""

    /**
     * 已用额度汇总
     */
    var usedAmount = ""
    var leftAmount = ""//今日限额剩余

}

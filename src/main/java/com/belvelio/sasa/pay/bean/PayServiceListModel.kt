/*
 * One page of items; list stays null until assigned, so null-check it.
 */
package com.belvelio.sasa.pay.bean

import java.io.Serializable

/*
 *  描述：商家/机构分页列表（/account/slideMerchant）
 */
class PayServiceListModel : Serializable {
    var total = 0               // 總條數
    var list: ArrayList<PayServicePart>? = null
}

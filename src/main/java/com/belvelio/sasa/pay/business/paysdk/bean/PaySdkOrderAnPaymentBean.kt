/*
 * Process-wide mutable holder for the created prepay order and the currently chosen payment
 * method.
 */
package com.belvelio.sasa.pay.business.paysdk.bean

import com.belvelio.sasa.pay.business.cashierdesk.bean.PrePayOrderBean
import java.io.Serializable

object PaySdkOrderAnPaymentBean : Serializable {
    //创建支付返回参数
    var getPrePayOrderBean: PrePayOrderBean? = null
    //当前选择的支付方式数据
    var getPaySdkPaymentBean: PaySdkPaymentBean? = null
}

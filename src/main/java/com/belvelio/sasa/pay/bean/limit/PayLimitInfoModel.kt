package com.belvelio.sasa.pay.bean.limit

import java.io.Serializable

/**
 * 限额信息总数据模型类
 */
class PayLimitInfoModel : Serializable {

    /**
     * 限额的列表
     */
    var userLimitInfoListRsps: List<PayLimitInfoPart>? = null

    /**
     * 汇总的限额
     */
    var userLimitInfoTotalRsp: PayLimitInfoTotalRsp? = null
}

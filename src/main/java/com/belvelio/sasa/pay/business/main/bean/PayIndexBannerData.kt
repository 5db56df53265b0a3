/*
 * Serializable record for one banner entry; every field starts as 0 or an empty string, and the
 * banner adapter reads only bannerUrl, using the whole object as the click payload.
 */
package com.belvelio.sasa.pay.business.main.bean

import java.io.Serializable

class PayIndexBannerData : Serializable {
    var id = 0

    /**
     * 标题
     */
    var title = ""

    /**
     * 轮播图地址
     */
    var bannerUrl = ""

    /**
     * 跳转类型
     */
    var urlType = 0

    /**
     * 排序
     */
    var position = 0

    /**
     * 状态
     */
    var status = 0

    /**
     * 操作人
     */
    var operateUser = ""

    /**
     * 操作时间
     */
    var operateTime = ""

    /**
     * 备注说明
     */
    var operateRemark = ""

    /**
     * 创建时间
     */
    var gmtCreate = ""

    /**
     * 修改时间
     */
    var gmtModified = ""
}

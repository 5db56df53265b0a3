package com.belvelio.sasa.pay.business.main.bean

import java.io.Serializable

/**
 * Serializable holder for token amount, account status and token-received flag, each null until
 * assigned.
 */
class QueryTokenStatusBean: Serializable {
    /**
     * 账户数字币数量
     */
    var tokensAmount: Int? = null

    /**
     * 账户状态
     */
    var accountStatus: Int? = null

    /**
     * 是否领取过代币
     */
    var isPresentTokens: Int? = null
}

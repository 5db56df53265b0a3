package com.belvelio.sasa.pay.business.gift.bean

import java.io.Serializable

/**
 * A gift card design (/common/redpack/giftcard list, /common/redpack/getGiftcard by id).
 */
class WalletGiftCardBean : Serializable {
    var id = 0
    var icon: String? = ""
}

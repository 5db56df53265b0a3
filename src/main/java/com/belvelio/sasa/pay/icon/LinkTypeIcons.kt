/*
 * Maps an integer link type code to the small round drawable for that contact relation, through
 * one static lookup in the companion object so no instance is needed.
 */
package com.belvelio.sasa.pay.icon

import androidx.annotation.DrawableRes
import com.belvelio.sasa.pay.R

/**
 * 描述：联系人关系对应的圆形小图标
 *
 */
class LinkTypeIcons {

    companion object {

        @DrawableRes
        fun iconResFor(linkType: Int): Int {
            // Codes 0 to 3 each map to their own drawable; any other code, including negatives,
            // returns 0, which is never a valid resource id, so callers must check for 0 before
            // loading it.
            return when (linkType) {
                0 -> R.drawable.pay_icon_link_type_wallet_2    // 钱包账号
                1 -> R.drawable.pay_icon_link_type_bankcard_2    // 银行卡
                2 -> R.drawable.pay_icon_link_type_ecocash_2    // 移动钱包
                3 -> R.drawable.pay_icon_link_type_wallet_card_2   // 钱包卡
                else -> 0
            }
        }
    }



}

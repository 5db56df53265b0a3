/*
 * Completion callback for LitePal update or delete calls; it ignores the affected row count.
 */
package com.belvelio.sasa.pay.business.gift

import org.litepal.crud.callback.UpdateOrDeleteCallback

object GiftCardDeleteCallback :UpdateOrDeleteCallback{
    override fun onFinish(rowsAffected: Int) {

    }

}

package com.belvelio.sasa.pay.business.gift

import com.belvelio.sasa.pay.business.gift.bean.WalletGiftCardBean
import com.google.common.reflect.TypeToken

/**
 * 使用泛型创建type时继承一层
 */
class GiftCardListType internal constructor() :
    TypeToken<List<@JvmWildcard WalletGiftCardBean>>()

package com.belvelio.sasa.pay.business.balance

import com.belvelio.sasa.pay.bean.PayLinkMasterModel
import com.google.gson.reflect.TypeToken

/**
 * Captures List<PayLinkMasterModel> as a runtime generic type for Gson deserialisation.
 */
class PayLinkMasterTypeToken : TypeToken<List<PayLinkMasterModel>>()

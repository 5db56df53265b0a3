/*
 * Captures the generic type List of PayIndexBannerData for Gson list parsing.
 */
package com.belvelio.sasa.pay.business.main

import com.belvelio.sasa.pay.business.main.bean.PayIndexBannerData
import com.google.gson.reflect.TypeToken

internal class BannerTypeToken : TypeToken<List<PayIndexBannerData>>()

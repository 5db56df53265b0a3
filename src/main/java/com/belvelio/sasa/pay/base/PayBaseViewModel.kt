package com.belvelio.sasa.pay.base

import android.app.Application
import com.belvelio.sasa.common.mvvm.base.AbsViewModel

/*
 *  描述：支付模塊ViewModel
 */
open class PayBaseViewModel(application: Application) : AbsViewModel<Any>(application)

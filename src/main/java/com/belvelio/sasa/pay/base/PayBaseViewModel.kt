package com.belvelio.sasa.pay.base

import android.app.Application
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView

/*
 *  描述：支付模塊ViewModel
 */
open class PayBaseViewModel(application: Application) : AbsViewModel<BaseView>(application)

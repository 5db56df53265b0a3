package com.belvelio.sasa.remit.view.base

import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView

/**
 * 通用的 ViewModel 绑定接口
 * 为 Activity 和 Fragment 提供统一的 ViewModel 绑定能力
 */
interface ViewModelBinder {
    /**
     * 绑定 ViewModel，处理通用的加载、提示、错误等事件
     */
    fun bindViewModel(vm: AbsViewModel<BaseView>)
}

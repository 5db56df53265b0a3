package com.belvelio.sasa.remit.view.base.provider

import androidx.activity.ComponentActivity
import androidx.annotation.MainThread
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.remit.view.base.ViewModelBinder

/**
 * Returns a [Lazy] delegate to access the ComponentActivity's ViewModel. The Activity's default
 * [ViewModelProvider.Factory] is used to create [VM] the first time.
 * <p>
 * The created ViewModel is associated with the Activity and
 * will be retained as long as the Activity is alive (even through configuration changes).
 * The Activity must implement [ViewModelBinder]; it is handed the ViewModel once it is created.
 *
 * @param VM          The type of [AbsViewModel] to be created.
 * @return a property delegate to access [AbsViewModel]
 */
@MainThread
inline fun <reified VM: AbsViewModel<BaseView>> ComponentActivity.viewModels() : Lazy<VM> {
    // The hard cast makes an Activity that does not implement ViewModelBinder throw
    // ClassCastException when the delegate is created, not on first access.
    var callback = this as ViewModelBinder

    // The store and factory are passed as producers, so neither is read until value is first
    // accessed.
    return ViewModelLazy(callback, VM::class, ActivityStoreProvider(this), ActivityFactoryProvider(this))
}

package com.belvelio.sasa.remit.view.base.provider

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.remit.view.base.ViewModelBinder

/**
 * Returns a [Lazy] delegate to access Fragment's ViewModel. The Fragment's default
 * [ViewModelProvider.Factory] is used to create [VM] the first time.
 * <p>
 * The created ViewModel is associated with this fragment and
 * will be retained as long as this fragment is alive (even through configuration changes).
 * <p>
 * This property can be accessed only after this Fragment is attached i.e., after
 * [Fragment.onAttach].
 *
 * @param VM          The type of [AbsViewModel] to be created.
 * @return a property delegate to access [AbsViewModel]
 */
@MainThread
inline fun <reified VM: AbsViewModel<BaseView>> Fragment.viewModels() : Lazy<VM> {
    var callback = this as? ViewModelBinder
    if (callback == null) {
        TODO("call this method from BaseRemitFragment")
    }

    // The fragment itself is the store owner, so the ViewModel is scoped to this fragment, not its
    // Activity.
    return ViewModelLazy(callback, VM::class, FragmentStoreProvider(FragmentSelfProvider(this)), FragmentFactoryProvider(this))
}

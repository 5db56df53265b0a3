/*
 * Lazily fetches a ViewModel from a ViewModelStore through a supplied factory, then hands it to a
 * ViewModelBinder. The store and factory functions run only on the first read of value, so they
 * may rely on state that is not ready when the delegate is built.
 */
package com.belvelio.sasa.remit.view.base.provider

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.belvelio.sasa.common.mvvm.base.AbsViewModel
import com.belvelio.sasa.common.mvvm.base.BaseView
import com.belvelio.sasa.remit.view.base.ViewModelBinder
import kotlin.reflect.KClass

class ViewModelLazy<out VM : AbsViewModel<BaseView>>(callback: ViewModelBinder, viewModelClass: KClass<VM>,
                                                     storeProducer: () -> ViewModelStore,
                                                     factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {
    private val factoryProducer: () -> ViewModelProvider.Factory = factoryProducer
    private val storeProducer =  storeProducer
    private val viewModelClass: KClass<VM> = viewModelClass
    private val callback: ViewModelBinder = callback
    /**
     * Stays null until the first read of value; after that, reads return it without asking the
     * store again.
     */
    private var viewModel: VM? = null

    override val value: VM
        get() {
            var vm = viewModel
            if (vm == null) {
                var factory = factoryProducer.invoke()
                var store = storeProducer.invoke()
                // ViewModelProvider.get returns the instance already held in the store for this
                // class when there is one, so a retained ViewModel is reused rather than
                // recreated.
                vm = ViewModelProvider(store, factory).get(viewModelClass.java)
                // Cached before the callback runs, so a read of value from inside bindViewModel
                // returns this instance and does not bind it a second time.
                viewModel = vm
                callback.bindViewModel(vm)
            }
                return vm
        }

    /**
     * True only once value has been read at least once.
     */
    override fun isInitialized(): Boolean = viewModel != null
}

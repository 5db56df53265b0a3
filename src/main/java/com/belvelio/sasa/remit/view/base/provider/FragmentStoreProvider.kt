/*
 * Returns the ViewModelStore of whatever the producer gives at call time; a result that is not a
 * ViewModelStoreOwner throws ClassCastException.
 */
package com.belvelio.sasa.remit.view.base.provider

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class FragmentStoreProvider(private val ownerProducer: () -> Any) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        (ownerProducer() as ViewModelStoreOwner).viewModelStore
}

/*
 * Supplies the activity's ViewModelStore on demand; it is read only when ViewModelLazy first
 * resolves its ViewModel.
 */
package com.belvelio.sasa.remit.view.base.provider

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

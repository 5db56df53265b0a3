/*
 * Supplies the activity's default ViewModel factory on demand, as the factory producer that
 * ViewModelLazy calls on first access.
 */
package com.belvelio.sasa.remit.view.base.provider

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}

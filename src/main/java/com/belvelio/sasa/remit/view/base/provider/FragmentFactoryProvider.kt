/*
 * Supplies the fragment's default ViewModel factory on demand; it is read when ViewModelLazy first
 * resolves its ViewModel.
 */
package com.belvelio.sasa.remit.view.base.provider

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FragmentFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.defaultViewModelProviderFactory
}

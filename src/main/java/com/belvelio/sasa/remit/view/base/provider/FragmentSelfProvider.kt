/*
 * Returns the wrapped fragment itself, acting as the owner producer for FragmentStoreProvider.
 */
package com.belvelio.sasa.remit.view.base.provider

import androidx.fragment.app.Fragment

class FragmentSelfProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment  = fragment
}

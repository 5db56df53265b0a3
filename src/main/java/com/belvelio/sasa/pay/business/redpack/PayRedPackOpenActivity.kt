/*
 * An activity bound to PayRedPackViewModel that runs its own view setup step right after the base
 * onCreate.
 */
package com.belvelio.sasa.pay.business.redpack

import android.os.Bundle
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity

class PayRedPackOpenActivity:AbsLifecycleActivity<PayRedPackViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
    }
}

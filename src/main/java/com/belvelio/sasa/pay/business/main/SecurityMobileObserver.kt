/*
 * A single shared observer that, on a successful pay response, stores the security mobile and its
 * code in PaySharedPrefs; a response that is not ok leaves the stored values untouched.
 */
package com.belvelio.sasa.pay.business.main

import androidx.lifecycle.Observer
import com.belvelio.sasa.common.http.pay.PayResp
import com.belvelio.sasa.common.user.PaySharedPrefs

/**
 * 安全手机号观察者
 */
internal object SecurityMobileObserver : Observer<Any> {
    override fun onChanged(t: Any) {
        // Any value that is not a PayResp makes this cast throw.
        saveSecurityInfo(t as PayResp)
    }

    private fun saveSecurityInfo(resp: PayResp) {
        if (resp.isOk) {
            PaySharedPrefs.getInstance().apply {
                setSecurityMobile(resp.getPayBasicValue("securityMobile"))
                setSecurityMobileCode(resp.getPayBasicValue("securityMobileCode"))
            }
        }
    }
}

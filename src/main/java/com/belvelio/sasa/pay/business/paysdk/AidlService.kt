package com.belvelio.sasa.pay.business.paysdk

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.belvelio.sasa.pay.IAidlInterface

/**
 * Bound by PaySDKResultPageActivity. A dispatched result code (10004 paid, 10006 expired, other
 * failed) is broadcast to the app that asked for the payment, by its package.
 */
class AidlService : Service() {

    companion object {
        const val ACTION_PAY_RESULT = "com.belvelio.sasa.pay.action.PAY_RESULT"
        const val EXTRA_PAY_RESULT = "PAY_RESULT"
    }

    private val binder = object : IAidlInterface.Stub() {
        override fun dispatchResult(result: Int, packageName: String?) {
            sendBroadcast(Intent(ACTION_PAY_RESULT).setPackage(packageName).putExtra(EXTRA_PAY_RESULT, result))
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder
}

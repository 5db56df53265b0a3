package com.belvelio.sasa.pay

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException

/**
 * Binder interface of the pay-SDK result service: the result page hands the payment result code
 * and the package of the app that asked for the payment to the service, which passes it on to that app.
 */
interface IAidlInterface : IInterface {

    @Throws(RemoteException::class)
    fun dispatchResult(result: Int, packageName: String?)

    /** Server side; onTransact unpacks each call. */
    abstract class Stub : Binder(), IAidlInterface {

        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            return when (code) {
                INTERFACE_TRANSACTION -> {
                    reply?.writeString(DESCRIPTOR)
                    true
                }
                TRANSACTION_dispatchResult -> {
                    data.enforceInterface(DESCRIPTOR)
                    dispatchResult(data.readInt(), data.readString())
                    reply?.writeNoException()
                    true
                }
                else -> super.onTransact(code, data, reply, flags)
            }
        }

        private class Proxy(private val remote: IBinder) : IAidlInterface {
            override fun asBinder(): IBinder = remote

            override fun dispatchResult(result: Int, packageName: String?) {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeInt(result)
                    data.writeString(packageName)
                    remote.transact(TRANSACTION_dispatchResult, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {
            private const val DESCRIPTOR = "com.belvelio.sasa.pay.IAidlInterface"
            private const val TRANSACTION_dispatchResult = IBinder.FIRST_CALL_TRANSACTION

            /** Same-process binders give the stub itself; others are wrapped in a proxy. */
            @JvmStatic
            fun asInterface(binder: IBinder): IAidlInterface {
                val local = binder.queryLocalInterface(DESCRIPTOR)
                return if (local is IAidlInterface) local else Proxy(binder)
            }
        }
    }
}

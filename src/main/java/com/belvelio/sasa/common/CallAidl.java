/*
 * Carries two notifications from the call process to the chat process over Binder: a missed call
 * to refresh and a call-quality event to record. The service side extends CallAidlStub and
 * implements both methods; the client passes the IBinder it received to asInterface and calls the
 * returned object. Proxy writes the interface token and then the arguments into a Parcel in a
 * fixed order, and onTransact checks the token and reads the arguments back in that same order
 * before calling the implementation.
 */
package com.belvelio.sasa.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface between the call process and the chat process (written out as the AIDL
 * compiler would generate it).
 */
public interface CallAidl extends IInterface {

    /** A missed call of the given chat and meeting; the chat screen refreshes. */
    void refreshMissedCall(String toIdentity, long meetId) throws RemoteException;

    /** Call quality event of the meeting, reported for statistics. */
    void onIgnoredEvent(int event, long meetId, boolean isLower, float avgCpu, double bandwidth, String callCenterIp) throws RemoteException;

    /**
     * Receiving end: the process that holds the binder subclasses this, and onTransact turns each
     * transaction code back into a method call.
     */
    abstract class CallAidlStub extends Binder implements CallAidl {

        private static final String DESCRIPTOR = "com.belvelio.sasa.common.CallAidl";
        /**
         * Transaction codes shared by Proxy and onTransact; their values must match on both sides.
         */
        static final int TRANSACTION_refreshMissedCall = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onIgnoredEvent = IBinder.FIRST_CALL_TRANSACTION + 1;

        public CallAidlStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object, or a proxy that sends calls through the binder. */
        public static CallAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the same process the binder is the stub itself, so its methods are called
            // directly without a Parcel.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CallAidl) {
                return (CallAidl) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_refreshMissedCall:
                    // Throws a SecurityException when the parcel's token isn't this DESCRIPTOR,
                    // which Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    refreshMissedCall(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onIgnoredEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the write order in Proxy.onIgnoredEvent: int, long, the boolean
                    // sent as an int (non-zero is true), float, double, string.
                    onIgnoredEvent(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements CallAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void refreshMissedCall(String toIdentity, long meetId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(toIdentity);
                    data.writeLong(meetId);
                    // Flags 0 makes the call wait for the reply; readException then rethrows on
                    // this side an exception the other process recorded in the reply.
                    remote.transact(TRANSACTION_refreshMissedCall, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onIgnoredEvent(int event, long meetId, boolean isLower, float avgCpu, double bandwidth,
                                       String callCenterIp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event);
                    data.writeLong(meetId);
                    data.writeInt(isLower ? 1 : 0);
                    data.writeFloat(avgCpu);
                    data.writeDouble(bandwidth);
                    data.writeString(callCenterIp);
                    remote.transact(TRANSACTION_onIgnoredEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

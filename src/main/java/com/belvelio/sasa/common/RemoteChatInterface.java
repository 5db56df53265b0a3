/*
 * Defines a Binder contract in the standard AIDL stub/proxy shape for sending chat metrics,
 * events, messages and call records, and for fetching an AvProcessChat snapshot. A caller gets an
 * implementation through RemoteChatStub.asInterface. In the same process it gets the stub object
 * itself; otherwise it gets a RemoteChatProxy, which flattens the arguments into a Parcel and
 * sends them with a numbered transaction. On the receiving side, RemoteChatStub.onTransact checks
 * the interface token, reads the arguments back in the same order, calls the abstract method a
 * subclass implements, and writes an exception marker and any result into the reply. Proxy and
 * stub must agree on the descriptor string, the transaction numbers, and the order and type of
 * every parcel field.
 */
package com.belvelio.sasa.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a proxied call can fail in the Binder layer; a
 * caller that received the stub directly just calls the implementation on its own thread.
 */
public interface RemoteChatInterface extends IInterface {

    /**
     * isCancel crosses the process boundary as an int, 1 for true and 0 for false, so any new
     * parameter must be added at the same position in both the proxy's writes and the stub's
     * reads.
     */
    void notifyMetrics(int msgType, long currentTime,
                       boolean isCancel, float alpha, double ratio, String address)
            throws RemoteException;


    /**
     * May return null; the proxy and stub encode that as a leading 0 int instead of a parcelable.
     */
    AvProcessChat getChatInfo() throws RemoteException;

    void reportChatRecord(int type, String chatId,
                          String myID, String targetId, boolean isWatch, int callTime)
            throws RemoteException;


    /**
     * Same parcel layout as reportChatRecord with extra appended as the last string, sent under
     * its own transaction number so both variants coexist.
     */
    void reportChatRecordWithExtra(int type, String chatId,
                                   String myID, String targetId, boolean isWatch, int callTime, String extra)
            throws RemoteException;

    void notifyEvent(int msgType, long currentTime) throws RemoteException;

    void notifyMessage(String msg)
            throws RemoteException;

    /**
     * callTime is a long here but an int in reportChatRecord, and isDialing travels as a plain int
     * rather than a boolean.
     */
    void reportChatEvent(int type, String chatId,
                         String myID, String targetId, boolean isWatch, String cause, long callTime, int isDialing)
            throws RemoteException;


    /**
     * Base class a service extends: it is the Binder itself, registers under DESCRIPTOR so
     * queryLocalInterface finds it in-process, and routes incoming transactions to the abstract
     * interface methods.
     */
    abstract class RemoteChatStub extends Binder implements RemoteChatInterface {
        /**
         * Interface token that every proxy call writes first and enforceInterface checks; if the
         * two sides differ, each call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.belvelio.sasa.common.IMyAidlInterface";
        /**
         * The proxy sends these codes as the literals 1 to 7, so renumbering a constant here means
         * changing the matching transact call too.
         */
        static final int TRANSACTION_notifyMetrics = 1;
        static final int TRANSACTION_getChatInfo = 2;
        static final int TRANSACTION_reportChatRecord = 3;
        static final int TRANSACTION_reportChatRecordWithExtra = 4;
        static final int TRANSACTION_notifyEvent = 5;
        static final int TRANSACTION_notifyMessag = 6;
        static final int TRANSACTION_reportChatEvent = 7;


        public RemoteChatStub() {
            // Registering this object as the local implementation is what lets asInterface return
            // it directly instead of wrapping it in a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface is a RemoteChatInterface is
         * returned as is; anything else, typically a binder from another process, is wrapped in a
         * new RemoteChatProxy.
         */
        public static RemoteChatInterface asInterface(IBinder binder) {
            RemoteChatInterface result;
            if (binder == null) {
                result = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local interface of some other type registered under the same descriptor is
                // treated like a remote binder and wrapped.
                if (localInterface == null || !(localInterface instanceof RemoteChatInterface)) {
                    result = new RemoteChatProxy(binder);
                } else {
                    result = (RemoteChatInterface) localInterface;
                }
            }

            return result;
        }

        /**
         * The proxy falls back to this when transact returns false; it reads the proxy's static
         * field, which stays null unless assigned.
         */
        public static RemoteChatInterface getDefaultImpl() {
            return RemoteChatStub.RemoteChatProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Returns true when the code was handled here; otherwise the result comes from
            // Binder's default handling.
            boolean handled;
            String descriptor = "com.belvelio.sasa.common.IMyAidlInterface";
            switch (code) {
                // INTERFACE_TRANSACTION: reply with the descriptor
                case 1598968902: {
                    // Answers with the bare descriptor without enforcing a token, so a client can
                    // ask which interface this binder implements.
                    reply.writeString(descriptor);
                    handled = true;
                    break;
                }
                case TRANSACTION_notifyMetrics: {
                    // enforceInterface consumes the token written first by the proxy. Java
                    // evaluates call arguments left to right, so the inline reads follow the
                    // proxy's write order: int, long, boolean-as-int, float, double, string.
                    data.enforceInterface(descriptor);
                    this.notifyMetrics(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    // An exception thrown by the implementation skips this marker; on success it
                    // tells the proxy's readException to return normally.
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_getChatInfo: {
                    data.enforceInterface(descriptor);
                    AvProcessChat chat = this.getChatInfo();
                    reply.writeNoException();
                    // A leading 1 or 0 says whether a parcelable follows, which lets null be sent;
                    // the proxy reads this flag before calling CREATOR.
                    if (chat != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
                        // value.
                        chat.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    handled = true;
                    break;
                }
                case TRANSACTION_reportChatRecord: {
                    data.enforceInterface(descriptor);
                    // Three strings are read in order as chatId, myID and targetId, then the
                    // boolean int and callTime.
                    this.reportChatRecord(data.readInt(), data.readString(), data.readString(), data.readString(),
                            data.readInt() != 0, data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_reportChatRecordWithExtra: {
                    data.enforceInterface(descriptor);
                    this.reportChatRecordWithExtra(data.readInt(), data.readString(), data.readString(),
                            data.readString(), data.readInt() != 0, data.readInt(), data.readString());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_notifyEvent: {
                    data.enforceInterface(descriptor);
                    this.notifyEvent(data.readInt(), data.readLong());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_notifyMessag: {
                    data.enforceInterface(descriptor);
                    this.notifyMessage(data.readString());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                case TRANSACTION_reportChatEvent: {
                    data.enforceInterface(descriptor);
                    // callTime is read as a long after cause, matching the proxy's writeString
                    // then writeLong order.
                    this.reportChatEvent(data.readInt(), data.readString(), data.readString(), data.readString(),
                            data.readInt() != 0, data.readString(), data.readLong(), data.readInt());
                    reply.writeNoException();
                    handled = true;
                    break;
                }
                default: {
                    // Any other code goes to Binder's own onTransact, which handles the
                    // framework's reserved codes and returns false for the rest.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return handled;
        }

        /**
         * Client side used for a binder in another process: it holds only the remote IBinder and
         * turns each call into a blocking transaction with flags 0.
         */
        private static class RemoteChatProxy implements RemoteChatInterface {
            /**
             * Shared by all proxies; when set, a call whose transact returns false is redirected
             * here instead of reading the reply.
             */
            public static RemoteChatInterface defaultImpl;
            private IBinder remote;

            RemoteChatProxy(IBinder remote) {
                super();
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy, so identity checks see the
                // real peer.
                return this.remote;
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public void notifyMetrics(int msgType, long currentTime, boolean isCancel, float alpha, double ratio,
                                      String address) throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, even on
                // early return or exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first because onTransact calls enforceInterface before
                    // reading any argument.
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    data.writeInt(msgType);
                    data.writeLong(currentTime);
                    data.writeInt(isCancel ? 1 : 0);
                    data.writeFloat(alpha);
                    data.writeDouble(ratio);
                    data.writeString(address);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only with a default implementation set, is the call redirected.
                    // Otherwise readException runs.
                    if (!this.remote.transact(1, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        RemoteChatStub.getDefaultImpl().notifyMetrics(msgType, currentTime, isCancel, alpha, ratio,
                                address);
                        return;
                    }
                    // Rethrows an exception reported by the remote side, or returns normally after
                    // writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public AvProcessChat getChatInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    // The default implementation's result is returned directly and the reply
                    // parcel is never read.
                    if (!this.remote.transact(2, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        return RemoteChatStub.getDefaultImpl().getChatInfo();
                    }
                    reply.readException();
                    // Reads the presence flag written by onTransact: 1 means an AvProcessChat
                    // follows and is rebuilt through its CREATOR, and 0 means the remote side
                    // returned null.
                    return reply.readInt() != 0 ? AvProcessChat.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public void reportChatRecord(int type, String chatId, String myID, String targetId, boolean isWatch,
                                         int callTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    data.writeInt(type);
                    data.writeString(chatId);
                    data.writeString(myID);
                    data.writeString(targetId);
                    // isWatch is encoded as 1 or 0 to match the readInt() != 0 on the stub side.
                    data.writeInt(isWatch ? 1 : 0);
                    data.writeInt(callTime);
                    if (!this.remote.transact(3, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        RemoteChatStub.getDefaultImpl().reportChatRecord(type, chatId, myID, targetId, isWatch,
                                callTime);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public void reportChatRecordWithExtra(int type, String chatId, String myID, String targetId,
                                                  boolean isWatch, int callTime, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    data.writeInt(type);
                    data.writeString(chatId);
                    data.writeString(myID);
                    data.writeString(targetId);
                    data.writeInt(isWatch ? 1 : 0);
                    data.writeInt(callTime);
                    // extra goes last, after callTime; that is the only layout difference from
                    // transaction 3.
                    data.writeString(extra);
                    if (!this.remote.transact(4, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        RemoteChatStub.getDefaultImpl().reportChatRecordWithExtra(type, chatId, myID, targetId,
                                isWatch, callTime, extra);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public void notifyEvent(int msgType, long currentTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    data.writeInt(msgType);
                    data.writeLong(currentTime);
                    if (!this.remote.transact(5, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        RemoteChatStub.getDefaultImpl().notifyEvent(msgType, currentTime);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public void notifyMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    data.writeString(msg);
                    // msg may be null; writeString records null and the stub's readString returns
                    // it as null.
                    if (!this.remote.transact(6, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        RemoteChatStub.getDefaultImpl().notifyMessage(msg);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.belvelio.sasa.common.RemoteChatInterface
            public void reportChatEvent(int type, String chatId, String myID, String targetId, boolean isWatch,
                                        String cause, long callTime, int isDialing) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.belvelio.sasa.common.IMyAidlInterface");
                    data.writeInt(type);
                    data.writeString(chatId);
                    data.writeString(myID);
                    data.writeString(targetId);
                    data.writeInt(isWatch ? 1 : 0);
                    data.writeString(cause);
                    data.writeLong(callTime);
                    // isDialing is sent as a raw int, so any value passes through unchanged,
                    // unlike isWatch, which is reduced to 1 or 0.
                    data.writeInt(isDialing);
                    if (!this.remote.transact(7, data, reply, 0) && RemoteChatStub.getDefaultImpl() != null) {
                        RemoteChatStub.getDefaultImpl().reportChatEvent(type, chatId, myID, targetId, isWatch, cause,
                                callTime, isDialing);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }
}

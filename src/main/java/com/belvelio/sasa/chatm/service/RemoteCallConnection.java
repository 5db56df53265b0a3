/*
 * When the call service is bound, asks it through CallAidl to refresh the missed-call state for
 * the stored session key and user id.
 */
package com.belvelio.sasa.chatm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.belvelio.sasa.common.CallAidl;

public class RemoteCallConnection implements ServiceConnection {

    /**
     * Both values are fixed at construction and sent exactly as given.
     */
    protected long userId;
    protected String sessionKey;

    public RemoteCallConnection(long userId,String sessionKey) {
        this.userId=userId;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CallAidl callAidl = CallAidl.CallAidlStub.asInterface(service);
        if (callAidl != null) {
            try {
                callAidl.refreshMissedCall(sessionKey, userId);
            } catch (RemoteException e) {
                // A RemoteException is only printed, and the refresh is not retried.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}

/*
 * Client side of the Messenger services. Once bound, it sends one message whose "client" entry is
 * clientName and whose replyTo is the given Messenger, so the service can answer, for example with
 * "avUnbind". With a null replyTo nothing is sent.
 */
package com.belvelio.sasa.common.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ClientConnection implements ServiceConnection {
    protected String clientName = "";
    protected Messenger replyTo = null;

    public ClientConnection(String clientName, Messenger replyTo) {
        this.clientName = clientName;
        this.replyTo = replyTo;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (replyTo != null) {
            Messenger messenger = new Messenger(service);
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString("client", clientName);
            msg.setData(b);
            msg.replyTo = replyTo;

            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}

/*
 * Registers a client with a Messenger-based service once binding completes, by sending one message
 * that names the client and carries the reply Messenger.
 */
package com.belvelio.sasa.chatm.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class MessengerConnection implements ServiceConnection {

    protected String clientName = "";
    protected Messenger replyTo = null;

    public MessengerConnection(String clientName, Messenger replyTo) {
        this.clientName = clientName;
        this.replyTo = replyTo;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Without a reply Messenger the service could not answer, so nothing is sent.
        if (replyTo != null) {
            Messenger messenger = new Messenger(service);
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("client", clientName);
            msg.setData(data);
            // The service answers through this Messenger, and the client name travels in the data
            // bundle under the key client.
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

/*
 * Watches the phone's call state while the service exists: onCreate registers a
 * CustomPhoneStateListener with TelephonyManager, and onDestroy unregisters it. Clients bind, take
 * the service from LocalBinder.getService and pass a CallStateCallback through the service's
 * setCallback, which forwards it to the listener.
 */
package com.belvelio.sasa.chatm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belvelio.sasa.chatm.utils.CustomPhoneStateListener;

/**
 * 来电拨号监听服务
 */
public class CallListenerService extends Service {
    TelephonyManager telephonyManager;
    CustomPhoneStateListener phoneListener;
    CustomPhoneStateListener.CallStateCallback callback;

    @Override
    public void onCreate() {
        super.onCreate();
        initListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CallListenerService.LocalBinder();
    }

    private void initListener() {
        phoneListener = new CustomPhoneStateListener(this);
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            // LISTEN_CALL_STATE delivers call state changes to phoneListener until LISTEN_NONE is
            // passed in onDestroy.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    public class LocalBinder extends Binder {
        public CallListenerService getService() {
            return CallListenerService.this;
        }

        public void setCallback(CustomPhoneStateListener.CallStateCallback callback) {
        }
    }

    /**
     * The callback is stored even if phoneListener is missing but is forwarded only when both
     * exist; a null callback leaves the listener's earlier callback in place.
     */
    public void setCallback(CustomPhoneStateListener.CallStateCallback callback) {
        this.callback = callback;
        if (phoneListener != null && callback != null)
            phoneListener.setCallStateCallback(callback);
    }
}

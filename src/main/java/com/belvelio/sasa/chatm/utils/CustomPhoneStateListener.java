/*
 * Turns telephony call-state changes into two callbacks. Ringing and off-hook both mean a call is
 * active, and idle means it ended.
 */
package com.belvelio.sasa.chatm.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.belvelio.sasa.common.util.LogUtils;

public class CustomPhoneStateListener extends PhoneStateListener {
    private Context context;
    private CallStateCallback callback;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        // Service-state changes are only logged and reach no callback.
        LogUtils.logWithTag("CustomPhoneStateListener","CustomPhoneStateListener onServiceStateChanged: "+ serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        LogUtils.logWithTag("CustomPhoneStateListener","CustomPhoneStateListener state: "+state+" incomingNumber: "+incomingNumber);
        // Each case checks callback separately, because setCallStateCallback may never have been
        // called or may have been given null.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (callback != null) callback.onCallActive();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (callback != null) callback.onCallActive();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (callback != null) callback.onCallEnded();
                break;
        }
    }

    /**
     * Replaces any earlier callback, so only one receiver is notified.
     */
    public void setCallStateCallback(CallStateCallback callback) {
        this.callback = callback;
    }

    /**
     * Implementations get no phone number or state code, only whether a call is active or over.
     */
    public interface CallStateCallback {
        void onCallActive();

        void onCallEnded();
    }
}

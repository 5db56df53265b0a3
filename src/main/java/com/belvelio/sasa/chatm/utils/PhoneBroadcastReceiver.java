/*
 * Logs phone call state changes received through the system phone-state broadcast; it only writes
 * logs and notifies nothing else.
 */
package com.belvelio.sasa.chatm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * @function:系统通话广播的监听者
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {
    private final String tag = "PhoneBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(tag, "[Broadcast]" + action);
        // Other actions are logged above and then ignored.
        if (action.equals("android.intent.action.PHONE_STATE")) {
            Log.i(tag, "[Broadcast]PHONE_STATE");
            handlePhoneState(context, intent);
        }
    }

    public void handlePhoneState(Context context, Intent intent) {
        // The incoming number extra can be absent, and then the log shows null.
        String phoneNumber = intent.getStringExtra("incoming_number");
        // The state comes from TelephonyManager at handling time rather than from the broadcast's
        // own state extra, so it is the current state.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //电话状态监听
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(tag, "[Broadcast]电话挂断=" + phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(tag, "[Broadcast]等待接电话=" + phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i(tag, "[Broadcast]通话中=" + phoneNumber);
                break;
        }
    }
}

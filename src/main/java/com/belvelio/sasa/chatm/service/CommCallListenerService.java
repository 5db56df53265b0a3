/*
 * Registers a CustomPhoneStateListener for call state changes in onCreate and unregisters it in
 * onDestroy, so the call state is watched for as long as the service exists. Its LocalBinder has
 * no members, so binding only keeps the service running, and no callback can be set on the
 * listener from here.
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
 * 来电 拨号 监听服务
 */
public class CommCallListenerService extends Service {
    TelephonyManager telephonyManager; //获取手机管理对象
    CustomPhoneStateListener phoneListener;

    @Override
    public void onCreate() {
        super.onCreate();
        initListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CommCallListenerService.LocalBinder();

    }

    private void initListener() {
        phoneListener = new CustomPhoneStateListener(this);
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // When no TelephonyManager is returned, nothing is registered.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    public class LocalBinder extends Binder {
    }

}

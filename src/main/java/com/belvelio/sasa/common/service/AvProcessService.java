/*
 * A started service that START_STICKY keeps alive. It logs its lifecycle, calls the initProcess
 * hook once on creation, and does not allow binding.
 */
package com.belvelio.sasa.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;

import com.belvelio.sasa.common.util.LogUtils;

public class AvProcessService extends Service {

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logFormattedWithTag("getCurrentProccess", "AvProcessService is oncreate");
        initProcess();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients of bindService get no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logFormattedWithTag("getCurrentProccess", "AvProcessService is created: ");
        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logFormattedWithTag("getCurrentProccess", "OnDestory");
    }

    protected void initProcess() {

    }
}

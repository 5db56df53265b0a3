/*
 * Service that, on each start command, passes the shared FloatManager itself and a callback that
 * broadcasts a permission-request intent, then asks it to show. On destroy it empties the cached
 * keyboard height and destroys the manager. It never binds.
 */
package com.belvelio.sasa.common.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.LogUtils;

public class FloatWindowService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logFormattedWithTag("float", "onStartCommand()");

        // init runs again on every start command, always before show.
        FloatManager.getInstance().init(this, () -> showPermissionWindow());

        FloatManager.getInstance().show();

        return super.onStartCommand(intent, flags, startId);
    }

    private void showPermissionWindow() {
        LogUtils.logFormattedWithTag("float", "onStartCommand()-showPermissionWindow");
        Intent permissionIntent = new Intent("show_float_window_permission");
        sendBroadcast(permissionIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.logFormattedWithTag("float", "onDestroy()");

        KeyboardHeightCache.getInstance().save("");

        FloatManager.getInstance().destroy();
    }
}

/*
 * Opens the system overlay-permission settings screen for this app. When the user returns, it
 * tells every listener queued by addFloatListener whether the permission is now granted. On the
 * first call of a request, addFloatListener creates the shared list and dispatcher and launches
 * this activity. onActivityResult fires the dispatcher, clears both static fields and finishes, so
 * the next addFloatListener call starts a fresh request.
 */
package com.belvelio.sasa.watch.view.floatUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请悬浮窗权限，并把结果通知给已注册的监听者
 */

public class FloatActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 23 no request is made, because the overlay settings action exists only from
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestOverlayPermission();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package: URI opens the settings page for this app directly instead of the list of
        // all apps.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The grant state comes from OverlayPermissionChecker, not from resultCode or requestCode.
        // Locking FloatActivity.class takes the same monitor as the static synchronized
        // addFloatListener. So no listener can be added between the dispatch and the clearing and
        // then be dropped without being notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            synchronized (FloatActivity.class) {
                if (OverlayPermissionChecker.isGranted(FloatActivity.this)) {
                    visibilityDispatcher.onVisible();
                } else {
                    visibilityDispatcher.onHidden();
                }
                floatListeners = null;
                visibilityDispatcher = null;
            }
        }

        finish();
    }

    /**
     * Created on the first addFloatListener call of each request and cleared once the result is
     * delivered; visibilityDispatcher fans each event out to every registered listener.
     */
    private static List<FloatVisibilityListener> floatListeners;
    private static FloatVisibilityListener visibilityDispatcher;

    /**
     * Only the first call of each request starts FloatActivity; later calls just add their
     * listener. Adding the same listener twice means it is notified twice.
     */
    static synchronized void addFloatListener(Context context, FloatVisibilityListener listener) {
        if (floatListeners == null) {
            floatListeners = new ArrayList<>();

            // The dispatcher loops over the live floatListeners list, so it reaches listeners
            // added after it was created, up until the result arrives.
            visibilityDispatcher = new FloatVisibilityListener() {
                @Override
                public void onVisible() {
                    for (FloatVisibilityListener l : floatListeners) {
                        l.onVisible();
                    }
                }

                @Override
                public void onHidden() {
                    for (FloatVisibilityListener l : floatListeners) {
                        l.onHidden();
                    }
                }
            };

            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example the
            // application context.
            Intent intent = new Intent(context, FloatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        floatListeners.add(listener);
    }
}

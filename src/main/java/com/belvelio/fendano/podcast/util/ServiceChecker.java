/*
 * Reports whether a service with the given fully qualified class name appears in ActivityManager's
 * running-service list.
 */
package com.belvelio.fendano.podcast.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceChecker {

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

}

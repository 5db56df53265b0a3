package com.belvelio.sasa.common.util;

/**
 * Whether an incoming call may be shown: only when no other call is in progress.
 */
public class CallPermissionUtil {

    public static boolean isCallAllowed() {
        return CallStateUtils.canStartCall();
    }

    public static boolean isGranted() {
        return CallStateUtils.canStartCall();
    }
}

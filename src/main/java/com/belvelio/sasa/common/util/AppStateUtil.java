package com.belvelio.sasa.common.util;

/**
 * Clears call state left over from a call that ended while the app was not running.
 */
public class AppStateUtil {

    /** A call state is set although no call is in progress. */
    public static boolean needsReset() {
        return (CallStateHolder.meetingState != 0L || AppState.currentMeetingId != 0L)
                && StringUtils2.isEmpty(com.belvelio.sasa.common.friend.CallManager.initHandlers().getProgressRoom());
    }

    public static void reset() {
        CallStateHolder.clearState();
        AppState.clearState();
    }
}

package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.friend.CallManager;

/**
 * Whether a call (legacy meeting or room call) is in progress.
 */
public class CallStateUtils {

    public static boolean isInCall() {
        return AppState.calling || AppState.inCall
                || AppState.currentMeetingId != 0L || CallStateHolder.meetingState != 0L
                || StringUtils2.isNotEmpty(CallManager.initHandlers().getProgressRoom());
    }

    /** True when no call is in progress, so the camera and microphone are free. */
    public static boolean canStartCall() {
        return !isInCall();
    }
}

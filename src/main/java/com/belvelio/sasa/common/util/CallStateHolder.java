package com.belvelio.sasa.common.util;

/**
 * State of the legacy audio/video call of this process: 0 idle, 1 a call is being set up or
 * running, with the meeting it belongs to.
 */
public class CallStateHolder {

    public static long meetingState = 0L;
    public static long currentMeetingId = 0L;

    /** Back to idle. */
    public static void clearState() {
        meetingState = 0L;
        currentMeetingId = 0L;
    }
}

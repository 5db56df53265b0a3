/*
 * Requests a start of AvProcessService and then resets the shared CallStateHolder.meetingState to
 * 0.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.content.Intent;

import com.belvelio.sasa.common.service.AvProcessService;

/**
 * Starts the audio/video process service.
 */
public class ServiceUtil {

    public static void start(Context context) {
        context.startService(new Intent(context, AvProcessService.class));
        CallStateHolder.meetingState = 0L;
    }
}

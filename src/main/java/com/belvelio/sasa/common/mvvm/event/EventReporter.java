package com.belvelio.sasa.common.mvvm.event;

import java.util.HashMap;

/**
 * Records an app event (for example a call retry) in the local log that LoganUtils uploads.
 */
public class EventReporter {

    public static void report(HashMap<String, Object> event) {
        LoganUtils.logMap(event);
    }
}

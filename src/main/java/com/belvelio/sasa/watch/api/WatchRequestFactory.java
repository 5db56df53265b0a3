/*
 * Creates an HttpRequest for a path with AppConfig.buildFlavor; watch view models use it for
 * monitor, welcome, category and video-count calls.
 */
package com.belvelio.sasa.watch.api;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.http.HttpRequest;

public class WatchRequestFactory {

    public static HttpRequest newMonitorRequest(String url) {

        return new HttpRequest(AppConfig.buildFlavor, url);
    }
}

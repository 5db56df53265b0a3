/*
 * Builds HttpRequest objects that pair AppConfig.ipAddress as the base with a given path.
 */
package com.belvelio.fendano.podcast.api;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.http.HttpRequest;

public class HttpRequestFactory {

    public static HttpRequest create(String url) {
        return new HttpRequest(AppConfig.ipAddress, url);
    }

}

/*
 * Describes one HTTP request: its method code, GET and POST URLs, headers, and a body built with a
 * progress callback.
 */
package com.belvelio.sasa.common.filehttp.core;

import okhttp3.Headers;
import okhttp3.RequestBody;

public interface ApiReq {
    int STATUS_OK = 0;
    int STATUS_WARN = -1;

    int GET = 1;
    int POST = 2;
    int PUT = 3;

    String PARAM_DATE = "Date";

    int getMethod();

    String getApiGetUrl();

    String getApiPostUrl();

    Headers getHeader();

    RequestBody getBody(ApiResp apiResp);
}

// Stand-in for Aria's HttpOption (Aria is not served by Maven Central): request headers of a download.
package com.arialyy.aria.core.common;

import java.util.HashMap;
import java.util.Map;

public class HttpOption {
    final Map<String, String> headers = new HashMap<>();

    public HttpOption addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}

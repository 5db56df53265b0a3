package com.belvelio.sasa.common.network;

/**
 * The app's HTTP client; the client is com.belvelio.sasa.common.http.HttpClient.
 */
public class HttpClient {

    public static com.belvelio.sasa.common.http.HttpClient getInstance() {
        return com.belvelio.sasa.common.http.HttpClient.getInstance();
    }
}

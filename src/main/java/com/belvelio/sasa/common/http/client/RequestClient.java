package com.belvelio.sasa.common.http.client;

/**
 * Client of the video-call service's list calls: the retrying client of the video API.
 */
public class RequestClient extends com.belvelio.sasa.common.http.retry.HttpClient {

    private static class SingletonHolder {
        private static final RequestClient INSTANCE = new RequestClient();
    }

    public static RequestClient getInstance() {
        return SingletonHolder.INSTANCE;
    }
}

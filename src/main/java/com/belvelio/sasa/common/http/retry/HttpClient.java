package com.belvelio.sasa.common.http.retry;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Client for the video-call API: the app client with RetryConfig's timeouts and a
 * RetryInterceptor that repeats unsuccessful replies.
 */
public class HttpClient extends com.belvelio.sasa.common.http.HttpClient {

    private static class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected OkHttpClient.Builder newClientBuilder() {
        return super.newClientBuilder()
                .connectTimeout(RetryConfig.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(RetryConfig.readTimeout, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(RetryConfig.maxRetryCount));
    }
}

package com.belvelio.sasa.common.http;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * Settings every OkHttp client of the app shares: one connection pool, so clients that reach
 * the same hosts reuse their connections.
 */
public class HttpClientConfig {

    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool();

    public static OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
        return builder.connectionPool(CONNECTION_POOL)
                .retryOnConnectionFailure(true);
    }
}

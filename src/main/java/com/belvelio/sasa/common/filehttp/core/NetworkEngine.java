/*
 * Owns the OkHttpClient that sends ApiReq requests, either queued with an ApiResp callback or run
 * on the calling thread. Two cached engines exist: a default one and one built with a caller-given
 * timeout. Asking for either clears the other's cache, so at most one engine is cached at a time.
 */
package com.belvelio.sasa.common.filehttp.core;

import android.content.Context;

import com.belvelio.sasa.common.http.HttpClientConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkEngine {
    private static final String TAG = "NetworkEngine";
    private OkHttpClient okHttpClient;

    /**
     * These are static and changed by the timeout getInstance; the constructor reads whatever
     * values were set last.
     */
    private static long NETWORK_TIMEOUT = 15 * 1000;
    private static long READ_TIMEOUT = 15 * 1000;
    private static long WRITE_TIMEOUT = 15 * 1000;

    private static NetworkEngine instance;
    private static NetworkEngine instanceWithTimeout;

    /**
     * After getInstance(ctx, 60000), a following getInstance(ctx) builds a new engine that still
     * uses 60000 ms timeouts, because these fields are never reset.
     */
    public static synchronized NetworkEngine getInstance(Context context) {
        if (instanceWithTimeout != null) {
            instanceWithTimeout = null;
        }

        if (instance != null) {
            return instance;
        } else {
            synchronized (NetworkEngine.class) {
                if (instance == null) {
                    instance = new NetworkEngine(context);
                }
            }
        }
        return instance;
    }

    /**
     * An engine already cached here is returned as is. So getInstance(ctx, 30000) followed by
     * getInstance(ctx, 60000) returns the 30000 ms client, though the static fields now hold
     * 60000.
     */
    public static synchronized NetworkEngine getInstance(Context context, long timeout) {
        NETWORK_TIMEOUT = timeout;
        READ_TIMEOUT = timeout;
        WRITE_TIMEOUT = timeout;
        if (instance != null) {
            instance = null;
        }

        if (instanceWithTimeout != null) {
            return instanceWithTimeout;
        } else {
            synchronized (NetworkEngine.class) {
                if (instanceWithTimeout == null) {
                    instanceWithTimeout = new NetworkEngine(context);
                }
            }
        }
        return instanceWithTimeout;
    }

    private NetworkEngine(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        // Shared client settings are applied after the timeouts and before the client is built.
        HttpClientConfig.configure(builder);
        okHttpClient = builder.build();
    }

    public Call execute(ApiReq apiReq, ApiResp apiResp) {
        Request request = getRequest(apiReq, apiResp);
        Call call = okHttpClient.newCall(request);
        // The ApiResp itself is the OkHttp callback, so its onResponse and onFailure run on an
        // OkHttp worker thread.
        call.enqueue(apiResp);
        return call;
    }

    public Response execute(ApiReq apiReq) throws IOException {
        // No ApiResp is given here, so a multipart body is wrapped with a null progress listener.
        Request request = getRequest(apiReq, null);
        Call call = okHttpClient.newCall(request);
        return call.execute();
    }

    private Request getRequest(ApiReq apiReq, ApiResp apiResp) {
        Request.Builder builder = new Request.Builder();
        // Any method other than GET, PUT included, is sent as POST with a body from getBody.
        if (apiReq.getMethod() == ApiReq.GET) {
            builder.url(apiReq.getApiGetUrl()).headers(apiReq.getHeader());
        } else {
            builder.url(apiReq.getApiPostUrl()).headers(apiReq.getHeader()).post(apiReq.getBody(apiResp));
        }
        return builder.build();
    }
}

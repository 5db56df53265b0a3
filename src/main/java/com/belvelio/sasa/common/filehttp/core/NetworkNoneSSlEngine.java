/*
 * Builds one shared OkHttpClient with 15-second connect, read and write timeouts and turns an
 * ApiReq into an OkHttp Request. The request is then sent either asynchronously with an ApiResp as
 * the callback or synchronously. getInstance creates the single instance lazily under a class
 * lock; the Context passed on the first call is handed to the constructor, which does not use it.
 */
package com.belvelio.sasa.common.filehttp.core;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkNoneSSlEngine {
    private static final String TAG = "NetworkEngine";

    /**
     * 15 * 1000 milliseconds is 15 seconds, and the read and write timeouts reuse this value.
     */
    private static final long NETWORK_TIMEOUT = 15 * 1000;
    private static final long READ_TIMEOUT = NETWORK_TIMEOUT;
    private static final long WRITE_TIMEOUT = NETWORK_TIMEOUT;

    private static NetworkNoneSSlEngine mInstance = null;

    public static NetworkNoneSSlEngine getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (NetworkNoneSSlEngine.class) {
                if (mInstance == null) {
                    mInstance = new NetworkNoneSSlEngine(context);
                }
                return mInstance;
            }
        }
    }

    private OkHttpClient okHttpClient;

    private NetworkNoneSSlEngine(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);

        okHttpClient = builder.build();
    }

    public Call execute(ApiReq apiReq, ApiResp api) {
        Call call = okHttpClient.newCall(getRequest(apiReq, api));
        // enqueue takes api as OkHttp's Callback, so the result arrives on an OkHttp thread; the
        // returned Call lets the caller cancel the request.
        call.enqueue(api);
        return call;
    }

    public Response execute(ApiReq apiReq) throws IOException {
        // No ApiResp is given, so the body builder receives null as its progress target;
        // call.execute blocks the calling thread until the response or an IOException.
        Call call = okHttpClient.newCall(getRequest(apiReq, null));
        return call.execute();
    }

    private Request getRequest(ApiReq apiReq, ApiResp apiResp) {
        Request.Builder builder = new Request.Builder();
        // Method code 1 builds a GET from the query-string URL, 2 a POST and 3 a PUT with the
        // body. Any other code sets no URL, and OkHttp's Request.Builder.build then throws
        // IllegalStateException.
        if (apiReq.getMethod() == 1) {
            builder.url(apiReq.getApiGetUrl()).headers(apiReq.getHeader());
        } else if (apiReq.getMethod() == 2) {
            builder.url(apiReq.getApiPostUrl()).headers(apiReq.getHeader()).post(apiReq.getBody(apiResp));
        } else if (apiReq.getMethod() == 3) {
            builder.url(apiReq.getApiPostUrl()).headers(apiReq.getHeader()).put(apiReq.getBody(apiResp));
        }
        return builder.build();
    }
}

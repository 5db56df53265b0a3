/*
 * Builds a Retrofit service with base URL AppConfig.regionCode, Gson conversion and RxJava2 call
 * adaptation. Its client interceptor replaces every response body with a JSON wrapper. The wrapper
 * holds the HTTP status, the original body text and the Content-MD5 header, so the service's
 * converters parse that wrapper rather than the server's own body.
 */
package com.belvelio.sasa.common.filehttp.core;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.http.BaseApiService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AzureRetrofitFactory {

    private static BaseApiService apiService;

    private static class SingletonHolder {
        private static final AzureRetrofitFactory INSTANCE = new AzureRetrofitFactory();
    }

    public static AzureRetrofitFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AzureRetrofitFactory() {
        initRetrofit();
    }

    /**
     * Creates the shared service on first use under a lock; later calls return the same object.
     */
    public static BaseApiService getApi() {
        if (apiService == null) {
            synchronized (BaseApiService.class) {
                if (apiService == null)
                    apiService = getInstance().initRetrofit().create(BaseApiService.class);
            }
        }
        return apiService;
    }


    //////////////////// Private Method ///////////////////////////

    private Retrofit initRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.regionCode)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(initClient())
                .build();
    }

    private OkHttpClient initClient() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                MediaType mediaType = null;
                if (response.body() != null) {
                    mediaType = response.body().contentType();
                }
                // 将响应码和响应体包装成新的响应体
                AzureRequestBody body = new AzureRequestBody();
                body.setCode(response.code());
                // string() reads the whole body into memory and consumes it, so the original body
                // can't be passed on and must be replaced.
                body.setBody(response.body() != null ? response.body().string() : "");
                body.setMd5(response.header("Content-MD5"));

                // Keeps the original content type, or null when there was no body. For example, a
                // 404 with text "x" stays a 404 whose body is the JSON of a wrapper holding 404
                // and "x".
                ResponseBody responseBody = ResponseBody.create(mediaType, GsonProvider.getGson().toJson(body));
                return response.newBuilder().body(responseBody).build();
            }
        };

        // Connect and read time out after 15 seconds; the write timeout is left at the OkHttp
        // default.
        return new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}

/*
 * Sends payment API requests through one lazily built Retrofit client and makes sure an account
 * token exists before requests that need one. Callers use send or sendRequest, which lead to
 * executeRequest. That method checks the token for domain type 1, may hand a cached copy to the
 * observer, then builds a GET or JSON POST call, adds an optional timeout and retry, and delivers
 * results on the main thread. When the token is missing, fetchAccountToken queues the caller's
 * callback, and only a caller that finds the queue empty sends the token request.
 * handleTokenResponse stores the token and calls every queued callback; each one either replays
 * its original request or reports a -400 failure.
 */
package com.belvelio.sasa.common.http.pay;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.http.BaseApiService;
import com.belvelio.sasa.common.http.HttpClientConfig;
import com.belvelio.sasa.common.http.HttpLogger;
import com.belvelio.sasa.common.http.HttpLoggingInterceptor;
import com.belvelio.sasa.common.http.gson.GsonProvider;
import com.belvelio.sasa.common.http.pay.bean.PayTokenBean;
import com.belvelio.sasa.common.http.rx.RxSchedulers;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.user.HttpCachePrefs;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayHttpClient {

    private Retrofit retrofit = null;
    private BaseApiService apiService = null;

    /**
     * Guards tokenCallbacks so that the "is a fetch in flight" check and the enqueue happen as one
     * step.
     */
    private Object lock = new Object();
    /**
     * Callbacks waiting for the token request in flight; a non-empty queue means that request has
     * already been sent.
     */
    private ConcurrentLinkedQueue<PayTokenCallback> tokenCallbacks = new ConcurrentLinkedQueue<>();

    private static class SingletonHolder {
        /**
         * The JVM initialises this holder only on the first getInstance call, so the single
         * instance is created lazily and only once.
         */
        private static final PayHttpClient INSTANCE = new PayHttpClient();
    }

    public static PayHttpClient getInstance() {
        return PayHttpClient.SingletonHolder.INSTANCE;
    }

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (PayHttpClient.class) {
                if (retrofit == null) {
                    // Because this is added before headerInterceptor, the request it logs does not
                    // yet carry the Content-Type and Language headers that are added next.
                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger())
                            .setLevel(HttpLoggingInterceptor.Level.BODY);
                    loggingInterceptor.setTag("HttpPay");

                    Interceptor headerInterceptor = new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request request = chain.request();
                            // header() replaces any existing value, so a Content-Type or Language
                            // set on an individual request is overwritten here.
                            return chain.proceed(request
                                    .newBuilder()
                                    .header("Content-Type", "application/json;charset=UTF-8")
                                    .header("Language", String.valueOf(DeviceUtils.getLanguage()))
                                    .build()
                            );
                        }
                    };

                    // 设置缓存
                    File httpCacheDirectory = new File(BaseApplication.getInstance().getCacheDir(), "HttpCache");
                    // 10 * 1024 * 1024 = 10,485,760 bytes of responses, kept in the HttpCache
                    // folder under the app cache directory.
                    Cache cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024); //设置缓存 10M

                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .cache(cache)
                            .addInterceptor(loggingInterceptor)
                            .addInterceptor(headerInterceptor)
                            .connectTimeout(AppConfig.connectTimeoutSec, TimeUnit.SECONDS)
                            .writeTimeout(AppConfig.connectTimeoutSec, TimeUnit.SECONDS)
                            .readTimeout(AppConfig.connectTimeoutSec, TimeUnit.SECONDS);
                    // Runs after the timeouts are set, so whatever it changes on the builder
                    // replaces the values above.
                    HttpClientConfig.configure(clientBuilder);

                    // The base URL is read from AppConfig.osVersion; Retrofit rejects a base URL
                    // whose path does not end in '/'.
                    retrofit = new Retrofit.Builder()
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(GsonProvider.create2()))
                            .baseUrl(AppConfig.osVersion)
                            .client(clientBuilder.build())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public BaseApiService getApiService() {
        if (apiService == null) {
            synchronized (PayHttpClient.class) {
                if (apiService == null) {
                    // Takes the same class lock as getRetrofit; the nested getRetrofit call
                    // re-enters that lock, which Java monitors allow.
                    apiService = getRetrofit().create(BaseApiService.class);
                }
            }
        }
        return apiService;
    }

    public Disposable sendRequest(PayRequest request, @NonNull Observer<? super PayResp> observer) {
        // Passes true so that a missing token triggers at most one fetch-and-replay; returns null
        // when the request is deferred until the token arrives.
        return executeRequest(request, observer, true);
    }

    public Disposable send(PayRequest request, @NonNull Observer<? super PayResp> observer) {
        return sendRequest(request, observer);
    }

    private Disposable executeRequest(PayRequest request, @NonNull Observer<? super PayResp> observer,
                                          boolean needRequestToken) {
        // Domain type 1 needs an account token. With none stored, the request is parked behind
        // fetchAccountToken and null is returned, so the caller gets no Disposable for the
        // replayed call.
        if (request.getDomainType() == 1 && StringUtils2.isEmpty(PaySharedPrefs.getInstance().getAccountToken())) {
            fetchAccountToken(payTokenBean -> onTokenReady(needRequestToken, request, observer, payTokenBean));
            return null;
        }

        // 有本地缓存的接口，优先从缓存获取数据
        if (request.isUseCache()) {
            // The cached body is delivered at once, before the network call is even built, so an
            // observer may receive a cached response and later a network one.
            String cacheData = HttpCachePrefs.getInstance().getHttpCache(request.getCacheKey());
            if (StringUtils2.isNotEmpty(cacheData)) {
                PayResp respCache = new PayResp(cacheData);
                respCache.setCache(true);
                observer.onChanged(respCache);
            }
        }

        Flowable flowable;
        if (request.isGet()) {
            // GET sends query parameters; every other request is sent as a JSON POST.
            flowable = getApiService().get(request.getUrl(), request.getQueryParams(), request.getHeaders());
        } else {
            flowable = getApiService().postJson(request.getUrl(), request.getJsonBody(), request.getHeaders());
        }

        // Timeout is in seconds: a value of 5 fails the stream if no item arrives within 5 s,
        // while 0 or less leaves only the OkHttp timeouts.
        if (request.getTimeout() > 0) {
            flowable = flowable.timeout(request.getTimeout(), TimeUnit.SECONDS);
        }
        if (request.isRetry()) {
            // retry sits after timeout, so a timed-out attempt is retried too, giving at most two
            // attempts.
            flowable = flowable.retry(1);
        }
        // subscribeWith returns the PayResponseCallback it was given, so the returned Disposable
        // is that callback.
        return (Disposable) flowable.compose(RxSchedulers.ioToMainTransformer())
                .subscribeWith(new PayResponseCallback(request, observer));
    }

    // 监听token是否就绪，就绪后重新发起请求
    private void onTokenReady(boolean needRequest, PayRequest request, Observer observer, PayTokenBean tokenBean) {
        if (tokenBean != null) {
            // The replay passes false. If the token is still empty, a second fetch happens, but
            // its result does not replay the request again.
            if (needRequest) {
                executeRequest(request, observer, false);
            }
        } else {
            // The empty message makes the PayResp constructor substitute the "request not
            // completed" string resource.
            PayResp resp = new PayResp(-400, "");
            resp.setCache(false);
            observer.onChanged(resp);
        }
    }

    // 请求获取token，并发调用合并为一次请求，结果回调给所有等待者
    public void fetchAccountToken(PayTokenCallback tokenCallback) {
        synchronized (lock) {
            PayTokenCallback handle = tokenCallback;
            // An empty queue means no token fetch is in flight, so this caller sends the request.
            if (tokenCallbacks.size() == 0) {
                // A null callback on an empty queue still sends the request but leaves the queue
                // empty, so the next caller also sends one.
                if (handle != null) {
                    tokenCallbacks.offer(handle);
                }

                // Domain type 3 skips the token check in executeRequest, so this fetch cannot
                // recurse into another token fetch.
                PayRequest request = PayRequest.create("/api-query/api-query/wallet/getAccountToken/v2")
                        .setDomainType(3);
                getInstance().sendRequest(request, resp -> handleTokenResponse(resp));
            } else {
                if (handle != null) {
                    tokenCallbacks.offer(handle);
                }
            }
        }
    }

    void handleTokenResponse(PayResp resp) {
        PayTokenBean payTokenBean = null;
        if (resp == null) {
            // the gateway rejected the account token: drop it, so the next call fetches a new one
            PaySharedPrefs.getInstance().setAccountToken("");
        } else if (resp.isOk()) {
            // getData falls back to an empty object when result is absent, so payTokenBean is
            // non-null on any 200 response, even without a token field.
            payTokenBean = resp.getData(PayTokenBean.class);
            PaySharedPrefs.getInstance().setAccountToken(payTokenBean.getAccountToken());
        } else {
            // Code 147 is posted as a whiteList LiveBus event carrying the server message, and any
            // other failure shows the message as a toast. In both cases payTokenBean stays null,
            // so waiters receive null.
            if (resp.getCode() == 147) {
                LiveBus.getInstance().post(PayEvents.whiteList, resp.getMsg());
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        }

        // Waiters are drained under the lock but called outside it. A callback that fetches again
        // therefore finds an empty queue and starts a new request instead of joining this finished
        // batch.
        List<PayTokenCallback> waiters = new ArrayList<>();
        synchronized (lock) {
            while (!tokenCallbacks.isEmpty()) {
                PayTokenCallback tokenCallback = tokenCallbacks.poll();
                if (tokenCallback != null) {
                    waiters.add(tokenCallback);
                }
            }
        }
        for (PayTokenCallback tokenCallback : waiters) {
            tokenCallback.onResult(payTokenBean);
        }
    }

    /**
     * Receives the parsed token bean, or null when the fetch failed.
     */
    public interface PayTokenCallback {
        void onResult(PayTokenBean payTokenBean);
    }

}

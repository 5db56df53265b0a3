/*
 * Sends each HttpRequest as an OkHttp call on one lazily built client and hands the parsed
 * BaseResp to the observer on the main thread. sendRequest wraps the call in a PendingCall. The
 * PendingCall shows the loading dialog and, when the request allows it, delivers a stored copy
 * first. It then enqueues the network call, retries failed connections and turns the reply or
 * failure into a BaseResp. Disposing the PendingCall cancels the OkHttp call and stops delivery.
 * getApiService builds a Retrofit service over the same client for absolute-URL calls.
 */
package com.belvelio.sasa.common.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CurrentActivityHolder;
import com.belvelio.sasa.common.http.gson.GsonProvider;
import com.belvelio.sasa.common.user.HttpCachePrefs;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sends HttpRequests with OkHttp to the host each names and hands the parsed reply (BaseResp) to
 * the observer on the main thread. Codes of replies that never came from a server: -1 error,
 * -2 no connection.
 */
public class HttpClient {

    /**
     * Every delivery and dialog change is posted here, so observers and DialogHelper run on the
     * main thread whichever OkHttp thread finished the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the double-checked build in client() publishes a fully built client to other
     * threads.
     */
    private volatile OkHttpClient okHttpClient;
    private volatile BaseApiService apiService;

    protected HttpClient() {
    }

    private static class SingletonHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }

    public static HttpClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /** Client settings; subclasses add their interceptors. */
    protected OkHttpClient.Builder newClientBuilder() {
        // Connect, read and write timeouts come from AppConfig in seconds; a request's own
        // setTimeout adds a whole-call limit on top in newCall.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(AppConfig.connectTimeoutSec, TimeUnit.SECONDS)
                .readTimeout(AppConfig.requestTimeoutSec, TimeUnit.SECONDS)
                .writeTimeout(AppConfig.requestTimeoutSec, TimeUnit.SECONDS);
        HttpClientConfig.configure(builder);
        return builder;
    }

    /**
     * Built on first use only; the second null check inside the lock stops two threads that both
     * saw null from building two clients.
     */
    private OkHttpClient client() {
        if (okHttpClient == null) {
            synchronized (this) {
                if (okHttpClient == null) {
                    okHttpClient = newClientBuilder().build();
                }
            }
        }
        return okHttpClient;
    }

    // ---------- HttpRequest calls ----------

    /** Dispose the result to cancel the call and drop its reply. */
    public Disposable sendRequest(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        // The call starts at once; the returned PendingCall is the Disposable.
        PendingCall call = new PendingCall(request, observer);
        call.start();
        return call;
    }

    /**
     * send, execute, request, enqueue and post all pass straight to sendRequest.
     */
    public Disposable send(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        return sendRequest(request, observer);
    }

    public Disposable execute(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        return sendRequest(request, observer);
    }

    public Disposable request(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        return sendRequest(request, observer);
    }

    public Disposable enqueue(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        return sendRequest(request, observer);
    }

    public Disposable post(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        return sendRequest(request, observer);
    }

    // ---------- Retrofit service over the same client ----------

    public BaseApiService getApiService() {
        if (apiService == null) {
            synchronized (this) {
                if (apiService == null) {
                    // Retrofit needs a base URL, but each BaseApiService method takes its URL
                    // through @Url, so calls go to the absolute URL they are given; replies are
                    // converted with the Gson from GsonProvider.create2.
                    apiService = new Retrofit.Builder()
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(GsonProvider.create2()))
                            .baseUrl(AppConfig.osVersion)
                            .client(client())
                            .build()
                            .create(BaseApiService.class);
                }
            }
        }
        return apiService;
    }

    public BaseApiService getApi() {
        return getApiService();
    }

    public BaseApiService getService() {
        return getApiService();
    }

    public BaseApiService getJsonClient() {
        return getApiService();
    }

    // ---------- one call ----------

    private final class PendingCall implements Disposable, Callback {
        /**
         * State of one sendRequest: disposed flips once in dispose and is checked before each
         * delivery; call holds the OkHttp call now running so dispose can cancel it; attempts
         * counts the retries already used.
         */
        private final HttpRequest request;
        private final Observer<BaseResp> observer;
        private final AtomicBoolean disposed = new AtomicBoolean();
        /**
         * Taken at construction, so the slow-request report in onResponse includes retries.
         */
        private final long startTime = System.currentTimeMillis();
        private volatile Call call;
        private int attempts;

        PendingCall(HttpRequest request, Observer<BaseResp> observer) {
            this.request = request;
            this.observer = observer;
        }

        void start() {
            if (request.isShowLoading()) {
                // Posted to the main thread and skipped if there is no front activity, it is
                // finishing, or the call was disposed before the post ran.
                mainHandler.post(() -> {
                    Activity activity = CurrentActivityHolder.getInstance().getActivity();
                    if (activity != null && !activity.isFinishing() && !disposed.get()) {
                        DialogHelper.showLoading(activity, StringUtils2.getString(R.string.common_tip_on_request));
                    }
                });
            }
            if (request.isCacheable()) {
                // With a stored copy, the observer gets it first, marked isCache, and then the
                // network outcome; a missing or empty copy delivers nothing here.
                String cached = HttpCachePrefs.getInstance().getHttpCache(request.getCacheKey());
                if (StringUtils2.isNotEmpty(cached)) {
                    BaseResp resp = new BaseResp(cached);
                    resp.setCache(true);
                    deliver(resp);
                }
            }
            // Runs after a cache hit too, so the cached copy is followed by the network outcome
            // unless the call is disposed.
            newCall();
        }

        private void newCall() {
            Call c;
            try {
                // toOkHttpRequest freezes body and headers; a retry reuses the same frozen
                // request, so timestamp and sign stay those of the first attempt.
                c = client().newCall(request.toOkHttpRequest());
            } catch (IllegalArgumentException | IllegalStateException e) {
                // no usable URL (host not configured), or a signed request's safeKey could not be encrypted
                deliver(new BaseResp(-1, StringUtils2.getString(R.string.common_tip_on_error)));
                // The error is delivered and no call is made, so no retry follows.
                return;
            }
            if (request.getTimeout() > 0) {
                // OkHttp's call timeout spans the whole call, from connect to the end of the body;
                // setTimeout(10) fails the call after 10 seconds even if each read stays within
                // its own limit.
                c.timeout().timeout(request.getTimeout(), TimeUnit.SECONDS);
            }
            // Stored before the disposed check: a dispose that ran first is seen here and the call
            // is cancelled; a dispose that runs later finds the call in the field and cancels it.
            call = c;
            if (disposed.get()) {
                c.cancel();
                return;
            }
            c.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call c, @NonNull IOException e) {
            // A cancel by dispose arrives here as an IOException and is dropped without retry or
            // toast.
            if (disposed.get()) {
                return;
            }
            // retryCount counts extra attempts: with 2, the first two failures each start a new
            // call and the third failure ends here with the error.
            if (attempts < request.getRetryCount()) {
                attempts++;
                newCall();
                return;
            }
            String msg = StringUtils2.getString(R.string.common_txt_empty_network_not_good);
            if (!request.isSilent()) {
                mainHandler.post(() -> ToastUtil.showCustomToastText(msg));
            }
            // -2 marks a reply that never came from a server, as opposed to -1 for a local error.
            deliver(new BaseResp(-2, msg));
        }

        @Override
        public void onResponse(@NonNull Call c, @NonNull Response response) {
            // Milliseconds since the PendingCall was made, reported under the request path.
            LogUtils.reportSlowRequest(request.getPath(), System.currentTimeMillis() - startTime);
            BaseResp resp;
            // try-with-resources closes the body whether reading succeeds or fails.
            try (ResponseBody body = response.body()) {
                // An IOException while reading, such as a connection dropped mid-body, goes to
                // onFailure and can retry.
                String text = body != null ? body.string() : "";
                if (!response.isSuccessful()) {
                    LogUtils.reportException(request.getPath(), "HTTP " + response.code(),
                            new IOException(response.message()));
                    resp = new BaseResp(text);
                    // BaseResp reads a missing "code" as 0 and unparseable text as -1; in both
                    // cases the HTTP status replaces it, so an HTML 502 page becomes code 502 with
                    // the generic error text. An error page that carries an envelope keeps the
                    // server's own code and msg.
                    if (resp.getCode() == 0 || resp.getCode() == -1) {
                        // no envelope in the error page
                        resp = new BaseResp(response.code(), StringUtils2.getString(R.string.common_tip_on_error));
                    }
                } else {
                    resp = new BaseResp(text);
                    // Only a code-200 reply overwrites the stored copy, so a failed reply never
                    // replaces the last good one.
                    if (resp.isOk() && request.isCacheable()) {
                        HttpCachePrefs.getInstance().setHttpCache(request.getCacheKey(), text);
                    }
                }
            } catch (IOException e) {
                onFailure(c, e);
                return;
            }
            deliver(resp);
        }

        /**
         * A cached reply leaves the loading dialog up because the network reply is still to come.
         */
        private void deliver(BaseResp resp) {
            mainHandler.post(() -> {
                if (request.isShowLoading() && !resp.isCache()) {
                    DialogHelper.hideLoading();
                }
                // Checked on the main thread at delivery time, so a dispose after the post still
                // stops the observer; the dialog above is hidden either way.
                if (!disposed.get()) {
                    observer.onChanged(resp);
                }
            });
        }

        @Override
        public void dispose() {
            // compareAndSet makes a second dispose do nothing, so cancel and hide run once.
            if (disposed.compareAndSet(false, true)) {
                // Read into a local so the null check and cancel see the same call even if a retry
                // swaps in a new one.
                Call c = call;
                if (c != null) {
                    c.cancel();
                }
                if (request.isShowLoading()) {
                    mainHandler.post(DialogHelper::hideLoading);
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed.get();
        }
    }
}

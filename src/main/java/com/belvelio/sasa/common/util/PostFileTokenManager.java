/*
 * Fetches upload tokens and upload URLs from the server and hands them back through callbacks.
 * getToken and its aliases serve a cached token while it is still valid; otherwise the first
 * caller starts one fetch, later callers queue behind it, and deliverToken stores the result and
 * drains the queue. requestToken(tab, ...) goes straight to the server for a write-role token,
 * skipping cache and queue.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.PostFileAzureUrlBean;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.friend.BackgroundHandler;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PostFileTokenManager extends BackgroundHandler {

    public interface TokenCallback {
        void onResult(PostFileTokenBean token);
    }

    public interface AzureUrlCallback {
        void onResult(PostFileAzureUrlBean azureUrl);
    }

    private static class InstanceHolder {
        /**
         * The holder defers creating the single instance until initHandlers first reads it, and
         * class initialization makes that happen once.
         */
        private static final PostFileTokenManager instance = new PostFileTokenManager();
    }

    private Object lock = new Object();
    private ConcurrentLinkedQueue<TokenCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();

    public static PostFileTokenManager initHandlers() {
        return InstanceHolder.instance;
    }

    private void fetchToken(int tab, boolean requestOnly, TokenCallback callback) {
        // requestOnly true sends role w and false sends r; tab 1 is public, 2 private, and any
        // other value protect.
        HttpRequest request = HttpRequest.newRequest("/moment/token/getToken")
                .param("mobileInfo", (Object) DeviceUtils.getDeviceId())
                .param("role", (Object) (requestOnly ? "w" : "r"))
                .param("type", (Object) (tab == 1 ? "public" : (tab == 2 ? "private" : "protect")))
                .setRetryCount(3);

        HttpClient.getInstance().execute(request, resp -> handleTokenResponse(request, callback, resp));
    }

    private static void handleTokenResponse(HttpRequest postFile, TokenCallback short_call, BaseResp out) {
        PostFileTokenBean tokenBean;
        if (out.isOk()) {
            tokenBean = out.getData(PostFileTokenBean.class);
            // The safe key is taken from the request object, not the response body; a failed
            // response gives the callback null.
            tokenBean.setSafeKey(postFile.getSafeKey());
        } else {
            tokenBean = null;
        }
        if (short_call != null) short_call.onResult(tokenBean);
    }

    public void requestToken(int tab, TokenCallback callback) {
        fetchToken(tab, true, callback);
    }

    /** The cached token while it is valid, otherwise a fresh one (same as getToken). */
    public void requestToken(TokenCallback callback) {
        getToken(callback);
    }

    public void getToken(TokenCallback callback) {
        if (callback == null) {
            return;
        }
        PostFileTokenBean tokenBean = PostPrefs.getInstance().getPostFileToken();
        // 0x1D4C0 is 120000, and the expiry is compared with currentTimeMillis, so a cached token
        // is used only while it has more than 120000 ms left.
        if (tokenBean != null && tokenBean.getExpiryTime() - 0x1D4C0L > System.currentTimeMillis()) {
            callback.onResult(tokenBean);
            return;
        }
        synchronized (lock) {
            // An empty queue means no fetch is in flight, so this caller is queued and starts one
            // with tab 1 and role r; otherwise a fetch is running and the caller only waits in the
            // queue.
            if (pendingCallbacks.size() == 0) {
                if (callback != null) {
                    pendingCallbacks.offer(callback);
                }
                fetchToken(1, false, bean -> {
                    deliverToken(bean);
                });
                return;
            }
            if (callback != null) {
                pendingCallbacks.offer(callback);
            }

        }
    }

    private void deliverToken(PostFileTokenBean bean) {
        if (bean != null) {
            // A null result is not stored, so a failed fetch keeps the old cached token, yet every
            // waiting callback still gets null.
            PostPrefs.getInstance().setPostFileToken(bean);
        }
        while (true) {
            TokenCallback callback;
            // Each poll takes the lock but the callback runs outside it, so a callback can call
            // getToken again without deadlock; once the queue is empty, the next getToken starts a
            // new fetch.
            synchronized (lock) {
                callback = pendingCallbacks.poll();
            }
            if (callback == null) {
                break;
            }
            callback.onResult(bean);
        }
    }

    public void getAzureUrl(AzureUrlCallback callback) {
        // With AppConfig.enableRedPacket off, the callback gets null at once and no request is
        // sent.
        if (!AppConfig.enableRedPacket) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        HttpRequest request = HttpRequest.newRequest("/moment/azure/v3.0/upload/url");
        HttpClient.getInstance().execute(request, resp -> handleAzureUrlResponse(callback, resp));
    }

    private static void handleAzureUrlResponse(AzureUrlCallback result, BaseResp out) {
        PostFileAzureUrlBean azureUrlBean = out.isOk() ? out.getData(PostFileAzureUrlBean.class)
                : null;
        if (result != null) {
            result.onResult(azureUrlBean);
        }
    }

    /** Same as getAzureUrl. */
    public void requestAzureUrl(AzureUrlCallback callback) {
        getAzureUrl(callback);
    }

    /** Same as getAzureUrl; the upload URL does not depend on the viewable type. */
    public void requestAzureUrl(int viewable, AzureUrlCallback callback) {
        getAzureUrl(callback);
    }

    /** Same as getAzureUrl. */
    public void getAzureUploadUrl(AzureUrlCallback callback) {
        getAzureUrl(callback);
    }

    /** Same as requestToken(tab, callback). */
    public void getUploadToken(int tab, TokenCallback callback) {
        requestToken(tab, callback);
    }

    /** Same as getToken: the callback gets the cached token or waits for a fresh one. */
    public void registerCallback(TokenCallback callback) {
        getToken(callback);
    }
}

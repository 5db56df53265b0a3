/*
 * Starts authorization by launching an external app through an ACTION_VIEW intent aimed at one
 * package, then reports the outcome to an AuthListener as a numeric code and message. The state in
 * the three static fields is shared by every instance. The host activity must pass its own
 * onActivityResult calls on to the static onActivityResult, because that is how results are
 * delivered and the main place inProgress is cleared. Failures found before launch are posted to
 * the main thread through ResultPoster.
 */
package com.belvelio.exchange.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belvelio.exchange.sdk.util.LogUtil;
import com.belvelio.exchange.sdk.verify.SignatureVerifier;

/**
 * Exchange client
 */
public class ExchangeClient {

    /**
     * -1 means no request has been accepted yet; it is updated only after both package checks
     * pass, so rejected attempts do not start the throttle window.
     */
    private static long lastRequestTime = -1;
    private static AuthListener pendingListener = null;
    private static boolean inProgress = false;

    /**
     * Bound to the main looper, so every posted result reaches listeners on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;

    /**
     * Constructor
     *
     * @param activity
     */
    public ExchangeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts authorization for the given client id.
     *
     * @param clientId
     * @param listener
     */
    public void startAuth(String clientId, AuthListener listener) {
        AuthRequest authRequest = new AuthRequest();
        authRequest.setClientId(clientId);
        this.startAuth(authRequest, listener);
    }

    /**
     * 验证
     *
     * @param authRequest
     * @param listener
     */
    public void startAuth(AuthRequest authRequest, AuthListener listener) {
        // While busy, code 4005 goes to this caller's own listener; pendingListener stays
        // with the running request.
        if (inProgress) {
            final AuthListener busyListener = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (busyListener != null) {
                        busyListener.onResult(4005, "Wait while we execute", null);
                    }
                }
            });
            return;
        }
        // The package name and canonical class name always come from the activity, overwriting any
        // values set on the request.
        authRequest.setAppPkgName(activity.getPackageName());
        authRequest.setAppClassName(activity.getClass().getCanonicalName());
        // Replaced before the throttle and package checks, so ResultPoster reports those early
        // failures to this caller.
        pendingListener = listener;

        long now = SystemClock.elapsedRealtime();

        // The bound is inclusive: if the last accepted request was at 10,000 ms, a call at 11,500
        // (difference 1,500) gets 4002, while a call at 12,001 goes on to the checks.
        if (now - lastRequestTime <= 2 * 1000) {
            handler.post(new ResultPoster(4002, "Request Too Fast", null));
            return;
        }

        SignatureVerifier signatureVerifier = new SignatureVerifier(activity);

        // 判断是否已经安装
        if (!signatureVerifier.isInstalled()) {
            handler.post(new ResultPoster(4003, "Not Install AppBridge", null));
            return;
        }
        // 判断是否是官方包
        if (!signatureVerifier.isSignatureValid()) {
            handler.post(new ResultPoster(4004, "Not an official package", null));
            return;
        }
        lastRequestTime = now;
        try {
            // Set before launching; only onActivityResult or the catch below clears it, and until
            // then every call gets 4005.
            inProgress = true;
            Uri uri = Uri.parse("appbridge://appbridge.example/opensdk").buildUpon()
                    .appendQueryParameter("clientId", authRequest.getClientId())
                    .appendQueryParameter("appPkgName", authRequest.getAppPkgName())
                    .appendQueryParameter("appClassName", authRequest.getAppClassName())
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.belvelio.exchange");
            // Request code 1001 must match the check in onActivityResult, or the result is never
            // delivered.
            activity.startActivityForResult(intent, 1001);
        } catch (Exception ex) {
            // lastRequestTime keeps the value of now, so a retry within 2 seconds still gets 4002.
            inProgress = false;
            LogUtil.logError("StartUp Exchange Failed");
            handler.post(new ResultPoster(4001, "StartUp Exchange Failed", null));
        }
    }

    /**
     * Exchange回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for any request code, not only 1001.
        inProgress = false;
        if (requestCode == 1001) {
            AuthListener listener = pendingListener;
            if (listener == null) {
                return;
            }
            // Only success carries the returned extras; any result code not listed here is
            // reported as 4000.
            if (resultCode == 2000) {
                listener.onResult(2000, "Auth Success", data.getExtras());
            } else if (resultCode == 3000) {
                listener.onResult(3000, "Auth Cancel", null);
            } else if (resultCode == 4006) {
                listener.onResult(4006, "Failed to obtain authorization information", null);
            } else {
                listener.onResult(4000, "Auth Failed", null);
            }
        }
    }

    /**
     * Reads pendingListener when it runs, not when it is built, so it reports to whichever
     * listener is stored at that moment.
     */
    private class ResultPoster implements Runnable {

        private int code;
        private String message;
        private Bundle extras;

        public ResultPoster(int code, String message, Bundle extras) {
            this.code = code;
            this.message = message;
            this.extras = extras;
        }

        @Override
        public void run() {
            if (pendingListener != null) {
                pendingListener.onResult(code, message, extras);
            }
        }
    }
}

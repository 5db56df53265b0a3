// Stand-in for the Smaato SOMA SDK's NativeAd (ad SDK, not served): no ad is requested or shown.
// a(listener) sets the ad listener, c() the ad settings, a(ViewGroup) the container,
// a(type, callback) loads, which here always reports a(ErrorCode.NO_AD_AVAILABLE, message) on the
// main thread; d() and a() (the text views of a loaded ad) stay null.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;

public class NativeAd {

    public enum NativeType {
        CHAT_LIST
    }

    /** Load callback: a(code, message) = failed, a(viewGroup) = ad views ready. */
    public interface b {
        void a(ErrorCode errorCode, String errorMessage);

        void a(ViewGroup viewGroup);
    }

    private final AdSettings adSettings = new AdSettings();
    private com.smaato.soma.d adListener;
    private ViewGroup container;

    public NativeAd(Context context) {
    }

    public void a(com.smaato.soma.d listener) {
        adListener = listener;
    }

    public AdSettings c() {
        return adSettings;
    }

    public void a(ViewGroup container) {
        this.container = container;
    }

    public void a(NativeType type, b callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                callback.a(ErrorCode.NO_AD_AVAILABLE, "No ad: the Smaato ad SDK is not part of this build"));
    }

    /** Title view of a loaded ad; there is none. */
    public TextView d() {
        return null;
    }

    /** Text view of a loaded ad; there is none. */
    public TextView a() {
        return null;
    }
}

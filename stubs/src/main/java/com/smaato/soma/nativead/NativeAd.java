// Stand-in for the Smaato SOMA SDK's NativeAd (ad SDK, not served): no ad is requested or shown.
// setAdListener sets the ad listener, getAdSettings() the ad settings, setMainLayout the container,
// asyncLoadNativeType(type, listener) loads, which here always reports
// onError(ErrorCode.NO_AD_AVAILABLE, message) on the main thread; getTitleView() and getTextView()
// (the text views of a loaded ad) stay null.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;

public class NativeAd {

    public enum NativeType {
        CHAT_LIST
    }

    /** Load callback: onError = failed, onAdResponse = ad views ready. */
    public interface NativeAdTypeListener {
        void onError(ErrorCode errorCode, String errorMessage);

        void onAdResponse(ViewGroup viewGroup);
    }

    private final AdSettings adSettings = new AdSettings();
    private com.smaato.soma.AdListenerInterface adListener;
    private ViewGroup container;

    public NativeAd(Context context) {
    }

    public void setAdListener(com.smaato.soma.AdListenerInterface listener) {
        adListener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setMainLayout(RelativeLayout container) {
        this.container = container;
    }

    /** Binds the views of a received ad; like setMainLayout, it keeps them as the container. */
    public void bindAdResponse(ViewGroup container) {
        this.container = container;
    }

    public void asyncLoadNativeType(NativeType type, NativeAdTypeListener callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onError(ErrorCode.NO_AD_AVAILABLE, "No ad: the Smaato ad SDK is not part of this build"));
    }

    /** Title view of a loaded ad; there is none. */
    public TextView getTitleView() {
        return null;
    }

    /** Text view of a loaded ad; there is none. */
    public TextView getTextView() {
        return null;
    }
}

package com.belvelio.sasa.common.base;

import com.belvelio.sasa.common.bean.PlatformBean;

/**
 * Result of a third-party sign-in started with BaseActivity.startPlatformAuth. Platform types:
 * 1 Google, 2 Facebook, 5 Twitter.
 */
public interface PlatformCallback {

    /** The sign-in for this platform has started. */
    void onSelected(int type);

    /** The platform returned this account. */
    void onPlatformPicked(PlatformBean platformBean);

    /** The sign-in failed with this message (may be null). */
    void onTextChanged(String error);

    /** The user cancelled the sign-in. */
    void onReset();
}

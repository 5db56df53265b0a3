package com.belvelio.sasa.watch.view.floatUtil;

/**
 * Told whether the floating window may be shown after the overlay permission request.
 */
interface FloatVisibilityListener {
    void onVisible();

    void onHidden();
}

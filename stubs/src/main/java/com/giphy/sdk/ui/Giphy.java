// Stand-in for Giphy UI SDK's Giphy object (a Kotlin object, so Java reaches it through INSTANCE):
// configure(...) keeps the API key.
package com.giphy.sdk.ui;

import android.content.Context;

public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();

    private static String apiKey;

    private Giphy() {
    }

    public void configure(Context context, String key, boolean verificationMode, Object frescoHandler) {
        apiKey = key;
    }
}

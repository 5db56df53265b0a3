// Stand-in for Giphy UI SDK's Giphy object under its obfuscated name j.b: a(...) = configure.
package com.giphy.sdk.ui.j;

import android.content.Context;

public class b {
    private static String apiKey;

    public static void a(Context context, String key, boolean verificationMode, Object frescoHandler) {
        apiKey = key;
    }
}

// Stand-in for CombineBitmap's Utils (obfuscated b.g; not served): a(context, dp) = dp to px.
package com.othershe.combinebitmap.b;

import android.content.Context;

public class g {

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

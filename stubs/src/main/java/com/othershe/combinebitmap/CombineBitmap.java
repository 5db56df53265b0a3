// Stand-in for CombineBitmap (not served): init(context) gives the Builder of a combined group avatar.
package com.othershe.combinebitmap;

import android.content.Context;

import com.othershe.combinebitmap.helper.Builder;

public final class CombineBitmap {
    private CombineBitmap() {
    }

    public static Builder init(Context context) {
        return new Builder(context);
    }
}

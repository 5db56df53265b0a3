// Stand-in for CombineBitmap's OnProgressListener (obfuscated d.b; not served): a()=onStart, a(bitmap)=onComplete.
package com.othershe.combinebitmap.d;

import android.graphics.Bitmap;

public interface b {
    void a();

    void a(Bitmap bitmap);
}

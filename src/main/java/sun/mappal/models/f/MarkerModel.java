package sun.mappal.models.f;

import android.graphics.Bitmap;

import sun.mappal.models.a.Wrapper;

public interface MarkerModel {
    /**
     * The returned Wrapper must hold a BitmapDescriptor for MarkerWrapper.setIcon's cast.
     */
    Wrapper fromBitmap(Bitmap bitmap);
}

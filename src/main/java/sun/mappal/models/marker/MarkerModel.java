package sun.mappal.models.marker;

import android.graphics.Bitmap;

import sun.mappal.models.icon.HybridIcon;

public interface MarkerModel {
    /**
     * The returned icon holds the bitmap and, for the Google map, a BitmapDescriptor of it.
     */
    HybridIcon fromBitmap(Bitmap bitmap);
}

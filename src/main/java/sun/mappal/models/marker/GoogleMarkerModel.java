/*
 * Hands out one lazily created GoogleMarkerModel through getInstance and turns bitmaps into
 * HybridIcon objects for marker icons.
 */
package sun.mappal.models.marker;

import android.graphics.Bitmap;

import sun.mappal.models.icon.HybridIcon;

/**
 * Makes marker icons from bitmaps; one shared instance.
 */
public class GoogleMarkerModel implements MarkerModel {
    private static GoogleMarkerModel instance;

    private GoogleMarkerModel() {
    }

    public static MarkerModel getInstance() {
        if (instance == null) {
            instance = new GoogleMarkerModel();
        }
        return instance;
    }

    @Override
    public HybridIcon fromBitmap(Bitmap bitmap) {
        // Each call returns a new HybridIcon; nothing is cached here.
        return new HybridIcon(bitmap);
    }
}

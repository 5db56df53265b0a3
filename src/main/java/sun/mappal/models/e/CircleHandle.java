package sun.mappal.models.e;

import sun.mappal.models.HybridLatLng;

/**
 * Handle to a circle already on the map, returned by addCircle.
 */
public interface CircleHandle {
    void setCenter(HybridLatLng latLng);
    void setRadius(int mRadius);
}

/*
 * Circle setters shared by the SDK-specific circles, which HybridCircle extends.
 */
package sun.mappal.models.circle;

import sun.mappal.models.HybridLatLng;

public interface Circle {
    void setCenter(HybridLatLng latLng);
    void setRadius(int mRadius);
}

/*
 * Basic marker calls, which HybridMarker extends with icon, data and ordering.
 */
package sun.mappal.models.marker;

import sun.mappal.models.HybridLatLng;

public interface Marker {
    void setPosition(HybridLatLng latLng);
    void show();
}

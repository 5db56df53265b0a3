package sun.mappal.models.h;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.a.Wrapper;

/**
 * Handle to a marker on the map, from addMarker or a click.
 */
public interface MarkerHandle {
    void setTag(Object data);
    Object getTag();
    void hideInfoWindow();
    void setPosition(HybridLatLng latLng);
    void setIcon(Wrapper icon);
    HybridLatLng getPosition();
}

package sun.mappal.models.marker;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.icon.MarkerIcon;

/**
 * The marker type HybridMap.addMarker returns and marker clicks report; implemented per map SDK.
 */
public interface HybridMarker extends Marker {
    HybridLatLng getPosition();
    void setIcon(MarkerIcon icon);
    /**
     * Caller data kept on the marker, e.g. to tell markers apart in a click.
     */
    Object getObject();
    void setObject(Object data);
    /**
     * Draws this marker above the others.
     */
    void setToTop();
}

package sun.mappal.models.options;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.icon.MarkerIcon;

/**
 * Marker options builder, handed to HybridMap.addMarker.
 */
public interface MapModel<T> {
    MapModel draggable(boolean draggable);
    MapModel position(HybridLatLng position);
    /**
     * Point of the icon placed on the position, as fractions of its width and height.
     */
    MapModel anchor(float u, float v);
    MapModel icon(MarkerIcon icon);

    // returns the options object for the map SDK in use
    T build();
}

package sun.mappal.models.place;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;

/**
 * Builds a camera update for a position and zoom level, for HybridMap.moveCamera.
 */
public interface PlaceModel {
        CameraUpdateHolder newLatLngZoom(HybridLatLng position, float zoom);
}

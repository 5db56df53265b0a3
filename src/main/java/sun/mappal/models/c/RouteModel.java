package sun.mappal.models.c;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;

/**
 * Builds a camera update for a position and zoom level.
 */
public interface RouteModel {
        CameraUpdateHolder create(HybridLatLng position, float zoom);
}

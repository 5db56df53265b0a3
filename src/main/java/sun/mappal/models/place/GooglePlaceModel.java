/*
 * Makes camera moves for the Google map: newLatLngZoom wraps a position and zoom level in a
 * CameraUpdateWrapper.
 */
package sun.mappal.models.place;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;
import sun.mappal.models.b.CameraUpdateWrapper;

public class GooglePlaceModel implements PlaceModel {

    @Override
    public CameraUpdateHolder newLatLngZoom(HybridLatLng position, float zoom) {
        return new CameraUpdateWrapper(position, zoom);
    }
}

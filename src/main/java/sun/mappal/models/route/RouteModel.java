package sun.mappal.models.route;

import sun.mappal.models.HybridLatLng;

/**
 * Circle options builder. HybridGoogleMap.addCircle accepts only models whose build() returns
 * CircleOptions.
 */
public interface RouteModel<T> {
    RouteModel center(HybridLatLng latLng);
    RouteModel radius(float radius);
    RouteModel fillColor(int color);
    RouteModel strokeColor(int color);
    RouteModel strokeWidth(float width);

    // returns the underlying options object handed to the map's add method
    T build();
}

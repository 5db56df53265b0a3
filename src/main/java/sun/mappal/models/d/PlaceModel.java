package sun.mappal.models.d;

import sun.mappal.models.HybridLatLng;

/**
 * HybridGoogleMap.addCircle accepts only models whose build() returns CircleOptions.
 */
public interface PlaceModel<T> {
    PlaceModel setCenter(HybridLatLng latLng);
    PlaceModel setRadius(float radius);
    PlaceModel setFillColor(int color);
    PlaceModel setStrokeColor(int color);
    PlaceModel setOutlineColor(int color);

    // returns the underlying options object handed to the map's add method
    T build();
}

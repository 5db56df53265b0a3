package sun.mappal.models;

/**
 * A point in degrees, independent of the map SDK in use.
 */
public class HybridLatLng {
    public final double latitude;
    public final double longitude;

    public HybridLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

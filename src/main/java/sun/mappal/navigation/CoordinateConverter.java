/*
 * Applies the GCJ-02 offset formula to latitude and longitude in degrees. A polynomial-and-sine
 * pair gives raw offsets from the point's distance to 105°E, 35°N, and these are then scaled into
 * degrees using the ellipsoid constants below. Points that RegionChecker does not contain are
 * returned unchanged.
 */
package sun.mappal.navigation;

import sun.mappal.models.HybridLatLng;

public class CoordinateConverter {

    public static double PI = 3.14159265358979324;

    //长半轴
    public static double EARTH_RADIUS = 6378245.0;
    //偏心率平方
    public static double ECCENTRICITY_SQ = 0.00669342162296594323;

    /**
     * Adds the GCJ-02 offset to the given coordinate
     *
     * @param latitude
     * @param longitude
     * @return
     */
    public static HybridLatLng gcj02ToWgs84(double latitude, double longitude) {

        if (isOutOfChina(latitude, longitude)) {
            return new HybridLatLng(latitude, longitude);
        }

        // For latitude 39.9 and longitude 116.4 this gives x = 11.4 and y = 4.9, the inputs to
        // both transforms.
        double x       = longitude - 105.0;
        double y       = latitude - 35.0;
        double dLatitude  = transformLat(x, y);
        double dLongitude = transformLng(x, y);

        double radLat = latitude / 180.0 * PI;
        double magic  = Math.sin(radLat);
        // magic becomes 1 - e² sin²φ, the term behind both radii of curvature used next.
        magic = 1 - ECCENTRICITY_SQ * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        // The latitude offset is divided by the meridian radius a(1 - e²)/magic^1.5, and the
        // longitude offset by the parallel radius a/√magic · cos φ. Each is then converted from
        // radians to degrees.
        dLatitude = (dLatitude * 180.0) / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * PI);
        dLongitude = (dLongitude * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * PI);

        double resultLat = latitude + dLatitude;
        double resultLng = longitude + dLongitude;

        return new HybridLatLng(resultLat, resultLng);
    }

    /**
     * 判断是否为中国境内
     *
     * @param lat
     * @param lng
     * @return true 非中国境内 false 中国境内
     */
    public static boolean isOutOfChina(double lat, double lng) {

        // Returns the negation of RegionChecker.contains.
        if (!RegionChecker.contains(lat, lng)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes offsets from the reference point, not raw coordinates; the sine terms add periodic
     * corrections, each group scaled by 2/3.
     */
    public static double transformLat(double x, double y) {

        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        lat += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lat += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        lat += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;

        return lat;
    }

    public static double transformLng(double x, double y) {

        double lng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        lng += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        lng += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        lng += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;

        return lng;
    }
}

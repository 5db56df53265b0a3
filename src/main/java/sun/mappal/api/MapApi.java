/*
 * Callbacks for map lookups: poiBack receives found places, geocodeBack one resolved location.
 */
package sun.mappal.api;

import java.util.List;

import sun.mappal.models.HybridLocation;

public class MapApi {
    public interface PoiCallback {
        void poiBack(List<HybridLocation> data);
    }
    public interface GeocodeCallback {
        void geocodeBack(HybridLocation d);
    }
}

/*
 * Holds the app Context and the map mode in static state, and the model factories depend on that
 * mode. init stores the context and sets mode 4 only if no mode was chosen yet, so a setMode call
 * made before init wins. Each factory returns a Google-backed model for mode 4 and null for mode 1
 * or any other value.
 */
package sun.mappal;

import android.content.Context;

import sun.mappal.models.mapmodel.DefaultMapModel;
import sun.mappal.models.options.MapModel;
import sun.mappal.models.marker.GoogleMarkerModel;
import sun.mappal.models.marker.MarkerModel;
import sun.mappal.models.place.GooglePlaceModel;
import sun.mappal.models.place.PlaceModel;
import sun.mappal.models.route.GoogleRouteModel;
import sun.mappal.models.route.RouteModel;

/**
 * Map modes: 1 = AMap, 4 = Google.
 */
public class MapSdk {

    /**
     * Read by LocationHelper and MapUtils; null until init runs.
     */
    public static Context appContext;
    /**
     * 0 means unset; ensureMode turns it into 4.
     */
    private static int mode = 0;

    public static void init(Context context) {
        appContext = context;
        ensureMode();
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Accepts any int; every factory returns null unless the mode is 4.
     */
    public static void setMode(int mode) {
        MapSdk.mode = mode;
    }

    public static MapModel createMapModel() {

        if (mode == 1) {
            return null;
        } else if (mode == 4) {
            return new DefaultMapModel();
        }

        return null;
    }

    public static PlaceModel createPlaceModel() {

        if (mode == 1) {
            return null;
        } else if (mode == 4) {
            return new GooglePlaceModel();
        }
        return null;
    }

    public static RouteModel createRouteModel() {
        if (mode == 1) {
            return null;
        } else if (mode == 4) {
            // Marker models are a shared instance; map, place and route models (builders) are
            // created anew on each call.
            return new GoogleRouteModel();
        }
        return null;
    }

    public static MarkerModel createMarkerModel() {
        if (mode == 1) {
            return null;
        } else if (mode == 4) {
            return GoogleMarkerModel.getInstance();
        }
        return null;
    }

    private static void ensureMode() {
        if (mode == 0) {
            setMode(4);
        }
    }
}

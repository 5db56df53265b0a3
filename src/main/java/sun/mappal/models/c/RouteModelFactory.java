package sun.mappal.models.c;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;
import sun.mappal.models.b.CameraUpdateWrapper;

public class RouteModelFactory implements RouteModel {
    private static RouteModelFactory instance;

    @Override
    public CameraUpdateHolder create(HybridLatLng position, float zoom) {
        return createLatLngZoom(position,zoom);
    }

    // private: the single instance is obtained through getInstance()
    private RouteModelFactory(){}

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static RouteModel getInstance() {
        if (instance == null) {
            instance = new RouteModelFactory();
        }
        return instance;
    }

    /**
     * Centres on position at zoom; position must not be null.
     */
    public CameraUpdateWrapper createLatLngZoom(HybridLatLng position, float zoom) {
        return new CameraUpdateWrapper(CameraUpdateFactory.newLatLngZoom(
                new LatLng(position.latitude,position.longitude) , zoom));
    }
}

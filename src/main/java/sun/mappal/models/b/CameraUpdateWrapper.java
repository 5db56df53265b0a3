package sun.mappal.models.b;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;

/**
 * A move to a position and zoom. HybridGoogleMap acts only on this type; other holders are ignored.
 * The Google CameraUpdate is made in getUpdate(), because CameraUpdateFactory works only once a
 * Google map is ready.
 */
public class CameraUpdateWrapper  implements CameraUpdateHolder<CameraUpdate>{

    private final HybridLatLng position;
    private final float zoom;

    public CameraUpdateWrapper(HybridLatLng position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    public HybridLatLng getPosition() {
        return position;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * position must not be null.
     */
    public CameraUpdate getUpdate() {
        return CameraUpdateFactory.newLatLngZoom(new LatLng(position.latitude, position.longitude), zoom);
    }
}

package sun.mappal.models.b;

import com.google.android.gms.maps.CameraUpdate;

/**
 * HybridGoogleMap.animateCamera acts only on this type; other holders are ignored.
 */
public class CameraUpdateWrapper  implements CameraUpdateHolder<CameraUpdate>{

    private CameraUpdate update;

    public CameraUpdateWrapper(CameraUpdate update) {
        this.update = update;
    }

    public CameraUpdate getUpdate() {
        return update;
    }
}

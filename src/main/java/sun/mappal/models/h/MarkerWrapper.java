package sun.mappal.models.h;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.a.Wrapper;

/**
 * Wraps a Marker on the map; every call goes straight to it.
 */
public class MarkerWrapper implements MarkerHandle {
    private Marker marker;

    public MarkerWrapper(Marker marker) {
        this.marker = marker;
    }

    /**
     * The tag is stored on the Marker, so a later wrapper for it reads the same value.
     */
    @Override
    public void setTag(Object custom) {
        marker.setTag(custom);
    }

    @Override
    public Object getTag() {
        return marker.getTag();
    }

    /**
     * Leaves the info window unchanged.
     */
    @Override
    public void hideInfoWindow() {
        // no-op
    }

    @Override
    public void setPosition(HybridLatLng position) {
        marker.setPosition(new LatLng(position.latitude,position.longitude));
    }

    @Override
    public void setIcon(Wrapper icon) {
        // Throws ClassCastException unless icon wraps a BitmapDescriptor.
        marker.setIcon((BitmapDescriptor)icon.get());
    }

    @Override
    public HybridLatLng getPosition() {
        // Returns a new HybridLatLng; changing it does not move the marker.
        return new HybridLatLng(marker.getPosition().latitude,marker.getPosition().longitude);
    }
}

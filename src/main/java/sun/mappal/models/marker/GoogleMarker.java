package sun.mappal.models.marker;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.icon.MarkerIcon;

/**
 * Wraps a Marker on the Google map; every call goes straight to it.
 */
public class GoogleMarker implements HybridMarker {
    private com.google.android.gms.maps.model.Marker marker;
    private static float topZIndex = 0f;

    public GoogleMarker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }

    /**
     * The object is stored as the Marker's tag, so a later wrapper for it reads the same value.
     */
    @Override
    public void setObject(Object custom) {
        marker.setTag(custom);
    }

    @Override
    public Object getObject() {
        return marker.getTag();
    }

    @Override
    public void show() {
        marker.setVisible(true);
    }

    @Override
    public void setToTop() {
        // Markers start at z-index 0.
        marker.setZIndex(++topZIndex);
    }

    @Override
    public void setPosition(HybridLatLng position) {
        marker.setPosition(new LatLng(position.latitude,position.longitude));
    }

    @Override
    public void setIcon(MarkerIcon icon) {
        // Throws ClassCastException unless icon wraps a BitmapDescriptor.
        marker.setIcon((BitmapDescriptor)icon.get());
    }

    @Override
    public HybridLatLng getPosition() {
        // Returns a new HybridLatLng; changing it does not move the marker.
        return new HybridLatLng(marker.getPosition().latitude,marker.getPosition().longitude);
    }
}

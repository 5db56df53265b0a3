package sun.mappal.models.circle;

import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;

/**
 * Wraps a Circle already added to the Google map; circle must not be null.
 */
public class GoogleCircle implements HybridCircle {
    private com.google.android.gms.maps.model.Circle circle;

    public GoogleCircle(com.google.android.gms.maps.model.Circle circle) {
        this.circle = circle;
    }

    @Override
    public void setCenter(HybridLatLng latLng) {
        circle.setCenter(new LatLng(latLng.latitude, latLng.longitude));
    }

    @Override
    public void setRadius(int radius) {
        // The int radius is widened to the double the Maps circle takes, in metres.
        circle.setRadius(radius);
    }
}

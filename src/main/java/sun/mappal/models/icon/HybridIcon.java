package sun.mappal.models.icon;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Implements the raw MarkerIcon, so get() returns Object; GoogleMarker.setIcon casts it back to
 * BitmapDescriptor. The descriptor is made on first get(), because BitmapDescriptorFactory works
 * only once a Google map is ready; LocalHybridMap draws the bitmap itself.
 */
public class HybridIcon implements MarkerIcon {
    private final Bitmap bitmap;
    private BitmapDescriptor descriptor;

    @Override
    public Object get() {
        return getDescriptor();
    }

    public HybridIcon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BitmapDescriptor getDescriptor() {
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return descriptor;
    }
}

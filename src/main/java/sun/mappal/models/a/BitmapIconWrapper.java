package sun.mappal.models.a;

import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * Implements the raw Wrapper, so get() returns Object; MarkerWrapper.setIcon casts it back to
 * BitmapDescriptor.
 */
public class BitmapIconWrapper implements Wrapper {
    private BitmapDescriptor descriptor;

    @Override
    public Object get() {
        return getDescriptor();
    }

    public BitmapIconWrapper(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public BitmapDescriptor getDescriptor() {
        return descriptor;
    }
}

package sun.mappal.models.map;

import android.graphics.Bitmap;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MapModel;
import sun.mappal.models.route.RouteModel;

/**
 * Map abstraction; addMarker and addCircle return null for model types the map does not support.
 */
public interface HybridMap {
    HybridMarker addMarker(MapModel model);
    HybridCircle addCircle(RouteModel model);
    HybridLatLng getCenter();
    void moveCamera(CameraUpdateHolder position);
    void stopAnimation();
    float getZoom();
    HybridUiSettings getUiSettings();
    void setOnCameraChangeListener(OnCameraChangeListener listener);
    void clear();

    void snapshot(SnapshotCallback snapshotCallback);

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    interface OnCameraChangeListener{
        /**
         * Called only for moves started by a user gesture.
         */
        void onCameraMoveStart();
        void onCameraMoveEnd();
    }

    interface SnapshotCallback{
        void onMapScreenShot(Bitmap bitmap);
    }

    interface OnMarkerClickListener{
        /**
         * @return true if the click is consumed, so the map skips its default behaviour
         */
        boolean onMarkerClick(HybridMarker marker);
    }
}

package sun.mappal.models.g;

import android.graphics.Bitmap;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;
import sun.mappal.models.d.PlaceModel;
import sun.mappal.models.e.CircleHandle;
import sun.mappal.models.h.MarkerHandle;
import sun.mappal.models.i.MapModel;

/**
 * Map abstraction; in HybridGoogleMap, addMarker and addCircle return null for unsupported model
 * types.
 */
public interface HybridMap {
    MarkerHandle addMarker(MapModel model);
    CircleHandle addCircle(PlaceModel model);
    HybridLatLng getCenter();
    void animateCamera(CameraUpdateHolder position);
    float getZoom();
    sun.mappal.models.j.MapProjection getProjection();
    void setOnCameraMoveListener(CameraMoveListener listener);
    void clear();

    void takeSnapshot(SnapshotCallback snapshotCallback);

    /**
     * HybridGoogleMap ignores the listener's boolean and always consumes the click.
     */
    void setOnMarkerClickListener(MarkerClickListener googleMaps);

    interface CameraMoveListener{
        /**
         * HybridGoogleMap calls this only for moves started by a user gesture.
         */
        void onCameraMoveStarted();
        void onCameraIdle();
    }

    interface SnapshotCallback{
        void onMapScreenShot(Bitmap bitmap);
    }

    interface MarkerClickListener{
        boolean onMarkerClick(MarkerHandle wrapper);
    }
}

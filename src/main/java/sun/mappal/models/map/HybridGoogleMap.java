/*
 * Adapts a GoogleMap to the HybridMap interface by forwarding each call to the wrapped map. Models
 * that are independent of the map type are sorted by instanceof checks: markers and circles are
 * added only when the model builds Google options, and camera moves happen only for a
 * CameraUpdateWrapper. Results and callbacks come back wrapped in Hybrid types. The cameraMoving
 * flag is shared by the move-started and idle listeners, so a move end is reported only after a
 * move that a gesture started.
 */
package sun.mappal.models.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;
import sun.mappal.models.b.CameraUpdateWrapper;
import sun.mappal.models.circle.GoogleCircle;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.marker.GoogleMarker;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MapModel;
import sun.mappal.models.route.RouteModel;

@SuppressLint("MissingPermission")
public class HybridGoogleMap implements HybridMap {
    /**
     * Every method dereferences this map without a check, so it must be non-null.
     */
    private GoogleMap map;
    /**
     * Written only by the move-started listener and read only by the idle listener.
     */
    private boolean cameraMoving = false;

    public HybridGoogleMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void moveCamera(CameraUpdateHolder position) {
        // Any other holder type is dropped silently and the camera does not move. The move is
        // animated; stopAnimation ends it where it is.
        if (position instanceof CameraUpdateWrapper) {
            map.animateCamera(((CameraUpdateWrapper) position).getUpdate());
        }

    }

    @Override
    public void stopAnimation() {
        map.stopAnimation();
    }

    @Override
    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    @Override
    public HybridUiSettings getUiSettings() {
        return new HybridUiSettings(map.getUiSettings());
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public HybridMarker addMarker(MapModel model) {
        // build() is called once here and its result is reused for the cast.
        Object options = model.build();
        if (options instanceof MarkerOptions) {
            return new GoogleMarker(map.addMarker((MarkerOptions) options));
        }
        // Any other options type yields null, and nothing is added.
        return null;
    }

    @Override
    public HybridCircle addCircle(RouteModel model) {
        // build() runs twice, once for the check and once for the cast, so both calls must return
        // the same options type.
        if (model.build() instanceof CircleOptions) {
            return new GoogleCircle(map.addCircle((CircleOptions) model.build()));
        }
        return null;
    }

    @Override
    public HybridLatLng getCenter() {
        // target is the point at the camera's centre, copied into a HybridLatLng.
        LatLng l = map.getCameraPosition().target;
        return new HybridLatLng(l.latitude, l.longitude);
    }

    @Override
    public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A new wrapper per click; objects still match because they live on the Marker.
                return listener.onMarkerClick(new GoogleMarker(marker));
            }
        });
    }

    @Override
    public void snapshot(final SnapshotCallback callback) {
        // The map delivers the bitmap later through this callback, and the call itself returns at
        // once.
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                callback.onMapScreenShot(bitmap);
            }
        });
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        // Replaces any listeners set earlier; only one OnCameraChangeListener is active at a time.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only gestures are reported, e.g. a user drag triggers start and end, while
                // moveCamera triggers neither.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    listener.onCameraMoveStart();
                    cameraMoving = true;
                } else {
                    // A programmatic move clears the flag. For example, if a gesture sets it and
                    // moveCamera starts before idle, the gesture's end is not reported.
                    cameraMoving = false;
                }
            }
        });

        // Idle fires after every move, programmatic ones included, so the flag decides whether to
        // report.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The flag is not reset here; it changes only on the next move-started event.
                if (cameraMoving) {
                    listener.onCameraMoveEnd();
                }
            }
        });
    }
}

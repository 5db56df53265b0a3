package sun.mappal.models.g;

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
import sun.mappal.models.d.PlaceModel;
import sun.mappal.models.e.CircleHandle;
import sun.mappal.models.e.CircleWrapper;
import sun.mappal.models.h.MarkerHandle;
import sun.mappal.models.h.MarkerWrapper;
import sun.mappal.models.i.MapModel;
import sun.mappal.models.j.GoogleMapProjection;

/**
 * Adapts GoogleMap to HybridMap; unsupported model or holder types are ignored or yield null.
 */
@SuppressLint("MissingPermission")
public class HybridGoogleMap implements HybridMap {
    private GoogleMap map;
    /**
     * True only while the current move was started by a user gesture; gates the idle callback.
     */
    private boolean cameraMoving = false;

    public HybridGoogleMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    public void animateCamera(CameraUpdateHolder position) {
        // Any other holder type is dropped silently and the camera does not move.
        if (position instanceof CameraUpdateWrapper) {
            map.animateCamera(((CameraUpdateWrapper) position).getUpdate());
        }

    }

    @Override
    public float getZoom() {
        return map.getCameraPosition().zoom;
    }

    @Override
    public sun.mappal.models.j.MapProjection getProjection() {
        // Builds a new projection each call, reflecting the camera at that moment.
        return new GoogleMapProjection(map);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public MarkerHandle addMarker(MapModel model) {
        // Returns null unless build() gives MarkerOptions, so callers must check the result.
        if (model.build() instanceof MarkerOptions) {
            return new MarkerWrapper(map.addMarker((MarkerOptions) model.build()));
        }
        return null;
    }

    @Override
    public CircleHandle addCircle(PlaceModel model) {
        // Returns null unless build() gives CircleOptions, so callers must check the result.
        if (model.build() instanceof CircleOptions) {
            return new CircleWrapper(map.addCircle((CircleOptions) model.build()));
        }
        return null;
    }

    @Override
    public HybridLatLng getCenter() {
        LatLng l = map.getCameraPosition().target;
        return new HybridLatLng(l.latitude, l.longitude);
    }

    @Override
    public void setOnMarkerClickListener(final MarkerClickListener listener) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A new wrapper per click; tags still match because they live on the Marker.
                listener.onMarkerClick(new MarkerWrapper(marker));
                // Returning true consumes the click, so the map skips its default behaviour; the
                // listener's result is ignored.
                return true;
            }
        });
    }

    @Override
    public void takeSnapshot(final SnapshotCallback callback) {
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                callback.onMapScreenShot(bitmap);
            }
        });
    }

    @Override
    public void setOnCameraMoveListener(final CameraMoveListener listener) {
        // Replaces any listeners set earlier; only one CameraMoveListener is active at a time.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only gestures are reported, e.g. a user drag triggers started and idle, while
                // animateCamera triggers neither.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    listener.onCameraMoveStarted();
                    cameraMoving = true;
                } else {
                    cameraMoving = false;
                }
            }
        });

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Suppresses idle for moves not started by a gesture.
                if (cameraMoving) {
                    listener.onCameraIdle();
                }
            }
        });
    }
}

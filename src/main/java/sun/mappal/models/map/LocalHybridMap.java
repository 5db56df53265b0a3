/*
 * Keeps the added markers and circles in two lists and a camera made of centre and zoom. addMarker
 * and addCircle append to the lists, moveCamera sets the camera, and each change calls invalidate
 * so that onDraw projects everything to screen pixels. Until moveCamera has run, center is null,
 * so onDraw paints only the background and onTouchEvent ignores touches. A drag changes center
 * directly and reports its start and end to the camera listener; moveCamera and centring on a
 * tapped marker do not notify it. List order is draw order, and markerAt and setToTop rely on it.
 */
package sun.mappal.models.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.b.CameraUpdateHolder;
import sun.mappal.models.b.CameraUpdateWrapper;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.icon.HybridIcon;
import sun.mappal.models.icon.MarkerIcon;
import sun.mappal.models.mapmodel.DefaultMapModel;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MapModel;
import sun.mappal.models.route.RouteModel;

/**
 * The map HybridMapView shows where Google Play services are missing: markers and circles drawn
 * in Web Mercator around the camera centre on a plain background (no tiles). Dragging pans the
 * camera; a tap on a marker reports a marker click. Camera moves are immediate.
 */
public class LocalHybridMap extends View implements HybridMap {
    /**
     * Equatorial radius of the WGS84 ellipsoid that Web Mercator uses; together with worldSize it
     * turns circle radii in metres into pixels.
     */
    private static final double EARTH_RADIUS_M = 6378137.0;
    private static final int BACKGROUND = Color.rgb(0xEA, 0xE6, 0xDF);

    private final List<LocalMarker> markers = new ArrayList<>();
    private final List<LocalCircle> circles = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels the finger must travel from the down point before the gesture counts as a
     * drag; a shorter gesture ends as a tap.
     */
    private final int touchSlop;

    /**
     * Null until the first moveCamera.
     */
    private HybridLatLng center;
    /**
     * Zoom used until the first moveCamera; at this value worldSize is 4 × 256 dp.
     */
    private float zoom = 2f;
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerClickListener;

    /**
     * downX and downY hold where the gesture began, for the slop test; lastX and lastY hold the
     * previous event, so each move pans by only the change since then.
     */
    private float lastX, lastY, downX, downY;
    private boolean dragging;

    public LocalHybridMap(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public HybridMarker addMarker(MapModel model) {
        // Only a DefaultMapModel is accepted, because its getters are read directly; any other
        // MapModel gives null and adds nothing.
        if (!(model instanceof DefaultMapModel)) {
            return null;
        }
        DefaultMapModel options = (DefaultMapModel) model;
        // The model's draggable setting is not read here, so markers on this map are never
        // dragged.
        LocalMarker marker = new LocalMarker(options.getPosition(), options.getAnchorU(), options.getAnchorV());
        marker.setIcon(options.getIcon());
        markers.add(marker);
        invalidate();
        return marker;
    }

    @Override
    public HybridCircle addCircle(RouteModel model) {
        // The settings come from the model's Google CircleOptions, and any other build result
        // gives null. A null centre is kept, and such a circle is skipped when drawing until
        // setCenter gives it one.
        if (!(model.build() instanceof CircleOptions)) {
            return null;
        }
        CircleOptions options = (CircleOptions) model.build();
        LatLng c = options.getCenter();
        LocalCircle circle = new LocalCircle(c == null ? null : new HybridLatLng(c.latitude, c.longitude),
                options.getRadius(), options.getFillColor(), options.getStrokeColor(), options.getStrokeWidth());
        circles.add(circle);
        invalidate();
        return circle;
    }

    @Override
    public HybridLatLng getCenter() {
        return center;
    }

    @Override
    public void moveCamera(CameraUpdateHolder position) {
        // Any other CameraUpdateHolder is ignored, leaving the camera unchanged.
        if (position instanceof CameraUpdateWrapper) {
            CameraUpdateWrapper update = (CameraUpdateWrapper) position;
            center = update.getPosition();
            zoom = update.getZoom();
            invalidate();
        }
    }

    @Override
    public void stopAnimation() {
        // Moves are not animated, so there is nothing to stop.
    }

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public HybridUiSettings getUiSettings() {
        // The holder has no UiSettings, so every setter on it does nothing; a new holder is made
        // on each call.
        return new HybridUiSettings(null);
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    @Override
    public void clear() {
        markers.clear();
        circles.clear();
        invalidate();
    }

    @Override
    public void snapshot(SnapshotCallback snapshotCallback) {
        // Before layout the view is 0×0 and Bitmap.createBitmap rejects a zero size, so each side
        // is at least 1 pixel. draw runs onDraw onto the bitmap synchronously, so the callback
        // fires before snapshot returns.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        snapshotCallback.onMapScreenShot(bitmap);
    }

    @Override
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // Web Mercator world size in pixels at the current zoom.
    private double worldSize() {
        // The 256 dp world doubles with each zoom level: at density 2 and zoom 3 it is 256 × 2 × 8
        // = 4096 pixels. Fractional zooms scale smoothly between levels.
        return 256.0 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private double worldX(double lng) {
        // Longitudes from −180 to 180 map linearly onto 0..worldSize; for example, 0° in a
        // 1024-pixel world gives 512.
        return (lng + 180.0) / 360.0 * worldSize();
    }

    private double worldY(double lat) {
        // Latitude is clamped to ±85.0511°, where the Mercator world is square; at ±90 the log
        // term would be infinite. The equator gives 0.5 × worldSize, and y shrinks towards the
        // north.
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float screenX(HybridLatLng p) {
        // The camera centre lands at the middle of the view, and every other point is offset by
        // its world-pixel distance from the centre. center must not be null, which onDraw and
        // onTouchEvent check before calling this.
        return (float) (worldX(p.longitude) - worldX(center.longitude) + getWidth() / 2.0);
    }

    private float screenY(HybridLatLng p) {
        return (float) (worldY(p.latitude) - worldY(center.latitude) + getHeight() / 2.0);
    }

    /**
     * Inverts worldX and worldY, with lat = atan(sinh(π(1 − 2y/size))): x = size/2 gives 0°
     * longitude and y = size/2 gives 0° latitude.
     */
    private HybridLatLng fromWorld(double x, double y) {
        double size = worldSize();
        double lng = x / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new HybridLatLng(lat, lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        if (center == null) {
            return;
        }
        // Circles are drawn before markers, so markers sit on top of them.
        for (LocalCircle circle : circles) {
            if (circle.center == null) {
                continue;
            }
            // Mercator stretches distances by 1/cos(latitude), so metres per pixel shrink away
            // from the equator. At density 1 and zoom 2 the equator gives 2π × 6378137 / 1024 ≈
            // 39136 m per pixel, so a 100 km radius is about 2.6 pixels; at 60° the same circle is
            // about 5.1 pixels.
            double metresPerPixel = Math.cos(Math.toRadians(circle.center.latitude)) * 2 * Math.PI * EARTH_RADIUS_M / worldSize();
            float r = (float) (circle.radius / metresPerPixel);
            float x = screenX(circle.center);
            float y = screenY(circle.center);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.fillColor);
            canvas.drawCircle(x, y, r, paint);
            if (circle.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.strokeWidth);
                paint.setColor(circle.strokeColor);
                canvas.drawCircle(x, y, r, paint);
            }
        }
        // Reset, because the circle loop can leave the paint in stroke style.
        paint.setStyle(Paint.Style.FILL);
        for (LocalMarker marker : markers) {
            if (!marker.visible || marker.position == null) {
                continue;
            }
            float x = screenX(marker.position);
            float y = screenY(marker.position);
            if (marker.bitmap != null) {
                // The anchor chooses which point of the bitmap sits on the position. With the
                // default 0.5, 1, a 40×60 icon starts 20 px left of and 60 px above the point, so
                // its bottom centre touches it.
                canvas.drawBitmap(marker.bitmap, x - marker.anchorU * marker.bitmap.getWidth(),
                        y - marker.anchorV * marker.bitmap.getHeight(), null);
            } else {
                // Markers without a bitmap are shown as a red dot of 8 dp radius. markerAt skips
                // them, so these dots can't be tapped.
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (center == null) {
            // Returning false leaves the gesture to the parent until the camera has a centre.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                // events of this gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point, not from the last event, so slow movement
                // still starts a drag once the total travel passes touchSlop; onCameraMoveStart
                // fires once per drag.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (cameraListener != null) {
                        cameraListener.onCameraMoveStart();
                    }
                }
                // Before the slop is passed, moves only update lastX and lastY, so the first pan
                // step covers just the latest change and the map doesn't jump by the slop
                // distance.
                if (dragging) {
                    // The map follows the finger, so the centre moves the opposite way.
                    center = fromWorld(worldX(center.longitude) - (event.getX() - lastX),
                            worldY(center.latitude) - (event.getY() - lastY));
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture is either a drag or a tap, and onCameraMoveEnd is reported only for
                // drags.
                if (dragging) {
                    dragging = false;
                    if (cameraListener != null) {
                        cameraListener.onCameraMoveEnd();
                    }
                } else {
                    performClick();
                    // The hit test uses the point where the finger lifted.
                    LocalMarker hit = markerAt(event.getX(), event.getY());
                    // Unless the listener consumes the click, the camera centres on the marker.
                    if (hit != null && (markerClickListener == null || !markerClickListener.onMarkerClick(hit))) {
                        // Centring on the marker happens at once and does not call the camera
                        // listener.
                        center = hit.position;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A drag that the parent cancels still reports its end to the listener.
                if (dragging && cameraListener != null) {
                    cameraListener.onCameraMoveEnd();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // The topmost visible marker whose icon covers the point.
    private LocalMarker markerAt(float x, float y) {
        // Walks from the end of the list, checking the last-drawn marker first, so where icons
        // overlap the one on top wins.
        for (int i = markers.size() - 1; i >= 0; i--) {
            LocalMarker m = markers.get(i);
            if (!m.visible || m.position == null || m.bitmap == null) {
                continue;
            }
            float left = screenX(m.position) - m.anchorU * m.bitmap.getWidth();
            float top = screenY(m.position) - m.anchorV * m.bitmap.getHeight();
            // Points on the icon's edges count as inside.
            if (x >= left && x <= left + m.bitmap.getWidth() && y >= top && y <= top + m.bitmap.getHeight()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Handle returned by addMarker. Each setter calls invalidate on the enclosing view, so the
     * change shows on the next frame; the anchors are fixed when the marker is created.
     */
    private class LocalMarker implements HybridMarker {
        private HybridLatLng position;
        private final float anchorU;
        private final float anchorV;
        private Bitmap bitmap;
        /**
         * Caller data kept for getObject; the map itself never reads it.
         */
        private Object data;
        private boolean visible = true;

        LocalMarker(HybridLatLng position, float anchorU, float anchorV) {
            this.position = position;
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }

        @Override
        public void setPosition(HybridLatLng latLng) {
            position = latLng;
            invalidate();
        }

        @Override
        public void show() {
            visible = true;
            invalidate();
        }

        @Override
        public HybridLatLng getPosition() {
            return position;
        }

        @Override
        public void setIcon(MarkerIcon icon) {
            // The bitmap is taken straight from a HybridIcon, so no BitmapDescriptor is created.
            // Any other icon, or null, leaves the marker as a red dot.
            bitmap = icon instanceof HybridIcon ? ((HybridIcon) icon).getBitmap() : null;
            invalidate();
        }

        @Override
        public Object getObject() {
            return data;
        }

        @Override
        public void setObject(Object data) {
            this.data = data;
        }

        @Override
        public void setToTop() {
            // Drawn last, so above the others.
            markers.remove(this);
            // Moving the marker to the end also makes markerAt check it first.
            markers.add(this);
            invalidate();
        }
    }

    /**
     * Handle returned by addCircle. Colours and stroke width are fixed when it is created, while
     * the centre and the radius in metres can change, and each change triggers a redraw.
     */
    private class LocalCircle implements HybridCircle {
        private HybridLatLng center;
        private double radius;
        private final int fillColor;
        private final int strokeColor;
        private final float strokeWidth;

        LocalCircle(HybridLatLng center, double radius, int fillColor, int strokeColor, float strokeWidth) {
            this.center = center;
            this.radius = radius;
            this.fillColor = fillColor;
            this.strokeColor = strokeColor;
            this.strokeWidth = strokeWidth;
        }

        @Override
        public void setCenter(HybridLatLng latLng) {
            center = latLng;
            invalidate();
        }

        @Override
        public void setRadius(int radius) {
            // The int radius replaces the double taken from CircleOptions, so any fraction of a
            // metre is lost.
            this.radius = radius;
            invalidate();
        }
    }
}

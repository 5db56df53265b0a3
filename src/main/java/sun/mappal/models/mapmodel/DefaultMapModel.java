/*
 * Each setter stores one marker setting and returns this, so calls can be chained; nothing is
 * checked until the settings are used. draggable reaches only the MarkerOptions, because
 * LocalHybridMap reads just the position, anchor and icon.
 */
package sun.mappal.models.mapmodel;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.icon.MarkerIcon;
import sun.mappal.models.options.MapModel;

/**
 * Keeps the marker settings; build() turns them into Google MarkerOptions. LocalHybridMap reads
 * the settings directly.
 */
public class DefaultMapModel implements MapModel {
    private boolean draggable;
    private HybridLatLng position;
    /**
     * The default anchor is the icon's bottom centre (u = 0.5 across, v = 1 down), so the tip of a
     * pin sits on the position.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private MarkerIcon icon;

    @Override
    public MapModel draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    @Override
    public MapModel position(HybridLatLng position) {
        this.position = position;
        return this;
    }

    @Override
    public MapModel anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    @Override
    public MapModel icon(MarkerIcon icon) {
        this.icon = icon;
        return this;
    }

    /**
     * A new MarkerOptions on each call; position must be set. The icon must wrap a
     * BitmapDescriptor.
     */
    @Override
    public Object build() {
        MarkerOptions options = new MarkerOptions()
                .draggable(draggable)
                .position(new LatLng(position.latitude, position.longitude))
                .anchor(anchorU, anchorV);
        // Without an icon, the Google map shows its default marker.
        if (icon != null) {
            options.icon((BitmapDescriptor) icon.get());
        }
        return options;
    }

    /**
     * The position is null if it was never set; LocalHybridMap accepts that and skips the marker
     * when drawing, while build would fail.
     */
    public HybridLatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public MarkerIcon getIcon() {
        return icon;
    }
}

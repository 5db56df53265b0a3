package sun.mappal.models.map;

import com.google.android.gms.maps.UiSettings;

/**
 * The map's on-screen controls; setters chain. Without a Google map (settings null) the map shows
 * no controls, so the setters change nothing.
 */
public class HybridUiSettings {
    private final UiSettings settings;

    public HybridUiSettings(UiSettings settings) {
        this.settings = settings;
    }

    public HybridUiSettings setZoomControlsEnabled(boolean enabled) {
        if (settings != null) settings.setZoomControlsEnabled(enabled);
        return this;
    }

    public HybridUiSettings setCompassEnabled(boolean enabled) {
        if (settings != null) settings.setCompassEnabled(enabled);
        return this;
    }

    public HybridUiSettings setMyLocationButtonEnabled(boolean enabled) {
        if (settings != null) settings.setMyLocationButtonEnabled(enabled);
        return this;
    }
}

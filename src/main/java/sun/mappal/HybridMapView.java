/*
 * Builds its child map view once, when the host calls onCreate, using the mode held in MapSdk. It
 * hands the result to whatever readyCallback is set at the moment the map becomes ready. Both
 * paths deliver asynchronously, through a posted Runnable or getMapAsync, so the callback may be
 * registered after onCreate, but it must be set before that moment or the map is never reported.
 * The Google path needs the constructing Context to be a FragmentActivity. onResume, onPause and
 * onDestroy are empty hooks.
 */
package sun.mappal;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.mappal.R;

import sun.mappal.models.map.HybridGoogleMap;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.map.LocalHybridMap;
import sun.mappal.navigation.MapUtils;

/**
 * Hosts the map for the current MapSdk mode. In mode 1 nothing is added; in any other mode a
 * Google SupportMapFragment fills the view, or a LocalHybridMap where Google Play services are
 * missing.
 */
public class HybridMapView extends FrameLayout {

    private SupportMapFragment   mapFragment;
    private OnHybridMapReadyCallback readyCallback;
    /**
     * Kept from the constructor; the Google path casts it to FragmentActivity.
     */
    private Context context;

    public HybridMapView(Context context) {
        super(context);
        this.setContext(context);
    }

    public HybridMapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setContext(context);
    }

    public HybridMapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        setupMap(savedInstanceState, MapSdk.getMode());
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Each call adds a new child view, and nothing here removes earlier ones.
     */
    public void setupMap(Bundle savedInstanceState, final int mapType) {

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Every mode except 1 (AMap) shows the Google map fragment
        if (mapType != 1 && !isGooglePlayAvailable()) {
            // Reached when Play services are unavailable or their status can't be read: the local
            // map is used instead.
            final LocalHybridMap localMap = new LocalHybridMap(context);
            this.addView(localMap, params);
            // Posted, so the callback may still be set after onCreate, as with the Google map.
            post(new Runnable() {
                @Override
                public void run() {
                    if (readyCallback != null) {
                        readyCallback.onMapReady(localMap);
                    }
                }
            });
        } else if (mapType != 1) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // The container needs this id so the fragment transaction can find it when it is
            // committed.
            relativeLayout.setId(R.id.map_fragment);
            this.addView(relativeLayout, params);
            //初始化Google地图
            mapFragment = SupportMapFragment.newInstance();
            // Throws ClassCastException unless the view was created with a FragmentActivity
            // context.
            FragmentManager     fm = ((FragmentActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.map_fragment, mapFragment);
            // The commit is asynchronous, and getMapAsync may be called before it runs; the
            // callback fires once the map is ready.
            ft.commit();

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    MapsInitializer.initialize(getContext().getApplicationContext());
                    // The GoogleMap is wrapped only when a callback exists; a map that becomes
                    // ready with no callback set is never reported.
                    if (readyCallback != null) {
                        HybridGoogleMap hybridGoogleMap = new HybridGoogleMap(googleMap);
                        readyCallback.onMapReady(hybridGoogleMap);
                    }
                }
            });
        }
    }

    private boolean isGooglePlayAvailable() {
        try {
            return MapUtils.isGooglePlayAvailable(context);
        } catch (IllegalStateException e) {
            // Thrown when the manifest lacks the Play services version meta-data.
            return false;
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces any earlier callback; only one listener is held.
     */
    public void setOnHybridMapReadyCallback(OnHybridMapReadyCallback callback) {
        this.readyCallback = callback;
    }

    public interface OnHybridMapReadyCallback {
        void onMapReady(HybridMap map);
    }
}

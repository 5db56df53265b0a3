/*
 * Delivers device fixes from the network provider to a caller's callback, shifting each coordinate
 * through CoordinateConverter and wrapping it with the fix's accuracy. One shared listener serves
 * both one-shot and continuous requests, and the isOneShot and callback fields set by the latest
 * request decide what it does with each fix. The helper takes its Context from MapSdk.appContext,
 * so MapSdk.init must run before construction. It does nothing while the map mode is 1.
 */
package sun.mappal.navigation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import sun.mappal.MapSdk;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.HybridLocation;

@SuppressLint("MissingPermission")
public class LocationHelper {

    private Context   context;
    private LocationCallback callback;
    private boolean            isOneShot;
    private LocationManager    locationManager;

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            if (location != null) {
                HybridLatLng    coordinate   = CoordinateConverter.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
                HybridLocation convertRes = new HybridLocation(coordinate.latitude, coordinate.longitude,
                                                              location.getAccuracy());
                callback.callBack(convertRes);

                // Read at delivery time, so a later requestContinuously on the same helper keeps a
                // one-shot listener alive.
                if (isOneShot) {
                    locationManager.removeUpdates(locationListener);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public LocationHelper() {
        // Captured once; a later init does not update this helper.
        this.context = MapSdk.appContext;
    }

    /***
     * 单次定位，拿到位置后停止监听
     * @param callback 定位成功的回调函数
     */
    public void requestOnce(LocationCallback callback) {
        isOneShot = true;
        startLocation(callback);
    }

    /**
     * 定位并持续监听位置变化
     *
     * @param callback 定位成功的回调函数
     */
    public void requestContinuously(LocationCallback callback) {
        isOneShot = false;
        startLocation(callback);
    }

    public void stop() {
        if (MapSdk.getMode() == 1) {
        } else {
            // Null until a request has reached requestNetworkUpdates, so calling stop before that
            // does nothing.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    private void startLocation(LocationCallback callback) {
        // A null callback starts nothing and keeps any earlier callback.
        if (callback == null) {
            return;
        }

        this.callback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the fine-location permission on API 23 and above, the request is skipped
            // silently and the callback never fires.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                requestNetworkUpdates();
            }
        } else {
            requestNetworkUpdates();
        }
    }

    private void requestNetworkUpdates() {
        if (MapSdk.getMode() == 1) {
        } else {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the network provider is used, and only when it is enabled; the zero time and
            // distance limits ask for every update.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
        }
    }

    public interface LocationCallback {
        void callBack(HybridLocation location);
    }
}

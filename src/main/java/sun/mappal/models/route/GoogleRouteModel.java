/*
 * Builds the options of a circle on the Google map: each chained setter writes into one
 * CircleOptions and returns this, and build() hands out that options object typed as Object.
 */
package sun.mappal.models.route;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;

public class GoogleRouteModel implements RouteModel {

    private CircleOptions options;

    @Override
    public Object build() {
        return getOptions();
    }

    public GoogleRouteModel(){
        // The options object is created once per builder, so reusing a builder for a second circle
        // keeps the first one's settings.
        options = new CircleOptions();
    }

    @Override
    public RouteModel center(HybridLatLng centerValue) {
        // centerValue must not be null.
        options.center(new LatLng(centerValue.latitude,centerValue.longitude));
        return this;
    }

    @Override
    public RouteModel radius(float radius) {
        // The float radius is widened to the double that CircleOptions takes.
        options.radius(radius);
        return this;
    }

    @Override
    public RouteModel fillColor(int color) {
        options.fillColor(color);
        return this;
    }

    @Override
    public RouteModel strokeColor(int color) {
        options.strokeColor(color);
        return this;
    }

    @Override
    public RouteModel strokeWidth(float width) {
        options.strokeWidth(width);
        return this;
    }

    public CircleOptions getOptions() {
        return options;
    }
}

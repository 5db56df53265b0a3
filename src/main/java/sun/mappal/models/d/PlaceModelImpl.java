package sun.mappal.models.d;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;

/**
 * Builder over one CircleOptions; every setter returns this so calls can be chained.
 */
public class PlaceModelImpl implements PlaceModel {

    private CircleOptions options;

    @Override
    public Object build() {
        // Returns the live CircleOptions, so setters called afterwards still change it.
        return getOptions();
    }

    public PlaceModelImpl(){
        options = new CircleOptions();
    }

    @Override
    public PlaceModel setCenter(HybridLatLng centerValue) {
        // options is set only in the constructor, so this guard never skips; centerValue must not
        // be null.
        if(options!=null) options.center(new LatLng(centerValue.latitude,centerValue.longitude));
        return this;
    }

    @Override
    public PlaceModel setRadius(float radius) {
        if(options!=null) options.radius(radius);
        return this;
    }

    @Override
    public PlaceModel setFillColor(int color) {
        if(options!=null) options.fillColor(color);
        return this;
    }

    @Override
    public PlaceModel setStrokeColor(int color) {
        if(options!=null) options.strokeColor(color);
        return this;
    }

    @Override
    public PlaceModel setOutlineColor(int color) {
        // Sets the same stroke colour as setStrokeColor; whichever runs last wins.
        if(options!=null) options.strokeColor(color);
        return this;
    }

    public CircleOptions getOptions() {
        return options;
    }
}

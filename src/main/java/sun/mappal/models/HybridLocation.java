/*
 * Holds a point in degrees plus either a fix accuracy or a POI name and address. Every field but
 * accuracy has a setter; accuracy is set only by the three-argument constructor or from a parcel.
 * equals and hashCode both leave accuracy out, so two fixes at one spot with different accuracies
 * are equal and hash alike. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package sun.mappal.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A located point: a device fix (with accuracy) or a place (with POI name and address). Travels in
 * intents as a Parcelable.
 */
public class HybridLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private float accuracy;
    private String poiName;
    private String address;

    /**
     * Leaves the coordinates and accuracy at 0 and both strings null; fill them in with the
     * setters.
     */
    public HybridLocation() {
    }

    public HybridLocation(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so changing one order without the other mixes up the values.
     */
    protected HybridLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readFloat();
        poiName = in.readString();
        address = in.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Builds a new HybridLatLng on each call from the current coordinates, so later setter calls
     * don't change a point already returned.
     */
    public HybridLatLng getHybridLatLng() {
        return new HybridLatLng(latitude, longitude);
    }

    /**
     * Same place: same coordinates, POI name and address (accuracy is not compared).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HybridLocation)) {
            return false;
        }
        HybridLocation other = (HybridLocation) o;
        // Double.compare counts NaN equal to NaN and 0.0 different from -0.0, which matches
        // Double.hashCode below; TextUtils.equals counts two nulls as equal.
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && TextUtils.equals(poiName, other.poiName)
                && TextUtils.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(latitude).hashCode();
        result = 31 * result + Double.valueOf(longitude).hashCode();
        result = 31 * result + (poiName != null ? poiName.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
        // writeString accepts null and readString gives it back as null, so a place without a name
        // or address survives the round trip.
        dest.writeString(poiName);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild objects from a parcel.
     */
    public static final Creator<HybridLocation> CREATOR = new Creator<HybridLocation>() {
        @Override
        public HybridLocation createFromParcel(Parcel in) {
            return new HybridLocation(in);
        }

        @Override
        public HybridLocation[] newArray(int size) {
            return new HybridLocation[size];
        }
    };
}

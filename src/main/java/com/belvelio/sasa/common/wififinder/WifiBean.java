package com.belvelio.sasa.common.wififinder;

/**
 * A Wi-Fi hotspot from the hotspot list (wifilist.txt, result.locations), with the distance in
 * whole metres from the user once it has been measured.
 */
public class WifiBean {
    private int id;
    private String title;
    private String address;
    private double latitude;
    private double longitude;
    private int distance;
    private String ssids;
    private String owner;
    private String suburb;
    private String type;
    private String website;
    private String telephone;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getSsids() {
        return ssids;
    }

    public String getOwner() {
        return owner;
    }

    public String getSuburb() {
        return suburb;
    }

    public String getType() {
        return type;
    }

    public String getWebsite() {
        return website;
    }

    public String getTelephone() {
        return telephone;
    }
}

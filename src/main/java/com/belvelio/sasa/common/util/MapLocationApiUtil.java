/*
 * Turns a coordinate into an address, and finds nearby points of interest, through the app's own
 * HTTP backend. geocode and nearbySearch send a request only in MapSdk mode 4. The request methods
 * post the coordinate and the system language to /maps/geocode or /maps/nearbysearch. The handlers
 * convert the response list into HybridLocation objects for the callback. On an error response or
 * a null callback, the callback is never called; for geocode, an empty list also skips it.
 */
package com.belvelio.sasa.common.util;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sun.mappal.MapSdk;
import sun.mappal.api.MapApi;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.HybridLocation;
import sun.mappal.navigation.MapUtils;

/**
 * 获取位置
 */
public class MapLocationApiUtil {

  public static final void geocode(HybridLatLng latLng, MapApi.GeocodeCallback callback) {
    // Only mode 4 passes this check; in any other mode the method returns and the callback is
    // never invoked.
    if (MapSdk.getMode() != 1 && MapSdk.getMode() == 4) {
      requestGeocode(latLng, callback);
    }
  }

  public static final void nearbySearch(HybridLatLng latLng, int radius, MapApi.PoiCallback callback) {
    if (MapSdk.getMode() != 1 && MapSdk.getMode() == 4) {
      requestNearbySearch(latLng, radius, callback);
    }
  }

  /**
   * http获取位置
   */
  public static void requestGeocode(HybridLatLng latLng, MapApi.GeocodeCallback callback) {
    // latLng is also handed to the handler, because the result pairs the returned address with the
    // requested coordinate.
    HttpClient.getInstance().send(
        HttpRequest.create("/maps/geocode").params()
            .param("geoCodeType", 1)
            .param("lat", latLng.latitude)
            .param("lng", latLng.longitude)
            .param("language", (Object) MapUtils.getSystemLanguage()),
        resp -> handleGeocodeResult(callback, latLng, resp)
    );
  }

  private static void handleGeocodeResult(MapApi.GeocodeCallback callback, HybridLatLng latLng, BaseResp resp) {
    if (resp.isOk() && callback != null) {
      List<LocAddress> result = (List<LocAddress>) resp.getList(new TypeToken<List<LocAddress>>() {
      }.getType());
      // Only the first address in the list is used, and its coordinate comes from the request, not
      // the response.
      if (result != null && result.size() > 0) {
        LocAddress address = result.get(0);
        HybridLocation location = new HybridLocation();
        location.setLongitude(latLng.longitude);
        location.setLatitude(latLng.latitude);
        location.setAddress(address.formattedAddress);
        callback.geocodeBack(location);
      }
    }
  }

  /**
   * Http获取周围POI
   */
  public static void requestNearbySearch(HybridLatLng hybridLatLng, int radius, MapApi.PoiCallback callback) {
    HttpClient.getInstance().send(
        HttpRequest.create("/maps/nearbysearch").params()
            .param("radius", radius)
            .param("lat", hybridLatLng.latitude)
            .param("lng", hybridLatLng.longitude)
            .param("language", (Object) MapUtils.getSystemLanguage()),
        resp -> handleNearbyResult(callback, resp)
    );
  }

  private static void handleNearbyResult(MapApi.PoiCallback callback, BaseResp resp) {
    if (resp.isOk() && callback != null) {
      List<NearbyPoiModel> result = (List<NearbyPoiModel>) resp.getList(new TypeToken<List<NearbyPoiModel>>() {
      }.getType());
      // An empty list still reaches poiBack as an empty result, while a null list skips the
      // callback.
      if (result != null) {
        List<HybridLocation> list = new ArrayList<>();
        for (NearbyPoiModel r : result) {
          HybridLocation location = new HybridLocation();
          location.setPoiName(r.getName());
          location.setAddress(r.getVicinity());
          location.setLatitude(r.lat);
          location.setLongitude(r.lng);
          list.add(location);
        }
        callback.poiBack(list);
      }
    }
  }

  /**
   * One geocode result parsed from the response; handleGeocodeResult reads only formattedAddress.
   */
  class LocAddress implements Serializable {

    String formattedAddress;

    public String getFormattedAddress() {
      return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
      this.formattedAddress = formattedAddress;
    }
  }

  /**
   * One nearby place parsed from the response; handleNearbyResult copies name, vicinity, lat and
   * lng into a HybridLocation.
   */
  class NearbyPoiModel implements Serializable {

    double lat;
    double lng;
    String name;
    String vicinity;

    public double getLat() {
      return lat;
    }

    public void setLat(double lat) {
      this.lat = lat;
    }

    public double getLng() {
      return lng;
    }

    public void setLng(double lng) {
      this.lng = lng;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getVicinity() {
      return vicinity;
    }

    public void setVicinity(String vicinity) {
      this.vicinity = vicinity;
    }
  }
}

/*
 * Shows a map in one of two modes chosen by the "fromType" extra. In mode 0 the user pans the map,
 * and each finished camera move resolves the center into a list of places: a reverse-geocoded
 * address first, then a nearby search. Send snapshots the map to an image file and posts the
 * chosen place with the image path on LiveBus before finishing. In mode 1 the message's
 * coordinates are pinned and its name and address shown, with a menu to forward the message or
 * navigate to it. Location fixes move the own-position marker and accuracy circle, and map is null
 * until onMapReady runs.
 */
package com.belvelio.sasa.chat.business.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.app.AppServices;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.CacheDirUtil;
import com.belvelio.sasa.common.util.DensityUtil;
import com.belvelio.sasa.common.util.ImageSaveUtil;
import com.belvelio.sasa.common.view.DynamicHeightListView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sun.mappal.HybridMapView;
import sun.mappal.HybridMaps;
import sun.mappal.location.HybridLocationClient;
import sun.mappal.location.MapNavigator;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.HybridLocation;
import sun.mappal.models.bitmap.HybridBitmapDescriptor;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.HybridMarkerOptions;
import sun.mappal.search.HybridSearch;

public class LocationActivity extends BaseActivity {
    private HybridMapView mapView;
    private HybridMap map;

    private LinearLayout locationLayout;
    private LinearLayout otherLayout;
    private LinearLayout centerLayout;
    private LinearLayout addressLayout;
    private DynamicHeightListView listView;
    private LocationAdapter adapter;

    private HybridLocationClient locationProvider;

    /**
     * Set only from location fixes in onLocationUpdate, so it stays null until the first fix
     * arrives.
     */
    private HybridLatLng currentLatLng;
    /**
     * In mode 1 these are the message's coordinates; in mode 0 it is set to the map center when
     * sending.
     */
    private HybridLatLng targetLatLng;

    /**
     * Created on first use by createMarker and then only moved, so each map holds at most one
     * marker of each kind.
     */
    private HybridMarker myMarker;
    private HybridMarker targetMarker;

    /**
     * Index into pois of the checked row; setCurrentPlace resets it to 0 whenever a new place is
     * resolved.
     */
    private int selectedIndex;
    /**
     * 0 picks and sends a location, 1 views a message's location; initViews treats a missing extra
     * as 1.
     */
    private int fromType;
    private MyMessage message;
    private HybridCircle accuracyCircle;
    /**
     * The resolved place shown as row 0 of pois; setCurrentPlace compares against it to skip a
     * repeated lookup for an equal location.
     */
    private HybridLocation myLocation;

    /**
     * Keyed by "true" or "false" from String.valueOf of the marker kind; soft references let the
     * descriptors be reclaimed, and getMarkerIcon rebuilds them when that happens.
     */
    private HashMap<String, SoftReference<HybridBitmapDescriptor>> markerIconCache = new HashMap<>();

    /**
     * Makes the first fix center the camera; mode 1 clears it so the camera stays on the message's
     * location.
     */
    private boolean autoCenterPending = true;
    /**
     * Makes the first fix in mode 0 fill the place list.
     */
    private boolean firstFixPending = true;
    /**
     * Set when a row is tapped, so the camera move to that place keeps the chosen row.
     */
    private boolean skipNextCameraReload = false;

    private HybridMapView.OnHybridMapReadyCallback mapReadyCallback = this::onMapReady;

    /**
     * Backing list of the adapter: myLocation first, then the nearby search results.
     */
    private List<HybridLocation> pois = new ArrayList<>();

    // fromType 0: pick and send a location
    public static void start(Context context) {
        context.startActivity(new Intent(context, LocationActivity.class)
                .putExtra("fromType", 0));
    }

    // fromType 1: view the location of a message
    public static void startForMessage(Activity activity, MyMessage message) {
        activity.startActivity(new Intent(activity, LocationActivity.class)
                .putExtra("fromType", 1)
                .putExtra("message", message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_location);
        initViews();
        initMap(savedInstanceState);
    }

    private void initViews() {
        fromType = getIntent().getIntExtra("fromType", 1);

        setTitleText(getString(R.string.common_ctrl_location));
        titleBar.showBackButton();

        mapView = (HybridMapView) findViewById(R.id.mapview);
        locationLayout = (LinearLayout) findViewById(R.id.ll_loc);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other);
        centerLayout = (LinearLayout) findViewById(R.id.ll_center);

        listView = (DynamicHeightListView) findViewById(R.id.listview);
        addressLayout = (LinearLayout) findViewById(R.id.ll_addr);

        locationProvider = new HybridLocationClient();

        if (fromType == 0) {
            titleBar.setLeftIcon(R.drawable.common_close_black).setOnClickListener(v -> onBackClicked(v));
            titleBar.setRightText(getString(R.string.send)).setOnClickListener(v -> onSendClicked(v));

            titleBar.rightTextView.setTextColor(getResources().getColor(R.color.color_main));

            listView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);

            adapter = new LocationAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        } else {
            // Mode 1 keeps the camera on the target rather than jumping to the user's own fix.
            autoCenterPending = false;
            titleBar.rightTextView.setPadding(DensityUtil.dp2px(20.0F), 0, DensityUtil.dp2px(20.0F), 0);
            titleBar.setRightIcon(R.drawable.icon_more_black).setOnClickListener(v -> onMoreClicked(v));

            message = (MyMessage) getIntent().getSerializableExtra("message");
            // Without a message the activity finishes; targetLatLng then stays null, so onMapReady
            // draws no target pin.
            if (message == null) {
                finish();
                return;
            }

            MyMessageJson messageJson = message.getMsgJson();
            targetLatLng = new HybridLatLng(messageJson.getLatitude(), messageJson.getLongitude());

            TextView txtName = (TextView) findViewById(R.id.tv_name);
            TextView txtAddr = (TextView) findViewById(R.id.tv_address);
            boolean isNameEmpty = TextUtils.isEmpty(messageJson.getPoiName());
            boolean isAddressEmpty = TextUtils.isEmpty(messageJson.getAddress());
            // Both texts empty hides the whole panel; otherwise only the empty line is hidden.
            if (isNameEmpty && isAddressEmpty) {
                addressLayout.setVisibility(View.GONE);
            } else {
                addressLayout.setVisibility(View.VISIBLE);
                if (isNameEmpty) {
                    txtName.setVisibility(View.GONE);
                }

                if (isAddressEmpty) {
                    txtAddr.setVisibility(View.GONE);
                }
            }
            txtName.setText(messageJson.getPoiName());
            txtAddr.setText(messageJson.getAddress());

            // The jump-to-target button exists only in mode 1, and the center crosshair and place
            // list are hidden there.
            otherLayout.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        locationLayout.setOnClickListener(v -> onMyLocationClicked(v));
        otherLayout.setOnClickListener(v -> onTargetLocationClicked(v));

    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onSendClicked(View v) {
        // The snapshot is written to storage, so storage permission comes first; on denial nothing
        // happens and the screen stays open.
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        sendLocationImage();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                    }
                });
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // The row tap moves the camera, and without this flag the finished move would call
        // setCurrentPlace(null), reset the selection to row 0 and reload the list.
        skipNextCameraReload = true;
        adapter.notifyDataSetChanged();

        HybridLocation loc = pois.get(position);
        // Keeps the current zoom level and only recenters on the tapped place.
        map.animateCamera(HybridMaps.getCameraUpdateFactory().newLatLngZoom(new HybridLatLng(loc.getLatitude(), loc.getLongitude()), map.getZoomLevel()));
    }

    private void onMoreClicked(View v) {
        showLocationOptions();
    }

    private void onMyLocationClicked(View v) {
        if (map != null) {
            // Zoom 18 is the same level used when first centering on a fix.
            map.animateCamera(HybridMaps.getCameraUpdateFactory().newLatLngZoom(currentLatLng, 18.0F));

            showMarkers(true);

            // In mode 0 the list is rebuilt around the own fix; a fix without an address goes
            // through reverse geocoding.
            if (fromType == 0) {
                HybridLocation loc = new HybridLocation();
                loc.setLatitude(currentLatLng.latitude);
                loc.setLongitude(currentLatLng.longitude);
                setCurrentPlace(loc);
            }
        }
    }

    private void onTargetLocationClicked(View v) {
        map.animateCamera(HybridMaps.getCameraUpdateFactory().newLatLngZoom(targetLatLng, map.getZoomLevel()));
    }

    private void initMap(Bundle bundle) {
        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        mapView.onCreate(bundle);
    }

    private void sendLocationImage() {
        // Gestures are locked so the view cannot move away from the captured center while the
        // snapshot is taken.
        map.getUiSettings()
                .setScrollGesturesEnabled(false)
                .setZoomGesturesEnabled(false);

        // Clearing drops the own-position marker and accuracy circle, so only the target pin at
        // the center is redrawn for the image.
        map.clear();
        targetLatLng = map.getCenter();
        showMarkers(false);

        // The snapshot is started on an io thread and its file path is handled on the main thread
        // by returnResult.
        Observable.create(e -> captureSnapshot(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> returnResult(result));
    }

    private void captureSnapshot(ObservableEmitter e) throws Exception {
        map.snapshot(bitmap -> emitSnapshot(e, bitmap));
    }

    private void emitSnapshot(ObservableEmitter e, Bitmap bitmap) {
        // The file is named after the current time in milliseconds and stored in the image cache
        // directory.
        String file = ImageSaveUtil.saveBitmap(this,
                bitmap,
                "" + System.currentTimeMillis(),
                CacheDirUtil.getImageCacheDir().getAbsolutePath()
        );

        e.onNext(file);
    }

    private void returnResult(Object result) throws Exception {
        Intent intent = new Intent();
        HybridLocation loc = null;
        // Uses the checked row when the list has it; with no places loaded (pois empty) a bare
        // location is built from targetLatLng instead.
        if (selectedIndex < pois.size()) {
            loc = pois.get(selectedIndex);
        } else {
            loc = new HybridLocation();
            loc.setLongitude(targetLatLng.longitude);
            loc.setLatitude(targetLatLng.latitude);
        }

        // The result travels over LiveBus under CHAT_LOCATION_RESULT, as the activity is opened
        // with startActivity and returns no activity result.
        intent.putExtra("location", loc)
                .putExtra("imgLoc", (String) result);
        LiveBus.getInstance().post(LiveBusKey.CHAT_LOCATION_RESULT, intent);

        finish();
    }

    private void onMapReady(HybridMap map) {
        this.map = map;

        this.map.getUiSettings().setZoomControlsEnabled(false);

        // Mode 1 pins the message's location and zooms to level 18 as soon as the map exists.
        if (fromType == 1 && targetLatLng != null) {
            showMarkers(false);
            this.map.animateCamera(HybridMaps.getCameraUpdateFactory().newLatLngZoom(targetLatLng, 18.0F));
        }

        // Locating starts only once fine location permission is held; if it is denied no fixes
        // come in and the own-position controls stay as they are.
        if (!XXPermissions.isHasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            XXPermissions.with(this)
                    .permission("android.permission.ACCESS_FINE_LOCATION")
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            startLocating();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                        }
                    });
        } else {
            startLocating();
        }

        if (fromType == 0) {
            // Only mode 0 reacts to camera moves: each finished move resolves places at the new
            // center, except the one move caused by a row tap.
            this.map.setOnCameraChangeListener(new HybridMap.OnCameraChangeListener() {
                @Override
                public void onCameraChangeFinish() {
                    if (skipNextCameraReload) {
                        skipNextCameraReload = false;
                        return;
                    }
                    setCurrentPlace(null);
                }

                @Override
                public void onCameraChange() {

                }
            });
        }
    }

    private void onLocationUpdate(HybridLocation loc) {
        currentLatLng = new HybridLatLng(loc.getLatitude(), loc.getLongitude());
        showMarkers(true);
        updateAccuracyCircle((int) loc.getAccuracy(), currentLatLng);

        // Only the first fix moves the camera, so later fixes don't pull the view away from where
        // the user panned.
        if (autoCenterPending) {
            autoCenterPending = false;
            map.animateCamera(HybridMaps.getCameraUpdateFactory().newLatLngZoom(currentLatLng, 18.0F));
        }
    }

    private void showMarkers(boolean isCurrentLocation) {
        // The first call for a kind creates its marker at the current coordinates; later calls
        // move the existing one.
        HybridMarker marker = (isCurrentLocation ? myMarker : targetMarker);
        if (marker == null) {
            marker = createMarker(isCurrentLocation);
        } else {
            marker.setPosition(isCurrentLocation ? currentLatLng : targetLatLng);
        }

        marker.show();
    }

    private HybridMarker createMarker(boolean isCurrentLocation) {
        HybridMarkerOptions opt = HybridMaps.newMarkerOptions();
        opt.draggable(false);
        opt.position(isCurrentLocation ? currentLatLng : targetLatLng);
        // The own-position icon is centered on its point, while the target pin is anchored at its
        // bottom middle so its tip sits on the coordinate.
        opt.anchor(0.5f, isCurrentLocation ? 0.5f : 1f);
        opt.icon(getMarkerIcon(isCurrentLocation));

        HybridMarker marker = map.addMarker(opt);
        if (isCurrentLocation) {
            myMarker = marker;
        } else {
            targetMarker = marker;
        }
        return marker;
    }

    private HybridBitmapDescriptor getMarkerIcon(boolean isCurrentLocation) {
        HybridBitmapDescriptor icon = null;
        // A cleared soft reference yields null here, which falls through to decoding the drawable
        // again.
        if (markerIconCache.containsKey(String.valueOf(isCurrentLocation))) {
            icon = markerIconCache.get(String.valueOf(isCurrentLocation)).get();
        }

        if (icon == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    isCurrentLocation ? R.drawable.icon_my_loc : R.drawable.icon_location_top);
            icon = HybridMaps.getBitmapDescriptorFactory().fromBitmap(bitmap);
            markerIconCache.put(String.valueOf(isCurrentLocation), new SoftReference<>(icon));
        }

        return icon;
    }

    private void showLocationOptions() {
        // The second item's label is chosen by the value of HybridMaps.getMapType().
        String[] items = new String[]{
                getString(R.string.chat_txt_send_to_chat),
                HybridMaps.getMapType() == 4 ? getString(R.string.chat_txt_navigate_google) : getString(R.string.chat_txt_navigate_map)
        };

        ConfirmDialog.showItems(this, items, (items1, which) -> onOptionSelected(items1, which));
    }

    private void onOptionSelected(String[] items1, int which) {
        // Item 0 forwards the shown message; item 1 starts navigation from the own fix to the
        // target.
        if (which == 0) {
            AppServices.forwardMessage(new TransferMessageData(message));
        } else if (which == 1) {
            MapNavigator.navigate(this, currentLatLng, targetLatLng);
        }
    }

    private void updateAccuracyCircle(int accuracy, HybridLatLng pos) {
        // The circle is added once and then moved and resized; the radius comes from the fix
        // accuracy cast to int, so 12.7 becomes 12.
        if (accuracyCircle == null) {
            accuracyCircle = map.addCircle(HybridMaps.newCircleOptions()
                    .center(pos)
                    .strokeWidth(0)
                    .strokeColor(getResources().getColor(R.color.transparent))
                    .fillColor(getResources().getColor(R.color.color_blue3))
                    .radius((float) accuracy)
            );
        } else {
            accuracyCircle.setCenter(pos);
            accuracyCircle.setRadius(accuracy);
        }
    }

    private void startLocating() {
        locationProvider.start(new HybridLocationClient.OnLocationListener() {
            @Override
            public void onLocationChanged(HybridLocation loc) {
                // Guarded by firstFixPending so only the first fix fills the list; it is posted to
                // listView's message queue rather than run inside the listener.
                if (firstFixPending && fromType == 0) {
                    firstFixPending = false;

                    listView.post(() -> applyPlace(loc));
                }

                // The own-location button appears once a fix exists.
                if (locationLayout.getVisibility() == View.GONE) {
                    locationLayout.setVisibility(View.VISIBLE);
                }

                onLocationUpdate(loc);
            }

            private void applyPlace(HybridLocation loc) {
                setCurrentPlace(loc);
            }
        });
    }

    private void setCurrentPlace(HybridLocation loc) {
        // Every new lookup moves the checkmark back to row 0, the resolved place.
        selectedIndex = 0;
        // A null loc means a camera move, so the map center is used; otherwise the fix's
        // coordinates.
        final HybridLatLng loc1 = (loc != null) ? new HybridLatLng(loc.getLatitude(), loc.getLongitude()) : map.getCenter();
        if (loc != null) {
            if (loc.equals(myLocation)) {
                adapter.notifyDataSetChanged();
                return;
            }

            // A fix that already carries an address skips reverse geocoding. For example, a first
            // fix without an address goes reverseGeocode, then onPlaceResolved, then
            // searchNearbyPlaces, then onPlacesLoaded.
            if (!TextUtils.isEmpty(loc.getAddress())) {
                myLocation = loc;
                searchNearbyPlaces(loc1);
                return;
            }
        }

        HybridSearch.reverseGeocode(loc1, address -> onPlaceResolved(loc1, address));
    }

    private void onPlaceResolved(HybridLatLng loc1, HybridLocation address) {
        // Whatever the geocoder returns becomes row 0, even if it differs from the coordinates
        // that were passed in.
        myLocation = address;
        if (listView != null) {
            searchNearbyPlaces(loc1);
        }
    }

    private void searchNearbyPlaces(HybridLatLng loc) {
        HybridSearch.searchNearby(loc, locations -> onPlacesLoaded(locations));
    }

    private void onPlacesLoaded(List<HybridLocation> locations) {
        if (listView != null) {
            // The list is replaced as a whole: row 0 is myLocation, then every nearby result in
            // search order.
            pois.clear();
            pois.add(myLocation);
            pois.addAll(locations);
            // The list is refreshed at once, and again after 200 ms when it is also scrolled back
            // to the top.
            listView.post(() -> refreshList());
            listView.postDelayed(() -> scrollToTop(), 200);
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void scrollToTop() {
        adapter.notifyDataSetChanged();
        // The assignment also resets the checked row to 0 while scrolling to it.
        listView.setSelection(selectedIndex = 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's lifecycle calls forwarded to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped before the map view is destroyed, so no later fix reaches a
        // destroyed map.
        locationProvider.stop();

        mapView.onDestroy();
        super.onDestroy();
    }

    private class PoiViewHolder {
        RelativeLayout itemLayout;
        TextView nameView;
        TextView addressView;
        ImageView selectView;
    }

    /**
     * Reads pois and selectedIndex directly from the activity, so callers change those and then
     * call notifyDataSetChanged.
     */
    private class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PoiViewHolder holder = null;
            if (convertView == null) {
                holder = new PoiViewHolder();
                // Inflated once per recycled row and cached in the tag through PoiViewHolder.
                convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.item_location_poi, null);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
                holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
            }

            HybridLocation loc = pois.get(position);
            // Places without a name show only their address line.
            if (!TextUtils.isEmpty(loc.getPoiName())) {
                holder.nameView.setText(loc.getPoiName());
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }

            holder.addressView.setText(loc.getAddress());
            // INVISIBLE rather than GONE keeps the checkmark's space, so rows keep the same layout
            // whether checked or not.
            holder.selectView.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}

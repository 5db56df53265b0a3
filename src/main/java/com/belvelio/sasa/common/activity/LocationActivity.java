/*
 * Shows a map in one of three modes set by the fromType extra: 0 picks a place, 1 shows a chat
 * message's location, 2 shows given coordinates. initViews fits the title bar and panels to the
 * mode, and onMapReady draws the target pin, then checks location services and permission before
 * continuous updates start. In picker mode, each camera stop or first fix geocodes a point, runs a
 * nearby search and fills pois. On send, the row at selectedIndex is posted with a map snapshot
 * over LiveBus. Click handlers, location callbacks and async callbacks share myLatLng,
 * targetLatLng, the markers and pois.
 */
package com.belvelio.sasa.common.activity;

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

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.MapLocationApiUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.DynamicHeightListView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sun.mappal.HybridMapView;
import sun.mappal.MapSdk;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.HybridLocation;
import sun.mappal.models.circle.Circle;
import sun.mappal.models.icon.MarkerIcon;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.Marker;
import sun.mappal.models.options.MapModel;
import sun.mappal.navigation.LocationHelper;
import sun.mappal.navigation.NavigationLauncher;

public class LocationActivity extends BaseActivity {
    /**
     * 启动位置选择界面
     */
    public static void startPicker(Context context) {
        context.startActivity(new Intent(context, LocationActivity.class)
                .putExtra("fromType", 0));
    }

    /**
     * 启动位置选择界面，右上角按钮显示为完成
     */
    public static void startPickerWithDone(Context context) {
        context.startActivity(new Intent(context, LocationActivity.class)
                .putExtra("fromType", 0)
                .putExtra("titleRight", StringUtils2.getString(R.string.post_ctrl_done)));
    }

    /**
     * Alias of startPicker: with no titleRight extra, initViews labels the right button with the
     * send text.
     */
    public static void start(Context context) {
        startPicker(context);
    }

    /** Picker for a post's location; the title bar's right button reads Done. */
    public static void launch(Context context) {
        startPickerWithDone(context);
    }

    /**
     * Alias of startForPoint, so it opens mode 2.
     */
    public static void start(Context context, double latitude, double longitude, String poiName, String address) {
        startForPoint(context, latitude, longitude, poiName, address);
    }

    /**
     * 查看消息中的位置
     */
    public static void startViewer(Activity context, MyMessage message) {
        context.startActivity(new Intent(context, LocationActivity.class)
                .putExtra("fromType", 1)
                .putExtra("message", message));
    }

    /**
     * 查看指定坐标的位置
     */
    public static void startForPoint(Context context, double latitude, double longitude, String poiName, String address) {
        // A point at exactly 0,0 makes initViews close the screen, so that spot cannot be shown
        // this way.
        context.startActivity(new Intent(context, LocationActivity.class)
                .putExtra("fromType", 2)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("poiName", poiName)
                .putExtra("address", address));
    }

    private LinearLayout locateLayout;
    private LinearLayout destinationLayout;
    private LinearLayout centerLayout;
    private DynamicHeightListView poiListView;
    private LinearLayout addressLayout;
    private HybridMapView mapView;

    private HybridMap hybridMap;
    private LocationHelper locationProvider;
    private PoiAdapter poiAdapter;

    /**
     * Read with default 1, so an intent that lacks it opens as the message viewer.
     */
    private int fromType;
    private MyMessage message;
    private double latitude, longitude;
    private String poiName, address;

    /**
     * Latest own fix from the location callback; it stays null until the first fix arrives.
     */
    private HybridLatLng myLatLng;
    /**
     * Point the target pin marks: the given point in viewer modes, and in picker mode the map
     * centre taken at send time.
     */
    private HybridLatLng targetLatLng;
    private Marker myMarker;
    private Marker targetMarker;
    private Circle accuracyCircle;
    /**
     * Marker icons keyed by String.valueOf(isMine), so the only keys are "true" and "false"; soft
     * references let the bitmaps be dropped under memory pressure.
     */
    private HashMap<String, SoftReference<MarkerIcon>> iconCache = new HashMap<>();

    /**
     * Only picker mode leaves this true, so the first fix centres the camera there once; viewer
     * modes stay on their target.
     */
    private boolean needCenter = true;
    /**
     * Place shown as the list's first row; showNearbyPois compares new locations with it to avoid
     * a repeat search.
     */
    private HybridLocation lastLocation;

    private List<HybridLocation> pois = new ArrayList<>();
    /**
     * Makes only the first fix in picker mode load nearby places.
     */
    private boolean firstFix = true;
    /**
     * Index in pois of the checked row; 0 is the header address row.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_location);
        initViews();
        initMap(savedInstanceState);
    }

    private void initViews() {
        fromType = getIntent().getIntExtra("fromType", 1);
        setTitleText(StringUtils2.getString(R.string.common_ctrl_location));
        titleBar.showBackButton();
        mapView = findViewById(R.id.mapview);
        locateLayout = findViewById(R.id.ll_loc);
        destinationLayout = findViewById(R.id.ll_other);
        centerLayout = findViewById(R.id.ll_center);
        poiListView = findViewById(R.id.listview);
        addressLayout = findViewById(R.id.ll_addr);

        locationProvider = new LocationHelper();
        if (fromType == 0) {
            // Picker mode: a close icon on the left, a send or Done button on the right, and the
            // place list instead of the address panel.
            titleBar.setLeftImage(R.drawable.common_close_black).setOnClickListener(v -> onCloseClick(v));
            String titleRight = getIntent().getStringExtra("titleRight");
            if (TextUtils.isEmpty(titleRight)) {
                titleRight = StringUtils2.getString(R.string.common_ctrl_send);
            }
            titleBar.setRightText(titleRight).setOnClickListener(v -> onSendClick(v));
            titleBar.rightTextView.setTextColor(getResources().getColor(R.color.color_main));
            poiListView.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);

            poiAdapter = new PoiAdapter();
            poiListView.setAdapter(poiAdapter);
            poiListView.setOnItemClickListener(this::onPoiItemClick);
        } else if (fromType == 1) {
            // needCenter is cleared in both viewer modes so that location fixes never pull the
            // camera away from the target.
            needCenter = false;
            titleBar.rightTextView.setPadding(ScreenUtil.dpToPx(20.0F), 0, ScreenUtil.dpToPx(20.0F), 0);
            titleBar.setRightImage(R.drawable.icon_more_black).setOnClickListener(v -> onMessageMoreClick(v));

            // With no message there is nothing to show. finish only schedules the close, so
            // onCreate still calls initMap, but the locate and target click listeners set at the
            // end of this method are skipped.
            message = (MyMessage) getIntent().getSerializableExtra("message");
            if (message == null) {
                finish();
                return;
            }
            MyMessageJson loc = message.getMsgJson();
            targetLatLng = new HybridLatLng(loc.getLatitude(), loc.getLongitude());

            TextView nameText = findViewById(R.id.tv_name);
            TextView addressText = findViewById(R.id.tv_address);

            // The panel hides when both texts are empty; when only one is empty, just that line
            // hides.
            boolean noName = TextUtils.isEmpty(loc.getPoiName());
            boolean noAddress = TextUtils.isEmpty(loc.getAddress());
            if (noName && noAddress) {
                addressLayout.setVisibility(View.GONE);
            } else {
                addressLayout.setVisibility(View.VISIBLE);
                if (noName) {
                    nameText.setVisibility(View.GONE);
                }
                if (noAddress) {
                    addressText.setVisibility(View.GONE);
                }
            }

            nameText.setText(loc.getPoiName());
            addressText.setText(loc.getAddress());

            destinationLayout.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
            poiListView.setVisibility(View.GONE);
        } else if (fromType == 2) {
            needCenter = false;
            titleBar.rightTextView.setPadding(ScreenUtil.dpToPx(20.0F), 0, ScreenUtil.dpToPx(20.0F), 0);
            titleBar.setRightImage(R.drawable.icon_more_black).setOnClickListener(v -> onCoordinateMoreClick(v));

            latitude = getIntent().getDoubleExtra("latitude", 0);
            longitude = getIntent().getDoubleExtra("longitude", 0);
            poiName = getIntent().getStringExtra("poiName");
            address = getIntent().getStringExtra("address");
            // 0,0 counts as no coordinates, which is also what getDoubleExtra returns for missing
            // extras.
            if (latitude == 0 && longitude == 0) {
                finish();
                return;
            }
            targetLatLng = new HybridLatLng(latitude, longitude);

            TextView nameText = findViewById(R.id.tv_name);
            TextView addressText = findViewById(R.id.tv_address);

            boolean noName = TextUtils.isEmpty(poiName);
            boolean noAddress = TextUtils.isEmpty(address);
            if (noName && noAddress) {
                addressLayout.setVisibility(View.GONE);
            } else {
                addressLayout.setVisibility(View.VISIBLE);
                if (noName) {
                    nameText.setVisibility(View.GONE);
                }
                if (noAddress) {
                    addressText.setVisibility(View.GONE);
                }
            }

            nameText.setText(poiName);
            addressText.setText(address);

            destinationLayout.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);
            poiListView.setVisibility(View.GONE);
        }
        locateLayout.setOnClickListener(v -> onLocateClick(v));
        destinationLayout.setOnClickListener(v -> onTargetClick(v));
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Storage permission is requested before the snapshot file is written; if it is denied,
     * nothing happens and the screen stays open.
     */
    private void onSendClick(View v) {
        XXPermissions.with(this)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        snapshotAndSend();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                    }
                });
    }

    private void onMessageMoreClick(View v) {
        showActionSheet();
    }

    private void onCoordinateMoreClick(View v) {
        showActionSheet();
    }

    private void onLocateClick(View v) {
        if (hybridMap != null) {
            // 地图移动到我的位置
            hybridMap.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(myLatLng, 18.0f));
            // 刷新 Marker
            refreshMarker(true);
            // Picker mode reloads places around the fix; the new location holds only coordinates,
            // so showNearbyPois geocodes it before searching.
            if (fromType == 0) {
                HybridLocation location = new HybridLocation();
                location.setLatitude(myLatLng.latitude);
                location.setLongitude(myLatLng.longitude);
                showNearbyPois(location);
            }
        }
    }

    private void onTargetClick(View v) {
        // 地图移动到Marker位置
        hybridMap.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(targetLatLng, hybridMap.getZoom()));
    }

    private void onPoiItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked row changes and the list redraws before the camera moves to that place at
        // the current zoom.
        selectedIndex = position;
        poiAdapter.notifyDataSetChanged();
        HybridLocation loc = pois.get(position);
        hybridMap.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(new HybridLatLng(loc.getLatitude(), loc.getLongitude()), hybridMap.getZoom()));
    }

    private HybridMapView.OnHybridMapReadyCallback readyCallback = mapModel -> onMapReady(mapModel);

    /**
     * The saved state goes to the map view; the map object arrives later through readyCallback,
     * and hybridMap stays null until then.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.setOnHybridMapReadyCallback(readyCallback);
        mapView.onCreate(savedInstanceState);
    }

    private void snapshotAndSend() {
        // Before the map is ready there is nothing to capture, so the tap is ignored.
        if (hybridMap == null) {
            return;
        }
        // The compass and my-location button are turned off and any camera animation is stopped
        // before capture, so the centre read next is final; the target pin is then drawn there.
        hybridMap.getUiSettings().setCompassEnabled(false).setMyLocationButtonEnabled(false);
        hybridMap.stopAnimation();
        targetLatLng = hybridMap.getCenter();
        refreshMarker(false);

        // takeSnapshot runs on an io thread and saveSnapshot emits the saved file path, the only
        // value emitted; returnLocation receives it on the main thread.
        Observable.create(emitter -> takeSnapshot(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(string -> returnLocation(string));
    }

    private void takeSnapshot(ObservableEmitter emitter) throws Exception {
        hybridMap.snapshot(bitmap -> saveSnapshot(emitter, bitmap));
    }

    private void saveSnapshot(ObservableEmitter emitter, Bitmap bitmap) {
        // The file is named by the current time in milliseconds and written under FileUtils2's
        // save directory.
        String path = ImageUtils2.saveBitmap(LocationActivity.this, bitmap, "" + System.currentTimeMillis(),
                FileUtils2.getSaveDir().getAbsolutePath());
        emitter.onNext(path);
    }

    private void returnLocation(Object url) throws Exception {
        Intent data = new Intent();
        HybridLocation loc;
        // A selected row wins; otherwise only the pin's coordinates are sent. Example: with pois
        // empty and selectedIndex 0, 0 < 0 fails, so a bare location is built from targetLatLng.
        if (selectedIndex < pois.size()) {
            loc = pois.get(selectedIndex);
        } else {
            loc = new HybridLocation();
            loc.setLongitude(targetLatLng.longitude);
            loc.setLatitude(targetLatLng.latitude);
        }
        data.putExtra("location", loc).putExtra("imgLoc", (String) url);
        // The opener gets the result by observing CHAT_LOCATION_RESULT on LiveBus, not through
        // onActivityResult; the Intent carries "location" and the image path as "imgLoc".
        LiveBus.get().post(LiveBusKey.CHAT_LOCATION_RESULT, data);
        finish();
    }

    private void onMapReady(HybridMap hybrid) {
        hybridMap = hybrid;
        hybridMap.getUiSettings().setZoomControlsEnabled(false);

        // Viewer modes draw the target pin and centre on it at zoom 18; targetLatLng is null only
        // when initViews finished early.
        if (fromType == 1 || fromType == 2) {
            if (targetLatLng != null) {
                refreshMarker(false);
                hybridMap.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(targetLatLng, 18f));
            }
        }
        checkLocationPermission();

        if (fromType == 0) {
            // Picker mode: each time the camera stops, places around the new map centre are
            // reloaded.
            hybridMap.setOnCameraChangeListener(new HybridMap.OnCameraChangeListener() {
                @Override
                public void onCameraMoveStart() {
                }

                @Override
                public void onCameraMoveEnd() {
                    showNearbyPois(null);
                }
            });
        }
    }

    /**
     * Set when the user is sent to system location settings. onResume then re-checks, and while
     * this is true the services-off dialog is skipped, so returning with services still off goes
     * straight to the permission step.
     */
    private boolean awaitingSettingsReturn = false;

    private void checkLocationPermission() {
        if (!DeviceUtils.isLocationEnabled(this) && !awaitingSettingsReturn) {
            showLocationPermissionDialog();
            return;
        }
        // Fine location is requested through DialogHelper; onResult starts updates whatever
        // isAllGranted says, and onDenied does nothing.
        if (!XXPermissions.isHasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            DialogHelper.showPermissionDialog(activity, new DialogHelper.PermissionCallback() {
                @Override
                public void onResult(boolean isAllGranted) {
                    startLocating();
                }

                @Override
                public void onDenied() {

                }
            });
            return;
        }
        startLocating();
    }

    private void startLocating() {
        // Updates keep arriving until onDestroy stops the provider.
        locationProvider.requestContinuously(new LocationHelper.LocationCallback() {
            @Override
            public void callBack(HybridLocation loc) {
                // Only the first picker fix loads places; the call is posted to the list view's
                // queue so it runs on the main thread.
                if(firstFix && fromType == 0){
                    firstFix = false;
                    poiListView.post(() -> showNearbyPois(loc));
                }
                // The locate button appears only once there is a fix to move to.
                if (locateLayout.getVisibility() == View.GONE) {
                    locateLayout.setVisibility(View.VISIBLE);
                }
                onLocationUpdate(loc);
            }
        });
    }

    private void onLocationUpdate(HybridLocation loc) {
        myLatLng = new HybridLatLng(loc.getLatitude(), loc.getLongitude());
        refreshMarker(true);
        // 绘制我的位置的精度范围
        drawAccuracyCircle((int) loc.getAccuracy(), myLatLng);
        if (needCenter) {
            needCenter = false;
            // 中心移动到我的坐标
            hybridMap.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(myLatLng, 18f));
        }
    }

    /**
     * isMine picks the own marker and myLatLng, otherwise the target marker and targetLatLng; the
     * marker is created on first use and moved after that.
     */
    private void refreshMarker(boolean isMine) {
        Marker locationMarker = isMine ? myMarker : targetMarker;
        if (locationMarker == null) {
            locationMarker = createMarker(isMine);
        } else {
            locationMarker.setPosition(isMine ? myLatLng : targetLatLng);
        }
        locationMarker.show();
    }

    private Marker createMarker(boolean isMine) {
        MapModel marker = MapSdk.createMapModel();
        marker.draggable(false);
        marker.position(isMine ? myLatLng : targetLatLng);
        // The own dot is centred on its point, while the target pin's bottom edge sits on the
        // point.
        marker.anchor(0.5f, isMine ? 0.5f : 1f);
        marker.icon(loadMarkerIcon(isMine));
        Marker tMarker = hybridMap.addMarker(marker);
        if (isMine) {
            myMarker = tMarker;
        } else {
            targetMarker = tMarker;
        }
        return tMarker;
    }

    private MarkerIcon loadMarkerIcon(boolean isMine) {
        MarkerIcon icon = null;
        // A cached entry can hold a cleared soft reference; get() then returns null, and the icon
        // is rebuilt and cached again.
        if (iconCache.containsKey(String.valueOf(isMine))) {
            icon = iconCache.get(String.valueOf(isMine)).get();
        }
        if (icon == null) {
            icon = MapSdk.createMarkerModel()
                    .fromBitmap(BitmapFactory.decodeResource(getResources(), isMine ? R.drawable.icon_my_loc : R.drawable.icon_location_top));
            iconCache.put(String.valueOf(isMine), new SoftReference<>(icon));
        }
        return icon;
    }

    private void showActionSheet() {
        // A message exists only in mode 1, so only that mode offers forwarding; the navigation
        // label depends on MapSdk.getMode().
        if (message != null) {
            String[] items = {
                    StringUtils2.getString(R.string.chat_txt_send_to_chat),
                    StringUtils2.getString(MapSdk.getMode() == 4 ? R.string.chat_txt_navigate_google : R.string.chat_txt_navigate_map)
            };
            DialogHelper.showActionSheetArray(this, items, (items1, which) -> onShareActionSelected(items1, which));
        } else {
            String[] items = {
                    StringUtils2.getString(MapSdk.getMode() == 4 ? R.string.chat_txt_navigate_google : R.string.chat_txt_navigate_map)
            };
            DialogHelper.showActionSheetArray(this, items, (items1, which) -> onNavigateActionSelected(items1, which));
        }
    }

    private void onShareActionSelected(String[] items, int which) {
        // which follows the item order above: 0 forwards the message, 1 opens navigation from the
        // own fix to the target.
        if (which == 0) {
            // 转发给他人
            RouteNavigator.toRecentSelectMultiple(new TransferMessageData(message));
        } else if (which == 1) {
            NavigationLauncher.navigate(this, myLatLng, targetLatLng);
        }
    }

    private void onNavigateActionSelected(String[] items, int which) {
        if (which == 0) {
            NavigationLauncher.navigate(this, myLatLng, targetLatLng);
        }
    }

    private void drawAccuracyCircle(int radius, HybridLatLng anchor) {
        // The circle is created once with a transparent zero-width outline; later fixes only move
        // and resize it.
        if (accuracyCircle == null) {
            accuracyCircle = hybridMap.addCircle(MapSdk.createRouteModel()
                    .center(anchor).strokeWidth(0).strokeColor(getResources().getColor(R.color.transparent))
                    .fillColor(getResources().getColor(R.color.color_blue3)).radius((float) radius));
        } else {
            accuracyCircle.setCenter(anchor);
            accuracyCircle.setRadius(radius);
        }
    }

    /**
     * Reads pois directly, so changes to that list show only after notifyDataSetChanged.
     */
    private class PoiAdapter extends BaseAdapter {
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
            PoiViewHolder holder;
            if (convertView == null) {
                holder = new PoiViewHolder();
                convertView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.item_location_poi, null);
                holder.rootLayout = convertView.findViewById(R.id.rl_item);
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.addressView = convertView.findViewById(R.id.tv_address);
                holder.selectIcon = convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
            }
            HybridLocation poi = pois.get(position);
            if (!TextUtils.isEmpty(poi.getPoiName())) {
                holder.nameView.setText(poi.getPoiName());
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }
            holder.addressView.setText(poi.getAddress());
            // INVISIBLE keeps the icon's space on unchecked rows, so row layouts match.
            holder.selectIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }
    }

    private class PoiViewHolder {
        RelativeLayout rootLayout;
        TextView nameView;
        TextView addressView;
        ImageView selectIcon;
    }

    /**
     * Resets the check to the header row, then finds an address for the point. A location equal to
     * lastLocation only redraws the list, and one that already has an address becomes the header
     * directly. A null location means the current map centre; it is geocoded first, as is a
     * location without an address.
     */
    private void showNearbyPois(HybridLocation location) {
        selectedIndex = 0;
        HybridLatLng pos = null;
        if (location != null) {
            if (location.equals(lastLocation)) {
                poiAdapter.notifyDataSetChanged();
                return;
            }
            pos = new HybridLatLng(location.getLatitude(), location.getLongitude());
            if (!TextUtils.isEmpty(location.getAddress())) {
                lastLocation = location;
                loadNearbyPois(pos);
                return;
            }
        } else {
            pos = hybridMap.getCenter();
        }
        // A final copy of pos, because the lambda below captures it.
        HybridLatLng finalPos = pos;
        MapLocationApiUtil.geocode(pos, loc -> onAddressResolved(finalPos, loc));
    }

    private void onAddressResolved(HybridLatLng pos, HybridLocation loc) {
        // The geocoded place becomes the header row used by onPoisLoaded.
        lastLocation = loc;
        if (poiListView == null) {
            return;
        }
        loadNearbyPois(pos);
    }

    private void loadNearbyPois(HybridLatLng pos) {
        // Searches with radius 1000 around the point; the results go to onPoisLoaded.
        MapLocationApiUtil.nearbySearch(pos, 1000, list -> onPoisLoaded(list));
    }

    private void onPoisLoaded(List<HybridLocation> list) {
        if (poiListView == null) {
            return;
        }
        pois.clear();
        // The list is lastLocation followed by the results; e.g. one address plus 5 places gives 6
        // rows, with the address at index 0.
        pois.add(lastLocation);
        pois.addAll(list);
        // Redraws now, then 200 ms later redraws again, re-checks row 0 and scrolls to the top.
        poiListView.post(this::refreshPoiList);
        poiListView.postDelayed(this::resetPoiSelection, 200);
    }

    private void refreshPoiList() {
        poiAdapter.notifyDataSetChanged();
    }

    private void resetPoiSelection() {
        poiAdapter.notifyDataSetChanged();
        selectedIndex = 0;
        poiListView.setSelection(0);
    }

    private void showLocationPermissionDialog() {
        // 提示开启位置权限
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitle(StringUtils2.getString(R.string.common_oops));
        confirmDialog.setContent(StringUtils2.getString(R.string.common_tip_no_loc_permission));
        confirmDialog.setOkText(StringUtils2.getString(R.string.common_ctrl_ok));
        confirmDialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog confirmDialog1) {
                // Tells onResume to re-run the check when the user comes back from settings.
                awaitingSettingsReturn = true;
                DeviceUtils.openLocationSettings(LocationActivity.this);
                confirmDialog1.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog confirmDialog1) {
                confirmDialog1.dismiss();
            }
        }).buildDialog().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (awaitingSettingsReturn) {
            checkLocationPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map view and the activity are torn down.
        locationProvider.stop();
        mapView.onDestroy();
        super.onDestroy();
    }
}

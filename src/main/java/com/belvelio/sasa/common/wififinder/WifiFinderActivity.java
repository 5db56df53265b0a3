/*
 * Shows a map centred on the user's location together with nearby Wi-Fi spots, and a detail card
 * for a tapped spot. Control runs onCreate → map ready → checkLocationPermission → requestLocation
 * → showLocation → handleLocation, which redraws the own-location marker and accuracy circle and
 * then queries nearby spots. showWifiList then adds one marker per result. Tapping a spot marker
 * swaps its icon to the selected one and fills the card with call, navigate and expand actions.
 * The settingsOpened flag, onResume and a LiveBus event all rerun the permission-and-locate cycle.
 */
package com.belvelio.sasa.common.wififinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sun.mappal.MapSdk;
import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.HybridLocation;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.icon.HybridIcon;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarker;
import sun.mappal.models.options.MapModel;
import sun.mappal.navigation.LocationHelper;

/***********************
 *
 *
 *  定位WifiFinder
 *
 *
 *************************/
public class WifiFinderActivity extends BaseActivity {

    public static void start(Context context) {
        // The fromType extra is not read anywhere in this class.
        context.startActivity(new Intent(context, WifiFinderActivity.class)
        .putExtra("fromType",0));
    }

    private HybridMapView mapView;
    private HybridMap mapController;
    private HybridLatLng currentLatLng;
    private HybridMarker selectedMarker;
    private View locationView;
    private HybridCircle accuracyCircle;
    private LocationHelper locationClient;

    private LinearLayout cardLayout;
    private TextView addressTitleView;
    private TextView addressView;
    private TextView distanceView;
    private TextView ownerView;
    private TextView speedView;
    private TextView merchantNameView;
    private TextView merchantWorkTimeView;
    private TextView moreView;
    private View moreLayout;
    private View merchantLayout;

    private View callView;
    private View navigationView;


    /**
     * Keyed by icon type 0/1/2; soft references let bitmaps be reclaimed, and getMarkerIcon
     * rebuilds any that were cleared.
     */
    private HashMap<Integer, SoftReference<HybridIcon>> iconCache = new HashMap<>();
    /**
     * Replaced wholesale by each query result.
     */
    private ArrayList<WifiBean> wifiList = new ArrayList<>();

    private final int zoomLevel = 17;

    /**
     * Set true once the user is sent to system location settings. After that the dialog is no
     * longer shown and onResume rechecks; nothing here resets it.
     */
    private  boolean settingsOpened = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_wifi_finder);

        // initViews must come first, because initMap uses mapView.
        initViews();
        initMap(savedInstanceState);
        // A true event reruns the whole locate-and-query cycle, and that cycle reads the search
        // distance afresh from WifiFinderSp.
        LiveBus.getInstance().with(LiveBusKey.REFER_WIFI_FINDER_DISTANCE_SUCCESS, Boolean.class)
            .observe(this, this::onDistanceReferred);
    }

    private void onDistanceReferred(Boolean referred) {
        if (referred) {
            checkLocationPermission();
        }
    }

    private void initViews() {
        findViewById(R.id.titleLeftTv).setOnClickListener(this::onBackClick);
        findViewById(R.id.titleRightTv).setOnClickListener(this::onSettingsClick);

        mapView = findViewById(R.id.mapview);
        cardLayout = findViewById(R.id.ll_card);
        // Stays hidden until a Wi-Fi marker is tapped.
        cardLayout.setVisibility(View.GONE);
        addressTitleView = findViewById(R.id.tv_address_title);
        addressView = findViewById(R.id.tv_address);
        distanceView = findViewById(R.id.tv_wifi_distance);
        ownerView = findViewById(R.id.tv_owner);
        speedView = findViewById(R.id.tv_speed);
        merchantNameView = findViewById(R.id.tv_merchant_name);
        merchantWorkTimeView = findViewById(R.id.tv_merchant_work_time);
        moreLayout = findViewById(R.id.ll_view_more);
        merchantLayout = findViewById(R.id.ll_merchant); //wifi卡片页面商家信息
        moreView = findViewById(R.id.tv_more);
        callView = findViewById(R.id.iv_call);
        navigationView = findViewById(R.id.iv_navigation);

        locationView = findViewById(R.id.ll_loc);
        locationView.setOnClickListener(this::onLocateClick);
    }

    //返回
    private void onBackClick(View v) {
        finish();
    }

    private void onSettingsClick(View v) {
         startActivity(WifiFinderSettingActivity.class);
    }
    //中间地标定位
    private void onLocateClick(View v) {
        if (mapController != null) {
            mapController.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(currentLatLng, zoomLevel));
        }
    }
    //初始化mapView(HybridMap)
    private void initMap(Bundle savedInstanceState) {
        // Created before the map can become ready, because onMapReady leads to requestLocation,
        // and onDestroy stops it.
        locationClient = new LocationHelper();

        // The ready callback is what starts the first permission check.
        mapView.setOnHybridMapReadyCallback(this::onMapReady);
        mapView.onCreate(savedInstanceState);
    }

    //HybridMap的ready回调
    private void onMapReady(HybridMap mapController) {
        this.mapController = mapController;
        this.mapController.getUiSettings().setZoomControlsEnabled(false);
        // Marker taps select spots and fill the card.
        this.mapController.setOnMarkerClickListener(this::onMarkerClick);

        //获取系统的可用权限
        checkLocationPermission();
    }


    /**
     * 点击wifi图标时
     * @return true:事件代理器消耗了这次事件,不会再回调
     * false:事件代理器没有消耗这次事件,可以回调给其他事件代理器
     */
    private boolean onMarkerClick(HybridMarker marker) {
        // The camera recentres on any tapped marker, including the own-location one; only markers
        // carrying a WifiBean change the selection.
        mapController.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(marker.getPosition(), zoomLevel));
        Object data = marker.getObject();

        if (data != null && data instanceof WifiBean) {
            //恢复上一个选中标记的图标
            if (selectedMarker != null) {
                // The previous selection goes back to the plain Wi-Fi icon (type 1) before the new
                // one gets type 2.
                selectedMarker.setIcon(getMarkerIcon(1));
            }

            //设置选中标记的图标
            marker.setIcon(getMarkerIcon(2));
            selectedMarker = marker;

            showWifiDetail((WifiBean) data);
        }

        // false leaves the tap unconsumed, as the javadoc above describes.
        return false;
    }



    //判断是否开启GPS及定位权限
    private void checkLocationPermission() {
        // With location services off, the settings dialog appears only until the user has been
        // sent there once. After that the code goes on to the runtime permission.
        if (!DeviceUtils.isLocationEnabled(this) && !settingsOpened) {
            showLocationPermissionDialog();
        } else {
            if (!XXPermissions.isHasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                XXPermissions.with(this).permission("android.permission.ACCESS_FINE_LOCATION").request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        // Runs on any grant callback, whatever the value of all.
                        requestLocation();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {

                    }
                });
            } else {
                requestLocation();
            }
        }
    }




    //请求定位
    private void requestLocation() {
        // showLocation receives the fix.
        locationClient.requestOnce(this::showLocation);
    }

    private void showLocation(HybridLocation location) {
        locationView.setVisibility(View.VISIBLE);
        // View.post queues handleLocation on the UI thread after the current work.
        locationView.post(() -> handleLocation(location));
    }

    private void handleLocation(HybridLocation location) {
        // clear() removes every marker and circle, so accuracyCircle is nulled to make
        // drawAccuracyCircle add a new circle rather than update a removed one.
        mapController.clear();
        accuracyCircle = null;
        onLocationUpdated(location);
        requestWifiList(location.getHybridLatLng());
    }
    //获取Wifi列表
    private void requestWifiList(HybridLatLng latLng) {
        // Hidden again in showWifiList when results arrive.
        DialogHelper.showLoading(context, StringUtils2.getString(R.string.common_tip_on_request));
        // The search radius comes from WifiFinderSp; showWifiList is the callback.
        NearbyWifiFinder.initHandlers().queryNearbyWifi(latLng,
                WifiFinderSp.getInstance().getDistanceWithPopUpTrigger(), "", this::showWifiList);
    }

    private void showWifiList(ArrayList<WifiBean> wifiBeans) {
        DialogHelper.hideLoading();
        // 重置
        wifiList.clear();
        wifiList.addAll(wifiBeans);
        
        for (int i = 0; i < wifiBeans.size(); i++) {
            // 绘制自定义的图标
            WifiBean wifiBean = wifiBeans.get(i);
            // Each marker is posted via addWifiMarker, so markers appear after this loop returns,
            // in list order.
            addWifiMarker(wifiBeans.get(i), new HybridLatLng(wifiBean.getLatitude(), wifiBean.getLongitude()));
        }
    }



    /**
     * 当前定位位置,定位刷新
     */
    private void onLocationUpdated(HybridLocation location) {
        // Kept as the target of the locate button and the start point of navigation.
        currentLatLng = location.getHybridLatLng();
        //marker当前位置
        showMyLocationMarker(currentLatLng);
        //当前位置的圆形范围
        drawAccuracyCircle((int) location.getAccuracy(), currentLatLng);
        //地图视图移动到新的地图对应的点
        mapController.moveCamera(MapSdk.createPlaceModel().newLatLngZoom(currentLatLng, zoomLevel));
    }

    //添加当前位置的标记
    private void showMyLocationMarker(HybridLatLng latLng) {
        // A null bean marks the own-location marker: icon type 0, no attached object, raised to
        // top.
        addWifiMarker(null, latLng);
    }

    private void addWifiMarker(WifiBean wifiBean, HybridLatLng latLng) {
        locationView.post(() -> createMarker(latLng, wifiBean));
    }
    //创建标示
    private void createMarker(HybridLatLng latLng, WifiBean wifiBean) {
        //位置基本信息
        MapModel markerModel = MapSdk.createMapModel();
        markerModel.draggable(false);
        markerModel.position(latLng);
        // Centres the icon on the coordinate.
        markerModel.anchor(0.5f, 0.5f);
        //位置图标
        markerModel.icon(getMarkerIcon(wifiBean != null ? 1 : 0));
        //添加到地图
        HybridMarker marker = mapController.addMarker(markerModel);
        //marker设置data
        if (wifiBean != null) {
            // The attached bean is what onMarkerClick checks to tell spots from the own-location
            // marker.
            marker.setObject(wifiBean);
        } else {
            // Keeps the user's marker above overlapping Wi-Fi markers.
            marker.setToTop();
        }
    }

    //按图标类型缓存图标：0当前位置，1wifi，2选中的wifi
    private HybridIcon getMarkerIcon(int type) {
        HybridIcon icon = null;
        if (iconCache.containsKey(type)) {
            // A present key can still hold a cleared reference, which gives null and forces a
            // rebuild below.
            icon = iconCache.get(type).get();
        }

        // Any type other than 1 or 2 gets the own-location drawable.
        int iconId = R.drawable.icon_my_loc;
        if (1 == type) {
            iconId = R.drawable.wifi_finder_icon_wifi;
        } else if (2 == type) {
            iconId = R.drawable.wifi_finder_icon_wifi_select;
        }
        if (icon == null) {
            // Example: the first call with type 2 decodes the selected drawable and caches it;
            // later calls reuse it until it is reclaimed.
            icon = MapSdk.createMarkerModel().fromBitmap(BitmapFactory.decodeResource(getResources(), iconId));
            iconCache.put(type, new SoftReference<>(icon));
        }
        return icon;
    }

    //绘制或更新当前位置的圆形范围
    private void drawAccuracyCircle(int accuracy, HybridLatLng latLng) {
        // The first call after the map is cleared adds the circle; later calls reuse the same object.
        if (accuracyCircle == null) {
            // Transparent fill with a blue 5-pixel outline, radius taken from the fix accuracy.
            accuracyCircle = mapController.addCircle(MapSdk.createRouteModel().center(latLng).radius(accuracy)
                    .fillColor(getResources().getColor(R.color.transparent))
                    .strokeColor(getResources().getColor(R.color.color_blue3))
                    .strokeWidth(5.0f));
        } else {
            accuracyCircle.setCenter(latLng);
            accuracyCircle.setRadius(accuracy);
        }
    }

    //显示地址详情
    private void showWifiDetail(WifiBean data) {
        // Listeners are replaced on each tap so the actions capture the bean shown now.
        cardLayout.setVisibility(View.VISIBLE);

        addressTitleView.setText(data.getSsids());
        addressView.setText(data.getAddress());
        distanceView.setText(data.getDistance() + StringUtils2.getString(R.string.wifi_finder_txt_setting_reminder_distance_unit_m));
        ownerView.setText(StringUtils2.getString(R.string.wifi_finder_txt_view_wifi_owner) + data.getOwner());
        speedView.setText(data.getSuburb());

        // For example, title Cafe and type Shop show as "Cafe(Shop)".
        merchantNameView.setText(data.getTitle() + "(" + data.getType() + ")");
        merchantWorkTimeView.setText(data.getWebsite());

        callView.setOnClickListener(v -> callWifiOwner(data, v));
        // Tag 0 means collapsed; each new spot opens collapsed.
        moreView.setTag(Integer.valueOf(0));
        moreView.setText(StringUtils2.getString(R.string.wifi_finder_txt_view_more));
        moreLayout.setVisibility(View.GONE);
        moreView.setOnClickListener(this::toggleMore);

        navigationView.setOnClickListener(v -> {
            navigateToWifi(data, v);
        });
    }
    //拨打电话命令
    private void callWifiOwner(WifiBean data, View v) {
        DialogHelper.showActionSheetArray(context, new String[] {data.getTelephone() }, new DialogHelper.SelectCancelListener() {
            @Override
            public void onSelect(String[] mData, int position) {
                // The sheet has only one entry, so mData[0] is the chosen number; ACTION_DIAL
                // opens the dialer without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData[0]));
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    //展开或收起更多信息
    private void toggleMore(View v) {
        // Tag 1 means expanded; a missing tag counts as collapsed.
        if (moreView.getTag() != null && 1 == (Integer) moreView.getTag()) {
            moreView.setTag(Integer.valueOf(0));
            moreView.setText(StringUtils2.getString(R.string.wifi_finder_txt_view_more));
            moreLayout.setVisibility(View.GONE);
        }  else {
            moreView.setTag(Integer.valueOf(1));
            moreView.setText(StringUtils2.getString(R.string.wifi_finder_txt_view_collapse));
            moreLayout.setVisibility(View.VISIBLE);
        }
    }
    //导航命令
    private void navigateToWifi(WifiBean data, View v) {
        // Routes from the last fix to the spot's coordinates.
        NearbyWifiFinder.openNavigation(context, currentLatLng, new HybridLatLng(data.getLatitude(), data.getLongitude()));
    }
    //没有GPS打开
    private void showLocationPermissionDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(StringUtils2.getString(R.string.common_oops));
        dialog.setContent((CharSequence) StringUtils2.getString(R.string.common_tip_no_loc_permission));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_ok));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                // Set before leaving so that onResume rechecks when the user returns.
                settingsOpened = true;
                DeviceUtils.openLocationSettings(WifiFinderActivity.this);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }

    //MapView生命周期的回调
    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume, pause and destroy forwarded.
        mapView.onResume();
        // Once settings have been opened, every later resume reruns the check.
        if (settingsOpened) {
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
        // The location client is stopped before the map is destroyed.
        locationClient.stop();
        mapView.onDestroy();
        super.onDestroy();
    }
}

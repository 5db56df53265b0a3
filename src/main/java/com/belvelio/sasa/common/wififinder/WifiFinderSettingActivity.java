/*
 * Shows and edits the Wi-Fi finder settings kept in WifiFinderSp: the pop-up switch, the distance
 * threshold and the network condition that NearbyWifiFinder.startLocationScan checks. initViews
 * fills each row from the stored values, and each picker choice writes its new value straight
 * back. A distance change also posts REFER_WIFI_FINDER_DISTANCE_SUCCESS on LiveBus. A
 * customer-service row, shown only when AppConfig.enableFriendRequest is set, opens a web page.
 */
package com.belvelio.sasa.common.wififinder;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;

public class WifiFinderSettingActivity extends BaseActivity {

    private ItemLayout availableItem, distanceItem, networkTypeItem;

    /**
     * Unit suffix appended to every distance label; onCreate loads it before initViews, which
     * needs it.
     */
    private String distanceUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_wifi_finder_setting);
        distanceUnit = StringUtils2.getString(R.string.wifi_finder_txt_setting_reminder_distance_unit_m);
        initViews();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(R.string.wifi_finder_txt_setting_title));
        titleBar.clearRightActions();
        titleBar.addRightImage(R.drawable.common_close_black).setOnClickListener(this::onCloseClicked);
        availableItem = (ItemLayout) findViewById(R.id.il_available);
        distanceItem = (ItemLayout) findViewById(R.id.il_distance);
        networkTypeItem = (ItemLayout) findViewById(R.id.il_network_type);

        availableItem.setChecked(WifiFinderSp.getInstance().isAvailablePopUp());
        availableItem.setOnCheckedChangeListener(WifiFinderSettingActivity::onAvailableCheckedChanged);

        // Labels are built once from the WifiFinderSp thresholds, each value followed by the unit.
        // The same index later picks the stored threshold in onDistanceSelected.
        String[] thresholdArray = new String[6];
        for (int i = 0; i < WifiFinderSp.getInstance().getThresholds().length; i++) {
            thresholdArray[i] = WifiFinderSp.getInstance().getThresholds()[i] + distanceUnit;
        }
        distanceItem.setValue(WifiFinderSp.getInstance().getDistanceWithPopUpTrigger() + distanceUnit);
        distanceItem.setOnClickListener(v -> showDistancePicker(thresholdArray, v));

        int networkSignalWithPopUpTrigger = WifiFinderSp.getInstance().getNetworkSignalWithPopUpTrigger();
        String[] networkTypeArray = new String[]{StringUtils2.getString(R.string.wifi_finder_txt_setting_reminder_network_type_1), StringUtils2.getString(R.string.wifi_finder_txt_setting_reminder_network_type_2)};
        // The stored network setting is used directly as an index, so it must be 0 or 1 to match
        // the two labels.
        networkTypeItem.setValue(networkTypeArray[networkSignalWithPopUpTrigger]);
        networkTypeItem.setOnClickListener(v -> showNetworkTypePicker(networkTypeArray, v));

        LinearLayout llyCustomerService = findViewById(R.id.lly_customer_service);
        if (AppConfig.enableFriendRequest) {
            llyCustomerService.setVisibility(View.VISIBLE);
        } else {
            llyCustomerService.setVisibility(View.GONE);
        }
        // The listener is set even when the row is hidden, but a GONE view receives no clicks.
        llyCustomerService.setOnClickListener(v -> openCustomerService(v));
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Only writes the switch state; startLocationScan reads it on its next call.
     */
    private static void onAvailableCheckedChanged(ItemLayout layout, CompoundButton buttonView, boolean isChecked) {
        WifiFinderSp.getInstance().setAvailablePopUp(isChecked);
    }

    private void showDistancePicker(String[] thresholdArray, View v) {
        DialogHelper.showActionSheetArray(context, thresholdArray, (option, index) -> onDistanceSelected(option, index));
    }

    /**
     * thresholdArray is the options array handed back by the action sheet, and index points into
     * both it and the WifiFinderSp thresholds.
     */
    private void onDistanceSelected(String[] thresholdArray, int index) {
        // Listeners get only true, not the new value; the threshold itself is stored below as a
        // float.
        LiveBus.get().post(LiveBusKey.REFER_WIFI_FINDER_DISTANCE_SUCCESS, Boolean.valueOf(true));
        distanceItem.setValue(thresholdArray[index]);
        WifiFinderSp.getInstance().setDistanceWithPopUpTrigger((float) WifiFinderSp.getInstance().getThresholds()[index]);
    }

    private void showNetworkTypePicker(String[] networkTypeArray, View v) {
        DialogHelper.showActionSheetArray(context, networkTypeArray, (option, index) -> onNetworkTypeSelected(option, index));
    }

    private void onNetworkTypeSelected(String[] networkTypeArray, int index) {
        networkTypeItem.setValue(networkTypeArray[index]);
        // Index 0 makes startLocationScan stop while Wi-Fi is connected; index 1 lets it scan on
        // any network.
        WifiFinderSp.getInstance().setNetworkSignalWithPopUpTrigger(index);
    }

    private void openCustomerService(View view) {
        // Opens the customer-service URL stored in PrefsStore with a type query appended, and asks
        // the web view to send the user id and token as cookies.
        InnerWebViewActivity.launch(context,
                WebParamsBuilder.getInstance().setSupportUidAndTokenCookie(true).setTitle(StringUtils2.getString(R.string.me_txt_customer_service))
                        .setLoadUrl(PrefsStore.getInstance().getString("CustomerService") + "?type=8"));
    }

}

/*
 * Builds the settings menu as a MyListLayout of icon rows and routes each tap by the row's number
 * to a screen, a web page or the feedback form. initViews fills the list and wires the logout
 * button, handleMenuClick does the routing, and showLogoutDialog asks for confirmation before
 * login state is cleared and MainActivity is launched again.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.MyListLayout;
import com.belvelio.sasa.common.view.ItemData;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.account.AccountActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
    TextView logOutView;
    MyListLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting);
        initViews();
    }

    public void initViews() {
        listLayout = findViewById(R.id.myListLayout);
        logOutView = findViewById(R.id.logOutTv);

        setPageTitle(StringUtils2.getString(R.string.me_txt_setting));
        // handleMenuClick branches on the same numbers used as the first ItemData argument here,
        // so a row's id and its branch must change together.
        ItemData itemData = new ItemData(1,
                StringUtils2.getString(R.string.me_txt_account), R.drawable.me_icon_setting_account, null);

        ItemData itemData1 = new ItemData(2,
                StringUtils2.getString(R.string.me_txt_notification), R.drawable.me_icon_setting_notification, null);
        ItemData itemData19 = new ItemData(3,
                StringUtils2.getString(R.string.me_txt_privacy), R.drawable.me_icon_setting_privacy, null);
        ItemData itemData2 = new ItemData(4,
                StringUtils2.getString(R.string.me_txt_general), R.drawable.me_icon_setting_general, null);

        ItemData itemData3 = new ItemData(5,
                StringUtils2.getString(R.string.me_txt_about_fendano), R.drawable.me_icon_setting_about, null);
        ItemData itemData4 = new ItemData(6,
                StringUtils2.getString(R.string.me_txt_faq), R.drawable.me_icon_setting_faq, null);
        ItemData itemData44 = new ItemData(7,
                StringUtils2.getString(R.string.me_txt_feedback), R.drawable.me_icon_setting_query, null);

        new ItemData(8,
                "App Local", R.drawable.me_icon_index_item_post, null);

        // Display order differs from id order: account; then notification, privacy and general;
        // then FAQ and feedback; then about. An empty ItemData is added between groups.
        List<ItemData> datas = new ArrayList<>();
        datas.add(itemData);
        datas.add(new ItemData());

        datas.add(itemData1);
        datas.add(itemData19);
        datas.add(itemData2);

        datas.add(new ItemData());
        datas.add(itemData4);
        datas.add(itemData44);

        datas.add(new ItemData());
        datas.add(itemData3);

        listLayout.setHasIcon(true);
        // Taps are forwarded with both module and subModule, but handleMenuClick branches only on
        // module.
        listLayout.setData(datas, (module1, subModule) -> {
            handleMenuClick(module1, subModule);
        });

        //退出登录
        logOutView.setOnClickListener(view -> {
            showLogoutDialog(view);
        });
    }

    /**
     * A module number with no branch does nothing. Row 6 opens the FAQ in WebViewActivity with
     * AppConfig.mediaBaseUrl, and row 7 opens the feedback form with 0 and an empty string.
     */
    private void handleMenuClick(int module, int subModule) {
        if (module == 1) {
            openActivity(AccountActivity.class);
        } else if (module == 2) {
            openActivity(NotificationSettingActivity.class);
        } else if (module == 3) {
            openActivity(PrivacySettingActivity.class);
        } else if (module == 4) {
            openActivity(GeneralSettingActivity.class);
        } else if (module == 5) {
            openActivity(VersionActivity.class);
        } else if (module == 6) {
            WebViewActivity.open(mContext, WebParamsBuilder.getInstance()
                    .setTitle(StringUtils2.getString(R.string.me_txt_faq))
                    .setLoadUrl(AppConfig.mediaBaseUrl));
        } else if (module == 7) {
            FeedBackActivity.openFeedbackOrReport(mContext, 0, "");
        } else if (module == 8) {
            RouteNavigator.toAppLockSetting();
        }
    }

    /**
     * Cancel does nothing. On confirm the steps run in this order: clear login state, launch
     * MainActivity with 1, clear the wallet's stored service country, then finish. This screen
     * therefore closes only after the new start has been requested.
     */
    private void showLogoutDialog(View firstView) {
        DialogHelper.showDialog(mContext, 0, "", StringUtils2.getString(R.string.me_tip_logout),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.me_txt_log_out),
                StringUtils2.getString(com.belvelio.sasa.common.R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        SettingActivity.this.clearLoginState();
                        MainActivity.launch(SettingActivity.this.mContext, 1);
                        WalletSp.getInstance().clearServiceCountry();
                        SettingActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void clearLoginState() {

    }
}

/*
 * Hosts a three-tab airtime recharge screen: phone recharge, bundles and airtime credit. start
 * packs a biller item and optional string extras into the intent. checkAutoLock reads them back
 * once and hands the same pair to whichever tab fragment it creates. The phone fragment fills the
 * frame at creation, and each tab click replaces the frame's fragment with a new instance and
 * highlights that tab's text.
 */
package com.belvelio.sasa.wallet.business.biller.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletBaseActivity;
import com.belvelio.sasa.wallet.base.WalletEmptyViewModel;
import com.belvelio.sasa.wallet.bean.BillerModel;

import java.util.ArrayList;
import java.util.List;

// 移动充值
public class AirTimeRechargeActivity extends WalletBaseActivity<WalletEmptyViewModel> {
    private TextView tabOneView;
    private TextView tabTwoView;
    private TextView tabThreeView;

    private final List<Fragment> fragments = new ArrayList<>();
    private final String[] tabTitles = new String[]{
            StringUtils2.getString(R.string.wallet_recharge_phone),
            StringUtils2.getString(R.string.wallet_recharge_phone_bundles),
            StringUtils2.getString(R.string.wallet_recharge_phone_airtime_credit)
    };

    /**
     * The varargs ext is stored as a String[] extra; calling with no ext stores an empty array, so
     * the fragments get an empty array rather than null.
     */
    public static void start(Activity activity, BillerModel.BillerItem billerItem, String... ext) {
        Intent starter = new Intent(activity, AirTimeRechargeActivity.class);
        starter.putExtra("billerItem", billerItem);
        starter.putExtra("ext", ext);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        // The layout must be set before checkAutoLock, which looks up the tab views and the frame
        // the fragments go into.
        setContentView(R.layout.activity_wallet_air_time_recharge);
        checkAutoLock();
    }

    private void checkAutoLock() {
        BillerModel.BillerItem billerItem = (BillerModel.BillerItem) getIntent().getSerializableExtra("billerItem");
        String[] extras = getIntent().getStringArrayExtra("ext");

        setTitleText(StringUtils2.getString(R.string.wallet_recharge_phone));
        titleBar2.applyDefaultStyle();
        titleBar2.setLeftIcon(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClick(v));

        tabOneView = (TextView) findViewById(R.id.tv_tab_one);
        tabTwoView = (TextView) findViewById(R.id.tv_tab_two);
        tabThreeView = (TextView) findViewById(R.id.tv_tab_three);

        // The phone tab's fragment is shown first, the same one a click on tab one creates.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, AirTimeRechargeFragment.newInstance(billerItem, extras)).commit();

        // Each click builds a new fragment, even for the tab already shown, so the current
        // fragment and its state are replaced.
        tabOneView.setOnClickListener((v) -> {
            showPhoneTab(billerItem, extras, v);
        });
        tabTwoView.setOnClickListener((v) -> {
            showBundlesTab(billerItem, extras, v);
        });
        tabThreeView.setOnClickListener((v) -> {
            showCreditTab(billerItem, extras, v);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void showPhoneTab(BillerModel.BillerItem billerItem, String[] extras, View v) {
        // The replace is not added to the back stack, so back does not return to an earlier tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, AirTimeRechargeFragment.newInstance(billerItem, extras)).commit();
        setTabColors(R.color.color_main,
                R.color.text_color_gray_light,
                R.color.text_color_gray_light
        );
    }

    private void showBundlesTab(BillerModel.BillerItem billerItem, String[] extras, View v) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, AirtimeBundlesFragment.newInstance(billerItem, extras)).commit();
        setTabColors(R.color.text_color_gray_light,
                R.color.color_main,
                R.color.text_color_gray_light
        );
    }

    private void showCreditTab(BillerModel.BillerItem billerItem, String[] extras, View v) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, AirtimeCreditRechargeFragment.newInstance(billerItem, extras)).commit();
        setTabColors(R.color.text_color_gray_light,
                R.color.text_color_gray_light,
                R.color.color_main
        );
    }

    /**
     * The arguments are color resource ids resolved here; callers give the chosen tab color_main
     * and the other two text_color_gray_light.
     */
    private void setTabColors(int tabOneColor, int tabTwoColor, int tabThreeColor) {
        tabOneView.setTextColor(getResources().getColor(tabOneColor));
        tabTwoView.setTextColor(getResources().getColor(tabTwoColor));
        tabThreeView.setTextColor(getResources().getColor(tabThreeColor));
    }
}

/*
 * Lets the user switch the kids-watch mode on or off using the guide and PIN states stored in
 * `KidsGuidePrefs`. With guide state "0" the button offers disabling, which hands over to PIN
 * verification. Otherwise it offers enabling: when the PIN state is "0" it calls
 * `updatePinState(true)` directly, and otherwise it opens the PIN-setting screen first. A
 * successful update stores guide state "0", broadcasts a restart and closes the screen. Any
 * restart broadcast also closes it.
 */
package com.belvelio.sasa.watch.business.kids;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;

public class KidsWatchGuideActivity extends BaseWatchActivity<KidsWatchViewModel> {

    private TextView detailView;
    private TextView enableView;

    public static void start(Context context) {
        Intent starter = new Intent(context, KidsWatchGuideActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_kids_watch_guide;
    }

    @Override
    public void initViews() {
        commonTitleBar = findViewById(R.id.titleBar);
        commonTitleBar.reset();
        commonTitleBar.setLeftIcon(R.drawable.common_icon_back_black).setOnClickListener(v -> onBackClick(v));
        commonTitleBar.setCenterTitle("");
        commonTitleBar.setBottomLineVisibility(View.GONE);

        detailView = findViewById(R.id.tv_detail);
        enableView = findViewById(R.id.tv_enable);

        // Both states are read once here, so the enable click uses the PIN state captured now, not
        // any later value.
        String currentGuideState = KidsGuidePrefs.getInstance().getGuideState();
        String currentPinState = KidsGuidePrefs.getInstance().getPinState();

        if (currentGuideState.equals("0")) {
            detailView.setText(StringUtils2.getString(R.string.watch_tip_kids_watch_selected_number_disable));
            enableView.setText(StringUtils2.getString(R.string.post_watch_kids_disable));
            enableView.setOnClickListener(v -> onDisableClick(v));
        } else {
            detailView.setText(StringUtils2.getString(R.string.watch_tip_kids_watch_selected_number));
            enableView.setText(StringUtils2.getString(R.string.post_watch_kids_enable));
            enableView.setOnClickListener(v -> onEnableClick(currentPinState, v));
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onDisableClick(View v) {
        KidsWatchVerifyPasswordActivity.start(this);
        finish();
    }

    /**
     * PIN state "0" is what the setting screens store after a PIN is saved, so here the mode is
     * switched on without asking for a new PIN.
     */
    private void onEnableClick(String currentPinState, View v) {
        if (currentPinState.equals("0")) {
            viewModel.updatePinState(true);
        } else {
            KidsWatchSettingPasswordActivity.start(this);
            finish();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        LiveBus.get().with("post_watch_kids_watch_guide_up_pin_state", String.class)
                .observe(this, this::handleUpPinState);

        LiveBus.get().with("watch_main_restart", Integer.class)
                .observe(this, this::onMainRestart);
    }

    private void handleUpPinState(String event) {
        // Replies other than "2000" are ignored and the screen stays open.
        if (event.equals("2000")) {
            KidsGuidePrefs.getInstance().setGuideState("0");
            LiveBus.get().post("watch_main_restart", Integer.valueOf(0));
            finish();
        }
    }

    /**
     * main页面下发重启指令
     */
    private void onMainRestart(Integer event) {
        finish();
    }
}

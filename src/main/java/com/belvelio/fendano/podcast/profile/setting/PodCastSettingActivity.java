/*
 * Settings screen that shows and edits playback-related preferences held in PodCastPrefs. The
 * break-point and shoot switches write their preference at once, and the auto-play row opens
 * PodCastAutoPlayActivity. The comment switch goes through PodCastSettingModel to the server, and
 * its preference is written only when the model's result arrives. refreshSettings rereads every
 * row from PodCastPrefs on each onResume and after each comment result, so a value changed on the
 * auto-play screen shows when the user returns.
 */
package com.belvelio.fendano.podcast.profile.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.belvelio.sasa.common.CacheUtil;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.util.CacheHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.watch.playmode.PlayModeText;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;

public class PodCastSettingActivity extends BasePodCastActivity<PodCastSettingModel> {

    private ItemLayout breakPointItem;
    private ItemLayout commentItem;
    private ItemLayout shootItem;
    private ItemLayout clearCacheItem;
    private ItemLayout autoPlayItem;

    public static void start(Context context) {
        Intent starter = new Intent(context, PodCastSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_setting;
    }

    @Override
    public void initView() {
        setTitle(R.string.watch_setting_titles);

        autoPlayItem = findViewById(R.id.il_auto_play);
        breakPointItem = findViewById(R.id.il_break_point);
        commentItem = findViewById(R.id.il_comment_switch);
        shootItem = findViewById(R.id.il_shoot_switch);
        clearCacheItem = findViewById(R.id.il_clear_cache);

        autoPlayItem.setOnClickListener(this::openAutoPlay);
        breakPointItem.setOnCheckedChangeListener(PodCastSettingActivity::onBreakPointChanged);
        commentItem.setOnCheckedChangeListener(this::onCommentChanged);
        shootItem.setOnCheckedChangeListener(PodCastSettingActivity::onShootChanged);
        /**
         * 点击清缓存数据
         */
        findViewById(R.id.il_clear_cache).setOnClickListener(v -> {
            adjustViewForStatusBar(v);
        });

        // If reading the size throws, the stack trace is printed and the row keeps the value from
        // its layout.
        try {
            clearCacheItem.setValue(CacheHelper.getCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openAutoPlay(View view) {
        PodCastAutoPlayActivity.start(this);
    }

    private static void onBreakPointChanged(ItemLayout item, CompoundButton button, boolean isChecked) {
        PodCastPrefs.getInstance().setBreakPointPlay(isChecked);
    }

    private void onCommentChanged(ItemLayout item, CompoundButton button, boolean isChecked) {
        // The switch state is inverted before sending, so checking the switch sends isOn false.
        // Nothing is written to PodCastPrefs here; that waits for onAutoPlayChanged.
        viewModel.updateSettings(!isChecked);
    }

    private static void onShootChanged(ItemLayout item, CompoundButton button, boolean isChecked) {
        PodCastPrefs.getInstance().setShootSwitch(isChecked);
    }

    private void adjustViewForStatusBar(View statusBarPlaceView) {
        // 显示清除缓存对话框
        showClearCacheDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSettings();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getUpdateResult().observe(this, this::onAutoPlayChanged);
    }

    /**
     * Receives the model's result for the comment switch and inverts it again before storing.
     * Example: the switch is checked and updateSettings(false) succeeds, so false is posted,
     * setCommentSwitch(true) is stored and refreshSettings shows the switch checked. If the
     * request fails, the model posts true, false is stored and the switch is shown unchecked.
     */
    private void onAutoPlayChanged(Boolean isOn) {
        PodCastPrefs.getInstance().setCommentSwitch(!isOn);

        refreshSettings();
    }

    /**
     * Reads each row's value from PodCastPrefs. autoPlayItem shows the text PlayModeText gives for
     * the stored mode number.
     */
    private void refreshSettings() {
        autoPlayItem.setValue(PlayModeText.getAutoPlayText(PodCastPrefs.getInstance().getAutoPlay()));
        breakPointItem.setChecked(PodCastPrefs.getInstance().isBreakPointPlay());
        shootItem.setChecked(PodCastPrefs.getInstance().isShootSwitchOn());
        commentItem.setChecked(PodCastPrefs.getInstance().isCommentSwitchOn());
    }

    private void showClearCacheDialog() {
        DialogHelper.showDialog(this, R.drawable.watch_icon_dialog_alert,
                "", StringUtils2.getString(R.string.watch_setting_clear_cache_desc_new), StringUtils2.getString(R.string.watch_setting_continue),
                StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // Clears first, then rereads the size, so the row shows the value left
                        // after clearing. An exception in any step skips the steps after it and
                        // only prints the stack trace.
                        try {
                            //清除缓存
                            CacheHelper.clearAllCache(PodCastSettingActivity.this);
                            clearCacheItem.setValue(CacheHelper.getCacheSize(PodCastSettingActivity.this));
                            CacheUtil.clearCache(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}

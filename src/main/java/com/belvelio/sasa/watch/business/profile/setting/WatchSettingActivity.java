/*
 * Shows the watch settings list and routes each row to its handler. Auto-play opens
 * AutoPlayActivity, and its label and the break-point switch are re-read from WatchSp in onResume,
 * so a choice made there shows on return. The live-video switch sends changes to the view model
 * and takes its displayed state from the view model's string LiveData. The kids-watch row and the
 * hiding tied to it apply only when beta features are enabled, and a watch_main_restart event
 * closes the screen.
 */
package com.belvelio.sasa.watch.business.profile.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.CacheUtil;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.business.kids.KidsWatchGuideActivity;
import com.belvelio.sasa.watch.playmode.PlayModeText;

public class WatchSettingActivity extends BaseWatchActivity<BaseWatchViewModel> {

    private ItemLayout autoPlayItem;
    private ItemLayout breakPointItem;
    private ItemLayout liveVideoItem;
    private ItemLayout clearCacheItem;
    private ItemLayout kidsWatchItem;

    private String kidsStatus ;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WatchSettingActivity.class));
    }

    @Override
    public int getLayoutId() {
        return  R.layout.activity_watch_setting;
    }

    @Override
    public void initViews() {
        setTitle(R.string.watch_setting_titles);

        autoPlayItem = findViewById(R.id.il_auto_play);
        breakPointItem = findViewById(R.id.il_break_point);
        liveVideoItem  = findViewById(R.id.il_live_video);
        clearCacheItem = findViewById(R.id.il_clear_cache);
        kidsWatchItem  = findViewById(R.id.il_kids_watch);

        // With beta features on, guide state "1" labels the row with the disable text; any other
        // state shows the enable text and hides the tag header and the live-video row.
        if(AppConfig.enableBetaFeatures){
            kidsWatchItem.setVisibility(View.VISIBLE);
            kidsStatus= KidsGuidePrefs.getInstance().getGuideState();
            if(kidsStatus.equals("1")){
                kidsWatchItem.setValueTv(StringUtils2.getString(R.string.post_watch_kids_disable));
            }else{
                kidsWatchItem.setValueTv(StringUtils2.getString(R.string.post_watch_kids_enable));
                findViewById(R.id.tv_txt_tag_setting).setVisibility(View.GONE);
                liveVideoItem.setVisibility(View.GONE);
            }
        }else{
            kidsWatchItem.setVisibility(View.GONE);
        }
        autoPlayItem.setOnClickListener(v -> onAutoPlayClick(v));
        breakPointItem.setOnCheckedChangeListener((itemLayout, view, isChecked) -> onBreakPointChanged(itemLayout, view, isChecked));
        clearCacheItem.setOnClickListener(v -> onClearCacheClick(v));
        kidsWatchItem.setOnClickListener(v -> setTranslucentStatusBar(v));
        liveVideoItem.setOnCheckedChangeListener((itemLayout, view, isChecked) -> onLiveVideoChanged(itemLayout, view, isChecked));
        // Requests the live-video tag state; the switch is set from the string LiveData observed
        // in observeViewModel rather than here.
        viewModel.loadOnlyFansTag();
    }

    private void onAutoPlayClick(View v) {
        AutoPlayActivity.start(this);
    }

    /**
     * Writes the switch state straight to WatchSp; refreshViews reads it back on each resume.
     */
    private static void onBreakPointChanged(ItemLayout itemLayout, CompoundButton view, boolean isChecked) {
        WatchSp.getInstance().setBreakPointPlay(isChecked);
    }
    private void onClearCacheClick(View v) {
        showClearCacheDialog();
    }
    private void setTranslucentStatusBar(View v) {
        KidsWatchGuideActivity.start(this);
    }
    private void onLiveVideoChanged(ItemLayout itemLayout, CompoundButton view, boolean isChecked) {
        Log.i("WatchSetting", "initView:isChecked "+isChecked);
        // Forwards the new state to the view model; nothing is stored locally.
        viewModel.updateOnlyFansTag(isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume, not only in initViews, picks up an auto-play mode chosen in
        // AutoPlayActivity.
        refreshViews();

    }

    private void refreshViews() {
        autoPlayItem.setValue(PlayModeText.getAutoPlayText(WatchSp.getInstance().getAutoPlay()));
        breakPointItem.setChecked(WatchSp.getInstance().isBreakPointPlay());
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getStringLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Log.i("WatchSetting", "onChanged: 1111"+o);
                // The value is compared by its string form, so only exactly "true" checks the
                // switch; anything else unchecks it.
                if(o.toString().equals("true")){
                    liveVideoItem.setChecked(true);
                }else{
                    liveVideoItem.setChecked(false);
                }

            }
        });

        // A watch_main_restart event finishes this screen.
        LiveBus.get().with("watch_main_restart", Integer.class).observeEvent(this, integer -> onRestartEvent(integer));
    }

    private void onRestartEvent(Integer event) {
        finish();
    }

    private void showClearCacheDialog() {
        DialogHelper.showDialog(this, R.drawable.watch_icon_dialog_alert, "", StringUtils2.getString(R.string.watch_setting_clear_cache_desc_new), StringUtils2.getString(R.string.watch_setting_continue), StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // Confirming clears the video player's cache through the GSYVideoPlayer cache
                // manager and then the app cache through CacheUtil; cancelling does nothing.
                com.shuyu.gsyvideoplayer.cache.CacheFactory.getCacheManager().clearCache(WatchSettingActivity.this, null, null);
                CacheUtil.clearCache(WatchSettingActivity.this.context);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}

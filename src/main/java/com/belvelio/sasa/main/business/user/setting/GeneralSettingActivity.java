/*
 * Drives the general settings screen: download-rule rows for images, audio, video and files, a
 * save-to-phone switch, chat wallpaper, language, history clearing, backup and cache. On each
 * resume, refreshItemTags asks the shared SettingViewModel for the stored rules and tags each
 * download row with its type code. applyAuthorities then writes the returned values onto the rows,
 * and a row tap forwards both tags to DownloadSettingActivity. The wallpaper action sheet starts a
 * camera or gallery pick whose result arrives in onActivityResult under request code 4097 or 10,
 * and the chosen image is saved as the global chat background.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.ChatBgPrefs;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.google.GoogleDriveHomeActivity;
import com.zhihu.matisse.Matisse;

import java.util.List;

public class GeneralSettingActivity extends AbsLifecycleActivity<SettingViewModel> {

    /**
     * Each download row has two view tag slots: tagKey holds the rule type code passed to
     * DownloadSettingActivity, and tagValue holds the current rule value loaded from the view
     * model.
     */
    private static final int tagKey = R.id.tag_key;
    private static final int tagValue = R.id.tag_value;

    private ItemLayout imageItem;
    private ItemLayout audioItem;
    private ItemLayout videoItem;
    private ItemLayout fileItem;
    private ItemLayout saveMobileItem;
    private ItemLayout clearItem;
    private ItemLayout backupItem;
    private ItemLayout clearCacheItem;

    /**
     * The method-reference listeners are kept in fields so that every row registered with one of
     * them shares the same instance.
     */
    private ItemLayout.OnCheckedChangeListener checkListener = this::onSaveMobileChecked;
    private View.OnClickListener clickListener = this::onSettingItemClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItemTags();
    }

    private void initViews(){
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.me_ctrl_general));
        titleBar.setLeftText("").setOnClickListener(this);

        imageItem = findViewById(R.id.il_image);
        audioItem = findViewById(R.id.il_audio);
        videoItem = findViewById(R.id.il_video);
        fileItem = findViewById(R.id.il_file);
        saveMobileItem = findViewById(R.id.il_save_mobile);

        clearItem = findViewById(R.id.il_clear);
        backupItem = findViewById(R.id.il_backup);
        clearCacheItem = findViewById(R.id.il_clear_cache);

        // These three rows use the activity itself as listener and are dispatched in onClick by
        // view id, while the four download rows below go to onSettingItemClick.
        clearItem.setOnClickListener(this);
        backupItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);

        imageItem.setOnClickListener(clickListener);
        audioItem.setOnClickListener(clickListener);
        videoItem.setOnClickListener(clickListener);
        fileItem.setOnClickListener(clickListener);

        saveMobileItem.setOnCheckedChangeListener(checkListener);

        findViewById(R.id.itemChatWallpaper).setOnClickListener(this::onWallpaperClick);
        findViewById(R.id.il_language).setOnClickListener(this::onLanguageClick);
    }

    private void onWallpaperClick(View view){
        showPhotoSourceDialog();
    }

    private void onLanguageClick(View view){
        openActivity(LanguageActivity.class);
    }

    /**
     * Runs on every onResume, so returning from DownloadSettingActivity reloads the rules and
     * shows the edited value. The type codes here must match getItemByType; otherwise a loaded
     * value lands on a different row from the one that opens the matching editor.
     */
    private void refreshItemTags(){
        viewModel.loadAuthorities();
        imageItem.setTag(tagKey, 13);
        audioItem.setTag(tagKey, 15);
        videoItem.setTag(tagKey, 14);
        fileItem.setTag(tagKey, 16);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAuthorityLiveData().observe(this, this::applyAuthorities);
        viewModel.getAuthorityUpdateLiveData().observe(this, this::onAuthorityChanged);
    }

    /**
     * A null list is ignored. For each bean the row is looked up first, even for type 17, which
     * has no row in getItemByType and only sets the switch, checked exactly when the value is 1.
     * Other types that have a row get display text from getAuthorityText and the raw value stored
     * under tagValue; unknown types are skipped. Example: type 14 with value 2 shows the
     * wifi-and-cellular text on the video row and tags it with 2.
     */
    private void applyAuthorities(List<SettingAuthorityBean> authorityBeans){
        if(authorityBeans!=null){
            ItemLayout item;
            for(SettingAuthorityBean authorityBean : authorityBeans) {
                item = getItemByType(authorityBean.getType());

                // type 17 is the "save to phone" switch
                if(authorityBean.getType()==17) {
                    saveMobileItem.setChecked(authorityBean.getValue()==1);
                }else if(item!=null){
                    item.setValue(getAuthorityText(authorityBean.getValue()));
                    item.setTag(tagValue, authorityBean.getValue());
                }
            }
        }
    }

    /**
     * Reacts only to update results for type 17 with status 2, flipping the switch's checked
     * state; other statuses and types are left alone here.
     */
    private void onAuthorityChanged(SettingAuthorityBean authorityBean){
        if(authorityBean.isStatus()==2 && authorityBean.getType()==17) {
            saveMobileItem.toggleSwitch();
        }
    }

    /**
     * Sends 1 under type 17 when the switch is turned on and 0 when it is turned off.
     */
    private void onSaveMobileChecked(ItemLayout item, CompoundButton v, boolean isChecked){
        viewModel.setAuthority(17, isChecked ? 1:0);
    }

    /**
     * The value defaults to 0 when no rule has been loaded yet for the row. The key tag is cast
     * without a null check; it is set in refreshItemTags during onResume, before the row can be
     * tapped.
     */
    private void onSettingItemClick(View item){
        int value = 0;
        Object tagV = item.getTag(tagValue);
        if(tagV!=null){
            value = (int) tagV;
        }
        DownloadSettingActivity.start(this, (int)item.getTag(tagKey), value);
    }

    @Override
    public void onClick(View v) {
        // A clicked view other than these three rows, such as the title bar's left text registered
        // in initViews, matches none of the branches here.
        super.onClick(v);
        if (viewId == R.id.il_clear) {
            showClearHistoryDialog();
        } else if (viewId == R.id.il_backup) {
            openActivity(GoogleDriveHomeActivity.class);
        } else if(viewId == R.id.il_clear_cache){
            openActivity(ClearCacheActivity.class);
        }
    }

    /**
     * The delete button wipes every stored message through MessageDao and then shows a success
     * toast; both buttons close the dialog.
     */
    private void showClearHistoryDialog() {
        new ConfirmDialog(this).setIconRes(0)
                  .setTitle(StringUtils2.getString(R.string.me_tip_clean_history_title))
                  .setContent(StringUtils2.getString(R.string.me_tip_clean_history_all))
                  .setOkText(StringUtils2.getString(R.string.common_ctrl_del))
                  .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                  .setListener(new ConfirmDialog.ConfirmListener() {
                      @Override
                      public void onOkClick(ConfirmDialog dialog) {
                          MessageDao.getInstance().clearAllData();
                          ToastUtil.showCustomToastRes(R.string.common_txt_sus);
                          dialog.dismiss();
                      }
                      @Override
                      public void onCancelClick(ConfirmDialog dialog) {
                          dialog.dismiss();
                      }
                  }).buildDialog().show();
    }

    /**
     * Maps a rule value to its label: 0 is never, 1 is wifi only, and 2 is wifi and cellular. Any
     * other value shows an empty string.
     */
    private String getAuthorityText(int value){
        switch (value){
            case 0:
                return StringUtils2.getString(R.string.me_txt_never);
            case 1:
                return StringUtils2.getString(R.string.me_txt_wifi);
            case 2:
                return StringUtils2.getString(R.string.me_txt_wifi_cellular);
            default:
                return "";
        }
    }

    /**
     * Returns null for codes not listed, including 17, so callers must check the result.
     */
    private ItemLayout getItemByType(int type){
        ItemLayout item = null;
        switch (type){
            case 13:
                item = imageItem;
                break;
            case 15:
                item = audioItem;
                break;
            case 16:
                item = fileItem;
                break;
            case 14:
                item = videoItem;
                break;
        }
        return item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10: picked from gallery, 4097: taken with the camera
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // Only the first path returned by the picker is used. It is saved as the background,
            // and the global flag is switched on.
            String path = Matisse.obtainPathResult(data).get(0);
            if (path != null) {
                ImageUtils.saveChatBackground(path, "0", 0);
                ChatBgPrefs.getInstance().setGlobalFlag(true);

            }
        } else if (requestCode == 4097 && resultCode == RESULT_OK) {
            // The camera screen returns the image path in the "url" extra; a missing extra or an
            // empty path leaves the current background unchanged.
            if (data != null && data.hasExtra("url")) {
                String path = data.getStringExtra("url");
                if (TextUtils.isEmpty(path)) return;
                ImageUtils.saveChatBackground(path, "0", 0);
                ChatBgPrefs.getInstance().setGlobalFlag(true);
            }

        }
    }

    private void showPhotoSourceDialog() {
        // The option order matters. Index 0 starts the camera with request code 4097 and index 1
        // starts the gallery picker with code 10, matching the checks in onActivityResult. Any
        // other index turns the global background off and posts CHAT_BG_GLOBAL_RESULT with no
        // payload.
        DialogHelper.showActionSheetArray(this, new String[]{StringUtils2.getString(R.string.common_ctrl_camera), StringUtils2.getString(R.string.common_ctrl_select_gallery), StringUtils2.getString(R.string.common_ctrl_use_default)}, new DialogHelper.OnSelectListener() {
            @Override
            public void onSelect(String[] which, int index) {
                if (index == 0) {
                    ShootVideoActivity.launch(GeneralSettingActivity.this, FileUtils2.getShootDir().getPath(), 2, 4097);
                } else if (index == 1) {
                    ImagePickerHelper.pickImagesOriginal(GeneralSettingActivity.this, 10);
                } else {
                    ChatBgPrefs.getInstance().setGlobalFlag(false);
                    LiveBus.getInstance().post(LiveBusKey.CHAT_BG_GLOBAL_RESULT, null);
                }
            }
        });
    }
}

/*
 * Shows the size of four kinds of stored data and clears each one on request. These are the
 * general cache handled by CacheManager, chat messages in the database, downloaded image, video
 * and audio files, and document files. The message, media and document sizes are recomputed on
 * every onResume through refreshAll, while the general cache size is set in initViews and again
 * after clearing it. Media and document deletion runs on TaskExecutor. Message deletion takes a
 * day count from a 0-to-7 picker and hands it to MessageDao. The activity also saves a chat
 * background picked through request codes 10 and 4097.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.belvelio.sasa.common.CacheUtil;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.DbManager;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.ChatBgPrefs;
import com.belvelio.sasa.common.util.CacheManager;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TaskExecutor;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemLayoutClearCache;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.main.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class ClearCacheActivity extends AbsLifecycleActivity<SettingViewModel> {

    /**
     * One row per kind of data, each with a clear button obtained through getClearTv.
     */
    private ItemLayoutClearCache cacheLayout;
    private ItemLayoutClearCache imLayout;
    private ItemLayoutClearCache dataLayout;
    private ItemLayoutClearCache documentsLayout;

    /**
     * Rebuilt on each showDayPicker call. The picker's listeners read this field, so they act on
     * the picker currently shown.
     */
    public OptionsPickerView pickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_clear_cache);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAll();
    }

    private void initViews() {
        // The title bar is looked up and styled here. Its left text is blank, and its clicks go to
        // onClick, which only calls super.
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.initStyle();
        titleBar.setBottomLineVisibility(View.GONE);
        titleBar.setTitle(StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_clear_cache));
        titleBar.setTitleColor(R.color.text_color_blue_purple);
        titleBar.setLeftText("").setOnClickListener(this);

        cacheLayout = (ItemLayoutClearCache) findViewById(R.id.il_clear_cache);
        cacheLayout.getClearTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearCache();
            }
        });
        imLayout = (ItemLayoutClearCache) findViewById(R.id.il_clear_cache_im);
        imLayout.getClearTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayPicker();
            }
        });
        dataLayout = (ItemLayoutClearCache) findViewById(R.id.il_clear_cache_data);
        dataLayout.getClearTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearData();
            }
        });
        documentsLayout = (ItemLayoutClearCache) findViewById(R.id.il_clear_cache_documents);
        documentsLayout.getClearTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearDocuments();
            }
        });

        // The general cache size is read only here and after confirmClearCache, not in refreshAll.
        // If reading it throws, the exception is printed and the row keeps its layout's default
        // value.
        try {
            cacheLayout.setValue(CacheManager.getCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private void refreshImCache() {
        MessageDao.getInstance().findAllMessages(new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> allUnDelList) {
                // With no messages, the row shows 0 KB even though the database file still has a
                // size.
                if (allUnDelList == null || allUnDelList.size() == 0) {
                    imLayout.setValue("0 KB");
                    return;
                }

                // The size shown is that of the whole database file, not of the messages alone.
                long imSize = DbManager.getDbFileSize(ClearCacheActivity.this.context);
                try {
                    imLayout.setValue(FileUtils2.formatSize(imSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshDataCache() {
        // Sums the three media cache directories on the calling thread. For example, 1 MB of
        // images, 2 MB of video and no audio give 3 MB, formatted by formatSize.
        long dataSize = FileUtils2.getDirSize(FileUtils2.getImageCacheDir())
                + FileUtils2.getDirSize(FileUtils2.getVideoCacheDir())
                + FileUtils2.getDirSize(FileUtils2.getAudioCacheDir());
        try {
            dataLayout.setValue(FileUtils2.formatSize(dataSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshDocumentsCache() {
        long fileSize = FileUtils2.getDirSize(FileUtils2.getFileCacheDir());
        try {
            documentsLayout.setValue(FileUtils2.formatSize(fileSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume, so these three sizes are fresh whenever the screen comes back into
     * view. The general cache row is left out.
     */
    private void refreshAll() {
        refreshImCache();
        refreshDataCache();
        refreshDocumentsCache();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 returns a Matisse selection. Only its first path is used: it is saved as
        // the chat background with "0" and 0, and the global flag is set.
        if(requestCode == 10 && resultCode == Activity.RESULT_OK){
            String uri = Matisse.obtainPathResult(data).get(0);
            if (uri != null) {
                ImageUtils.saveChatBackground(uri, "0", 0);
                ChatBgPrefs.getInstance().setGlobalFlag(true);
            }
        } else if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            // For request code 4097 the background arrives as a "url" extra. A missing intent, a
            // missing extra or an empty value changes nothing.
            if (data == null || !data.hasExtra("url")) {
                return;
            }

            String url = data.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ImageUtils.saveChatBackground(url, "0", 0);
            ChatBgPrefs.getInstance().setGlobalFlag(true);
        }


    }


    private void confirmClearCache() {


        // Cancel does nothing, here and in the other confirm dialogs.
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.watch_notice), StringUtils2.getString(R.string.watch_setting_clear_cache_desc_new), StringUtils2.getString(R.string.watch_setting_continue), StringUtils2.getString(R.string.common_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        try {
                            // Clears the cache, then rereads the size for the row, and only then
                            // lets CacheUtil clear its cache. If any step throws, the remaining
                            // steps are skipped and the exception is only printed.
                            CacheManager.clearCache(ClearCacheActivity.this.context);
                            cacheLayout.setValue(CacheManager.getCacheSize(appContext));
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

    private void confirmClearData() {
        // The message is formatted with selectedDays: the last day count picked for the chat
        // history row, or 0 if none has been picked yet.
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.watch_notice), StringUtils2.formatString(com.belvelio.sasa.main.R.string.me_tips_clear_cache_dialog_data, selectedDays),
                StringUtils2.getString(R.string.watch_setting_continue), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        DialogHelper.showLoading(ClearCacheActivity.this.context, StringUtils2.getString(com.belvelio.sasa.main.R.string.wallet_tip_processing));
                        // The deletions run in sequence on a background thread; hideLoading and
                        // the size refresh are posted back to the main thread once they are done.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils2.deleteDir(FileUtils2.getImageCacheDir());
                                FileUtils2.deleteDir(FileUtils2.getVideoCacheDir());
                                FileUtils2.deleteDir(FileUtils2.getAudioCacheDir());

                                // Besides the three cache directories, external folders for audio,
                                // images and video are removed. A folder is skipped when
                                // getExternalDir returns null for it.
                                File localDir = FileUtils2.getExternalDir("audio");
                                if (localDir != null) {
                                    FileUtils2.deleteDir(localDir);
                                }

                                localDir = FileUtils2.getExternalDir("Fendano Image");
                                if (localDir != null) {
                                    FileUtils2.deleteDir(localDir);
                                }

                                localDir = FileUtils2.getExternalDir("Fendano Video");
                                if (localDir != null) {
                                    FileUtils2.deleteDir(localDir);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.hideLoading();
                                        // Only the media row is refreshed; the other rows keep
                                        // their values until the next onResume.
                                        refreshDataCache();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void confirmClearDocuments() {
        // Formats the same selectedDays as confirmClearData, although the deletion below does not
        // depend on it.
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.watch_notice), StringUtils2.formatString(com.belvelio.sasa.main.R.string.me_tips_clear_cache_dialog_file, selectedDays),
                StringUtils2.getString(R.string.watch_setting_continue), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        DialogHelper.showLoading(ClearCacheActivity.this.context, StringUtils2.getString(com.belvelio.sasa.main.R.string.wallet_tip_processing));
                        // Same pattern as confirmClearData: the cache directory first, then the
                        // external "file" folder if one is returned, off the main thread.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils2.deleteDir(FileUtils2.getFileCacheDir());

                                File localDir = FileUtils2.getExternalDir("file");
                                if (localDir != null) {
                                    FileUtils2.deleteDir(localDir);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.hideLoading();
                                        // Only the documents row is refreshed here.
                                        refreshDocumentsCache();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Shared between the day picker and the dialog texts of the media and document rows. It starts
     * at 0.
     */
    int selectedDays = 0;

    /**
     * days is the picker index, so it lies between 0 and 7. MessageDao decides which messages
     * count as older than that.
     */
    private void confirmClearIm(int days) {
        DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.watch_notice), StringUtils2.formatString(com.belvelio.sasa.main.R.string.me_tips_clear_cache_dialog_im, days),
                StringUtils2.getString(R.string.watch_setting_continue), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        DialogHelper.showLoading(ClearCacheActivity.this.context, StringUtils2.getString(com.belvelio.sasa.main.R.string.wallet_tip_processing));
                        // In the callback, the loading dialog is hidden and the row refreshed
                        // whatever number of rows was deleted, including 0.
                        MessageDao.getInstance().deleteMessagesBefore(days, new UpdateOrDeleteCallback() {
                            @Override
                            public void onFinish(int rowsAffected) {
                                DialogHelper.hideLoading();
                                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.main.R.string.me_tips_cleared));
                                refreshImCache();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void showDayPicker() {
        List<String> dayPickerView = new ArrayList<>();
        // Builds eight labels, "0 days" to "7 days". The label at index i names i days, which is
        // why options1 can be used directly as the day count.
        for (int i = 0; i < 8; i++) {
            dayPickerView.add(i + " days");
        }

        pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // For example, picking "3 days" gives options1 = 3. That value is stored in
                // selectedDays and passed to confirmClearIm(3) before the picker closes.
                selectedDays = options1;
                confirmClearIm(selectedDays);
                pickerView.dismiss();
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // In the custom layout, tv_finish closes the picker without a choice.
                        // tv_add calls returnData, which hands the current choice to the select
                        // listener above.
                        final ImageButton tvSubmit = (ImageButton) v.findViewById(R.id.tv_finish);
                        TextView tvAdd = (TextView) v.findViewById(R.id.tv_add);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.dismiss();
                            }
                        });
                        tvAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickerView.returnData();
                            }
                        });
                    }
                })
                .build();
        pickerView.setPicker(dayPickerView);//添加数据源
        pickerView.show();
    }

}

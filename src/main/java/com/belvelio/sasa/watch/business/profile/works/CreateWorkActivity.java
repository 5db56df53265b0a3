/*
 * Collects a video's post details (title, cover, categories, tags, album and viewing permission)
 * and stores them in a CreateWorkBean row, then opens the upload list. A static starter launches
 * the screen. initViews wires the form and calls loadIntentData, which either restores a draft
 * through fillDraft or reads the path, duration and album extras. Both routes end in
 * loadVideoInfo, which measures the video, prepares the player and makes a cover. Picker screens
 * report back through LiveBus topics or onActivityResult, and saveDraft later reads the fields
 * they set. The save-draft menu writes the row at once with flag 1; confirm runs submit's checks
 * and the view model's sensitive-word check, whose result writes it with flag 0.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.bean.watch.WatchPrivacyBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.WatchTagSelectActivity;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchAlbumSelectBean;
import com.belvelio.sasa.watch.business.profile.category.CategoryListActivity;
import com.belvelio.sasa.watch.business.view.LinearItemView;
import com.belvelio.sasa.watch.dialog.AlbumSelectPopup;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import hubert.guide.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * Categories and tags are held in two forms: id lists restored from a draft, and entity lists
 * returned by the pickers. A non-null id list means the draft's choice has not been replaced yet,
 * and both onClick and saveDraft use the id list first.
 */
public class CreateWorkActivity extends BaseWatchActivity<WorkViewModel> {
    private NormalGSYVideoPlayer videoPlayer;
    private TextView countView;
    private EditText contentEdit;
    private View lineView;
    private LinearItemView categoryItemView, tagItemView, albumItemView, privacyItemView;
    private String videoPath;
    /**
     * videoDuration is in milliseconds: fillDraft multiplies the stored value by 1000 and
     * saveDraft divides by 1000. lastClickTime only serves the save-draft tap filter.
     */
    private long videoDuration, lastClickTime;
    /**
     * Upright display size: loadVideoInfo swaps the raw width and height when the metadata reports
     * a rotation. Both stay 0 if the metadata cannot be parsed.
     */
    private int videoWidth, videoHeight;
    private WatchAlbumSelectBean selectedAlbum;
    private ImageView coverView, thumbView;
    /**
     * coverPath must be non-empty for submit to proceed. It is replaced by the saved frame bitmap
     * and again by a crop result.
     */
    private String coverPath, albumId, albumName;
    /**
     * Null unless filled from a draft. A picker result sets it back to null, so the entity lists
     * take over.
     */
    private ArrayList<String> selectedCategoryIds, selectedTagIds;
    private ArrayList<CategoryResultEntity> categoryList = new ArrayList<>();
    private ArrayList<CategoryResultEntity> tagList = new ArrayList<>();
    /**
     * One bean per screen. fillDraft copies the draft's createTime and uuid into it, so saving
     * matches the same row by createTime.
     */
    private CreateWorkBean createWorkBean = new CreateWorkBean();
    private WatchPrivacyBean privacyBean;
    /**
     * File length in bytes, copied into the bean as its size.
     */
    private long videoSize;

    /**
     * The time extra lands in videoDuration, which saveDraft divides by 1000. Passing 0 makes
     * loadIntentData read the duration from the file instead.
     */
    public static void start(Context context, String path, long time) {
        Intent i = new Intent(context, CreateWorkActivity.class);
        i.putExtra("videoPath", path);
        i.putExtra("videoTime", time);
        context.startActivity(i);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, the activities above an instance of this screen that is
     * already in the task are closed, so the new path does not stack a second form.
     */
    public static void startClearTop(Context context, String path, long time) {
        Intent i = new Intent(context, CreateWorkActivity.class);
        i.putExtra("videoPath", path);
        i.putExtra("videoTime", time);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * A non-empty albumId makes loadIntentData lock the album row and show albumName.
     */
    public static void startWithAlbum(Context context, String path, long time, String albumId, String albumName) {
        Intent i = new Intent(context, CreateWorkActivity.class);
        i.putExtra("videoPath", path);
        i.putExtra("videoTime", time);
        i.putExtra("albumId", albumId);
        i.putExtra("albumName", albumName);
        context.startActivity(i);
    }

    /**
     * A draft launch carries only the serialized bean; loadIntentData then ignores the path, time
     * and album extras.
     */
    public static void startDraft(Context context, CreateWorkBean createWorkBean) {
        Intent i = new Intent(context, CreateWorkActivity.class);
        i.putExtra("draft_data", createWorkBean);
        context.startActivity(i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_post_video;
    }

    @Override
    public void initViews() {
        videoPlayer = findViewById(R.id.gsy_video_player);
        titleBar2.setNavigationIcon(com.belvelio.sasa.post.R.drawable.post_close_black);
        titleBar2.setMenuText(StringUtils2.b(R.string.watch_ctrl_save_draft));
        titleBar2.menuText.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        titleBar2.menuIcon.setVisibility(View.GONE);
        titleBar2.menuText.setOnClickListener(v -> {
            // Ignore repeated taps within 500 ms
            long nowTime = System.currentTimeMillis();
            // A rejected tap still moves lastClickTime forward, so steady rapid tapping stays
            // ignored until a 500 ms gap occurs.
            if (nowTime - lastClickTime < 500) {
                lastClickTime = nowTime;
                return;
            }
            lastClickTime = nowTime;
            // Saves as a draft (isDraft 1); the save callback then opens the upload list.
            saveDraft(1);
        });
        countView = findViewById(R.id.tv_count);
        countView.setText("200");
        contentEdit = findViewById(R.id.et_post);
        contentEdit.setMaxLines(200);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining count uses the trimmed length. For example, "  hello " counts as 5
                // and shows 195.
                countView.setText(String.valueOf(200 - contentEdit.getText().toString().trim().length()));
            }
        });
        lineView = findViewById(R.id.line_edit);
        // The underline colour follows the edit field's focus.
        contentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lineView.setBackgroundResource(R.color.text_color_green_light);
            } else {
                lineView.setBackgroundResource(R.color.color_line_light);
            }
        });
        categoryItemView = findViewById(R.id.rl_category);
        tagItemView = findViewById(R.id.rl_tag);
        albumItemView = findViewById(R.id.rl_album);
        privacyItemView = findViewById(R.id.rl_privacy);
        coverView = findViewById(R.id.iv_cover);
        // Each of these rows, and confirm, is routed through onClick.
        findViewById(R.id.rl_cover).setOnClickListener(this);
        categoryItemView.setOnClickListener(this);
        tagItemView.setOnClickListener(this);
        albumItemView.setOnClickListener(this);
        privacyItemView.setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        // This must run after the views above are found, because loading fills the album and
        // privacy rows and the player.
        loadIntentData();
    }

    /**
     * The width is the screen width minus 30dp. Landscape video gets 16:9; portrait or square gets
     * 4:3 tall. On a 1080px screen at density 3, the width is 990, the landscape height is
     * 990*9/16 = 556 after integer division, and the portrait height is 1320. When the size is
     * unknown (0 by 0), the portrait branch applies.
     */
    private void adjustPlayerSize() {
        int width = ScreenUtils.getScreenWidth(context) - ScreenUtil.dpToPx(30f);
        videoPlayer.getLayoutParams().height = width * 9 / 16;
        videoPlayer.getLayoutParams().width = width;

        if (videoWidth <= videoHeight) {
            // 竖屏视频比例4:3
            videoPlayer.getLayoutParams().height = width * 4 / 3;
        }
    }

    private void loadIntentData() {
        CreateWorkBean createWorkBean = (CreateWorkBean) getIntent().getSerializableExtra("draft_data");
        if (createWorkBean != null) {
            fillDraft(createWorkBean);
        } else {
            videoPath = getIntent().getStringExtra("videoPath");
            // Without a draft or a path there is nothing to post, so the screen closes.
            if (TextUtils.isEmpty(videoPath)) {
                finish();
                return;
            }
            videoDuration = getIntent().getLongExtra("videoTime", 0);
            // A zero duration from the caller is replaced by reading the file itself.
            if (videoDuration == 0) {
                videoDuration = MediaUtil.getDuration(videoPath);
            }
            loadVideoInfo();
            albumId = getIntent().getStringExtra("albumId");
            albumName = getIntent().getStringExtra("albumName");
            // An album passed at launch cannot be changed here. The locked row stops the popup, so
            // saveDraft falls back to albumId and albumName.
            if (!TextUtils.isEmpty(albumId)) {
                albumItemView.setClickable(false);
                albumItemView.setValue(albumName);
            } else {
                albumItemView.setClickable(true);
            }
            // New posts start at permission 0, which getPermissionText shows as the public option.
            privacyBean = new WatchPrivacyBean();
            privacyBean.setPermission(0);
            updatePrivacyValue(privacyItemView, privacyBean);
        }
    }


    @Override
    public void onClick(View v) {
        // The branches below read clickedViewId, a field of the base class, after super.onClick
        // has run.
        super.onClick(v);
        if (clickedViewId == R.id.rl_cover) {
            pickCover();
        } else if (clickedViewId == R.id.rl_category) {
            // A draft's stored ids are passed until a picker result replaces them with entities.
            if (selectedCategoryIds == null) {
                CategoryListActivity.startWithSelected(context, categoryList);
            } else {
                CategoryListActivity.startWithIds(context, selectedCategoryIds);
            }
        } else if (clickedViewId == R.id.rl_tag) {
            if (selectedTagIds == null) {
                WatchTagSelectActivity.start(this, tagList, 2);
            } else {
                WatchTagSelectActivity.startWithIds(this, selectedTagIds, 2);
            }
        } else if (clickedViewId == R.id.rl_album) {
            // This only requests the list. The popup opens when the getAlbumList observer receives
            // a non-null list.
            viewModel.loadAlbumIds();
        } else if (clickedViewId == R.id.rl_privacy) {
            // The current permission is passed so the privacy screen can show it. Its choice
            // returns on the watch_privacy_follow_list topic.
            if (privacyBean != null) {
                PrivacyWatchActivity.startWithPermission(activity, privacyBean.getPermission());
            } else {
                PrivacyWatchActivity.start(activity);
            }
        } else if (clickedViewId == R.id.tv_confirm) {
            submit();
        }
    }

    private void pickCover() {
        // Request code 30 is the one onActivityResult checks before starting the crop.
        ImagePickerHelper.pickImagesOriginal(this, 30);
    }


    /**
     * The order matters here. The player kernel and cache are chosen before setUp. The size is
     * read before the cover target and adjustPlayerSize use it. A missing frame ends the screen
     * before the player is styled.
     */
    private void loadVideoInfo() {
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXOPlayer内核支持
        com.shuyu.gsyvideoplayer.cache.CacheFactory.setCacheManager(ExoPlayerCacheManager.class);

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(videoPath);
        String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            retr.release();
        } catch (Exception ignored) {
        }
        // Any positive rotation swaps the sides. For example, 1920x1080 with rotation 90 becomes
        // width 1080 and height 1920, so the video is treated as portrait. A parse failure leaves
        // the previous values, which are 0 on first load.
        int value = rotation == null ? 0 : Integer.parseInt(rotation);
        try {
            if (value > 0) {
                videoWidth = Integer.parseInt(height);
                videoHeight = Integer.parseInt(width);
            } else {
                videoWidth = Integer.parseInt(width);
                videoHeight = Integer.parseInt(height);
            }
        } catch (Exception e) {
            LogUtils.logFormatted("获取视频宽高失败");
        }
        videoSize = new File(videoPath).length();


        videoPlayer.setUp(videoPath, false, "");
        thumbView = new ImageView(context);
        // A draft keeps its stored cover. Otherwise a frame is taken from the video, and if none
        // can be taken the user is told and the screen closes.
        if (TextUtils.isEmpty(coverPath)) {
            coverPath = MediaUtil.getVideoFramePath(videoPath);
            if (StringUtils2.b(coverPath)) {
                ToastUtil.showCustomToastText(StringUtils2.b(R.string.watch_tip_format_video_tips));
                finish();
                return;
            }
        }
        // The bitmap is requested at the video's own size, or at original size when that is
        // unknown. It is saved as a new file named by the current time, and coverPath then points
        // to that copy. Because this finishes asynchronously, coverPath changes after
        // loadVideoInfo has returned.
        MediaUtil.loadBitmap(coverPath, new CustomTarget<Bitmap>(videoWidth > 0 ? videoWidth : CustomTarget.SIZE_ORIGINAL, videoHeight > 0 ? videoHeight : CustomTarget.SIZE_ORIGINAL) {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                coverPath = ImageUtils2.saveBitmap(BaseApplication.getInstance(), resource, System.currentTimeMillis() + "", FileUtils2.getImageDir());
                ImageUtils.loadFile(thumbView, coverPath);
                ImageUtils.loadFile(coverView, coverPath);
            }
        });
        // The thumb view is filled when the bitmap arrives, so the player shows the cover before
        // playback.
        videoPlayer.setThumbImageView(thumbView);

        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.setIsTouchWiget(true);
        adjustPlayerSize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers take two steps: the picker result (code 30) starts a crop, and the crop result
        // sets the cover.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            // Only the first chosen image is used.
            final List<Uri> list = Matisse.obtainResult(data);
            // A square video takes the portrait branch, so its cover is cropped to 3:4.
            if (videoWidth > videoHeight) {
                // 横屏视频封面比例16:9
                ImageUtils2.startCropWithRatio(this, list.get(0), 16f, 9f);
            } else {
                // 竖屏视频封面比例3:4
                ImageUtils2.startCropWithRatio(this, list.get(0), 3f, 4f);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                Uri resultUri = UCrop.getOutput(data);
                assert resultUri != null;
                // The cropped file replaces the frame cover in both the player thumb and the form
                // preview.
                coverPath = resultUri.getPath();
                ImageUtils.loadFile(thumbView, coverPath);
                ImageUtils.loadFile(coverView, coverPath);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAlbumList().observe(this, list -> {
            if (list != null) {
                showAlbumPopup(list);
            }
        });
        // A created work is broadcast on watch_create_work_success and the screen closes.
        viewModel.getCreateWorkResult().observe(this, bean -> {
            if (bean != null) {
                LiveBus.get().post("watch_create_work_success", bean);
                finish();
            }
        });
        // A tag picker result replaces the entity list and drops the draft ids, so from now on
        // saveDraft builds ids from the entities.
        LiveBus.get().with("watch_select_tag", ArrayList.class).subscribe(this, list -> {
            selectedTagIds = null;
            tagList.clear();
            tagList.addAll(list);
            updateCategoryValue(tagItemView, tagList);
        });
        LiveBus.get().with("watch_select_category", ArrayList.class).subscribe(this, list -> {
            selectedCategoryIds = null;
            categoryList.clear();
            categoryList.addAll(list);
            updateCategoryValue(categoryItemView, categoryList);
        });
        LiveBus.get().with("watch_privacy_follow_list", WatchPrivacyBean.class).subscribe(this, bean -> {
            privacyBean = bean;
            updatePrivacyValue(privacyItemView, privacyBean);
        });
        // Any emission from the word check, whatever its value, saves the post with flag 0.
        viewModel.getWordsVerified().observe(this, b -> saveDraft(0));
    }

    private void updateCategoryValue(LinearItemView view, ArrayList<CategoryResultEntity> resultEntityList) {
        // The row shows only how many items are chosen. For example, three tags show "3".
        view.setValue(String.valueOf(resultEntityList.size()));
    }

    private void updatePrivacyValue(LinearItemView view, WatchPrivacyBean bean) {
        view.setValue(getPermissionText(bean.getPermission()));
    }

    /**
     * Values 0 to 3 map to the four visibility labels. Any other value gives an empty label.
     */
    private String getPermissionText(int permission) {
        String permissionTitle = "";
        if (permission == 0) {
            permissionTitle = StringUtils2.b(com.belvelio.sasa.post.R.string.watch_txt_setting_viewble_public);
        } else if (permission == 1) {
            permissionTitle = StringUtils2.b(com.belvelio.sasa.post.R.string.watch_txt_setting_viewble_subscribers_only);
        } else if (permission == 2) {
            permissionTitle = StringUtils2.b(com.belvelio.sasa.post.R.string.watch_txt_setting_viewble_followers);
        } else if (permission == 3) {
            permissionTitle = StringUtils2.b(com.belvelio.sasa.post.R.string.watch_txt_setting_viewble_just_me);
        }
        return permissionTitle;
    }

    private void showAlbumPopup(List<WatchAlbumSelectBean> list) {
        // The chosen album is kept in selectedAlbum, which saveDraft prefers over albumId. A null
        // title shows as empty.
        new AlbumSelectPopup(this, findViewById(R.id.rl_root), list, new AlbumSelectPopup.OnAlbumSelectListener() {
            @Override
            public void onItemSelected(Object object) {
                selectedAlbum = (WatchAlbumSelectBean) object;
                albumItemView.setValue(selectedAlbum.getTitle() == null ? "" : selectedAlbum.getTitle());
            }
        }).show();
    }

    /**
     * The title and cover are checked locally first. The saved result then arrives through the
     * getWordsVerified observer rather than from this method.
     */
    private void submit() {
        String content = contentEdit.getText().toString().trim();
        if (StringUtils2.b(content)) {
            ToastUtil.showCustomToastText(StringUtils2.b(R.string.watch_tip_please_add_title));
            return;
        }
        if (StringUtils2.b(coverPath)) {
            ToastUtil.showCustomToastText(StringUtils2.b(R.string.watch_tip_please_set_video_cover));
            return;
        }
        viewModel.verifySensitiveWords(content);
    }

    /**
     * Restores a saved post into the form. The stored duration is in seconds. For example, 12
     * becomes 12000 ms and is saved back as 12.
     */
    private void fillDraft(CreateWorkBean bean) {
        if (bean == null) {
            LogUtils.logFormattedWithTag("CreateWorkActivity", "草稿数据为空=========");
            return;
        }
        videoPath = bean.getVideoPath();
        coverPath = bean.getCoverPath();

        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        // Copying createTime keeps saveDraft's createTime condition pointed at this draft's row.
        createWorkBean.setCreateTime(bean.getCreateTime());
        createWorkBean.setCreateUuid(bean.getCreateUuid());

        albumId = bean.getAlbumId();
        videoDuration = bean.getDuration() * 1000L;

        if (videoDuration == 0) {
            videoDuration = MediaUtil.getDuration(videoPath);
        }
        albumName = bean.getAlbumName();
        // This runs before the title and selections are filled. It reuses the draft's coverPath,
        // so no new frame is extracted.
        loadVideoInfo();

        contentEdit.setText(bean.getTitle() == null ? "" : bean.getTitle());
        selectedCategoryIds = bean.getCategories();
        selectedTagIds = bean.getSubcategories();
        // Empty or missing lists leave the row without a count.
        if (selectedCategoryIds != null && selectedCategoryIds.size() > 0) {
            categoryItemView.setValue(String.valueOf(selectedCategoryIds.size()));
        }
        if (selectedTagIds != null && selectedTagIds.size() > 0) {
            tagItemView.setValue(String.valueOf(selectedTagIds.size()));
        }

        albumItemView.setValue(albumName == null ? "" : albumName);
        // Both the permission and its uid list are restored, so the privacy row and a later save
        // keep the draft's audience.
        privacyBean = new WatchPrivacyBean();
        privacyBean.setPermission(bean.getPermission());
        privacyBean.setUids(bean.getUids());
        updatePrivacyValue(privacyItemView, privacyBean);
    }


    /**
     * Copies the current form into the shared bean and writes it asynchronously. isDraft is 1 from
     * the save-draft menu and 0 after the word check.
     */
    private void saveDraft(int isDraft) {
        if (createWorkBean == null) {
            LogUtils.logFormattedWithTag("CreateWorkActivity", "createWorkBean 为空 -===================");
            return;
        }

        String content = contentEdit.getText().toString().trim();
        createWorkBean.setTitle(content);
        createWorkBean.setScreenHigh(videoHeight);
        createWorkBean.setScreenWide(videoWidth);
        createWorkBean.setSize(videoSize);
        // Draft ids are used when still present; otherwise ids are collected from the picker
        // entities.
        if (selectedTagIds != null) {
            createWorkBean.setSubcategories(selectedTagIds);
        } else {
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < tagList.size(); i++) {
                ids.add(tagList.get(i).getId());
            }
            createWorkBean.setSubcategories(ids);
        }

        if (selectedCategoryIds != null) {
            createWorkBean.setCategories(selectedCategoryIds);
        } else {
            ArrayList<String> ids = new ArrayList<>();
            for (int i = 0; i < categoryList.size(); i++) {
                ids.add(categoryList.get(i).getId());
            }
            createWorkBean.setCategories(ids);
        }

        // A popup choice wins over a stored album; an album passed in at launch locks the row, so
        // no popup choice is made. If there is neither, the album fields in the bean are left as
        // they were.
        if (selectedAlbum != null || albumId == null) {
            if (selectedAlbum != null) {
                createWorkBean.setAlbumId(selectedAlbum.getId());
                createWorkBean.setAlbumName(selectedAlbum.getTitle());
            }
        } else {
            createWorkBean.setAlbumId(albumId);
            createWorkBean.setAlbumName(albumName);
        }
        // Integer division drops partial seconds. For example, 15999 ms is stored as 15.
        createWorkBean.setDuration(videoDuration / 1000);
        createWorkBean.setCoverPath(coverPath);
        createWorkBean.setVideoPath(videoPath);

        if (privacyBean != null) {
            createWorkBean.setUids(privacyBean.getUids());
            createWorkBean.setPermission(privacyBean.getPermission());
        }

        createWorkBean.setDraft(isDraft);

        // The createTime condition selects the row to update, and a new row is stored when none
        // matches.
        createWorkBean.saveOrUpdateAsync("createTime=? ", String.valueOf(createWorkBean.getCreateTime())).listen(success -> {
            if (success) {
                // A successful write opens the upload list for either flag value. A failed write
                // is logged and a toast is shown, and the screen stays open.
                openActivity(UploadListActivity.class);
                finish();
            } else {
                LoganUtils.logUrgent("watch post db failed");
                ToastUtil.showCustomToastText(StringUtils2.b(com.belvelio.sasa.common.R.string.common_tip_failed));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Player playback follows the activity lifecycle.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All players are released when the screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }
}

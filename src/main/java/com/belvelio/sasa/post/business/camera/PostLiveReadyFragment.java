/*
 * Drives the screen where a user prepares a live broadcast: it runs a camera preview through a
 * short-video recorder and gathers a description, theme, location, feeling, tagged friends,
 * admins, privacy and a cover image into one PostMomentBean draft. Selection screens report back
 * through LiveBus events and ViewModel LiveData, and each handler writes into momentBean and
 * refreshes the composed description labels. Both start buttons only ask the ViewModel for an
 * existing stream. The stream observer then opens a reconnect dialog, a cancel-schedule dialog,
 * the anchor screen directly, or a start-now/schedule dialog. PrefsStore keys "liveSelectThem",
 * "liveNotice" and "liveMomentNoticeTime" carry state between this fragment and other screens. The
 * recorder exists only after the first onStart, so camera, flash and start actions depend on that
 * call having run.
 */
package com.belvelio.sasa.post.business.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;

import com.bigkoo.pickerview.TimePickerView;
import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean;
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.bean.watch.WatchPrivacyBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.live.LiveFileHttpUtilTwo;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.NotFocusableDialog;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.activtiy.LiveAppreciateActivity;
import com.belvelio.sasa.live.activtiy.LiveAppreciateInfoActivity;
import com.belvelio.sasa.live.activtiy.LiveAppreciateStatusActivity;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.LiveConfig;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.select.LiveNotificationsActivity;
import com.belvelio.sasa.post.business.select.SelectFeelingListActivity;
import com.belvelio.sasa.post.business.select.SelectFollowListActivity;
import com.belvelio.sasa.post.business.select.SelectThemListActivity;
import com.belvelio.sasa.post.business.setting.PrivacyActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import sun.mappal.models.HybridLocation;

/**
 * Fragment that owns the draft live post and the camera preview. It implements the dialog
 * LifecycleListener so dialog fragments shown from here can add and remove themselves in
 * openDialogs.
 */
public class PostLiveReadyFragment extends AbsLifecycleFragment<PostLiveViewModel> implements AbsDialogFragment.LifecycleListener {

    private LinearLayout pullStreamLayout;
    private ImageButton notifyButton;
    private TextView tapAddText, inputConfigText, configText, themeText, privacyValueText, appreciateValueText, privacyText, appreciateText, inputThemeText;
    private EditText commentEdit;
    private RadioGroup viewableGroup;
    private RadioButton radioOne, radioTwo;
    private ImageView bgImage, switchCameraButton, flashButton, flashOnButton;
    private LinearLayout coverLayout, coverLayoutHide;
    /**
     * Draft post that is finally passed to LiveAnchorActivity as the "PostMomentBean" extra.
     * initViews creates it, and the selection, privacy and cover callbacks fill its fields.
     */
    private PostMomentBean momentBean;
    /**
     * Decoded from the local file only after the cover upload succeeds, then shown in bgImage.
     */
    private Bitmap coverBitmap;
    private NotFocusableDialog alertDialog;
    private View controlsLayout;
    private Group groupView, inputGroup;
    private FeelingListBean feelingBean;
    /**
     * Last list delivered by either the friend-tag event or the admin event, since both handlers
     * overwrite it. It is passed back into SelectFollowListActivity.start when tagging.
     */
    private ArrayList<FollowListBean> followList;
    private PLRecordSetting recordSetting;
    /**
     * Created in initCamera on the first onStart and null before then. The flash, switch and start
     * paths call it without a null check.
     */
    private PLShortVideoRecorder recorder;
    private PLCameraSetting cameraSetting;
    private PLMicrophoneSetting micSetting;
    private PLVideoEncodeSetting videoEncodeSetting;
    private PLAudioEncodeSetting audioSetting;
    private PLFaceBeautySetting beautySetting;
    private GLSurfaceView previewView;

    /**
     * 1 while radioOne is checked in the alternate layout, otherwise 0, which is also the default
     * outside that layout. In the alternate layout it runs opposite to momentBean's viewable
     * value: type 1 pairs with viewable 0. It selects the theme screen mode and the privacy
     * screen, forces a non-empty description, and travels as the "type" extra.
     */
    private int viewableType;
    /**
     * Becomes true once the date picker confirms a date. The schedule dialog's confirm button does
     * nothing until then.
     */
    private boolean scheduleDateSet;
    /**
     * Date chosen in the date picker, in "yyyy/MM/dd" form.
     */
    private String scheduleDate;
    /**
     * Time chosen in the time picker, in "HH:mm" form. It may stay null, in which case scheduling
     * falls back to " 08:00".
     */
    private String scheduleTime;

    /**
     * One picker instance shared by the date and time rows of the schedule dialog. Each
     * show*Picker call replaces it, and dismissing the schedule dialog resets it to null.
     */
    private TimePickerView timePicker;

    private final int requestCode = 100;

    /**
     * Toggled between 0 and 1 by the switch button and forwarded as the "cameraId" extra. It
     * starts at 0 while the recorder is opened on the back camera.
     */
    private int cameraId;
    /**
     * One flag shared by both flash buttons, so each button's click also flips the state the other
     * button sees.
     */
    private boolean flashOn;

    /**
     * Guards initCamera so the recorder is built only on the first onStart and not again after
     * later restarts.
     */
    private boolean cameraPending = true;
    private String latitude;
    private String longitude;
    /**
     * Together with friendNames and feelingText, an empty string means "not chosen".
     * updateLiveDescription picks its sentence pattern from which of the three are non-empty.
     */
    private String locationName = "";
    private String friendNames = "";
    private String feelingText = "";
    /**
     * Read once when the fragment is constructed, then re-read on every location, feeling and
     * friend selection before the description is rebuilt.
     */
    private String nickname = UserCookies.getUserInfo().getNickname();
    /**
     * Latest activation status from either account observer. Appreciate clicks do nothing while it
     * is still null.
     */
    private LiveStarAccountInfoReq starAccountInfo;

    /**
     * Dialog fragments currently reported alive through onCreated and onDestroyed. It is created
     * in initViews, so earlier callbacks are skipped by their null check.
     */
    private HashSet<DialogFragment> openDialogs;

    /**
     * Read from the "index" argument when a bundle is present; otherwise it stays 0.
     */
    private int pageIndex;

    /**
     * Registered for the "POST_MOMENT_SETTING_VIEWABLE" bus event. Its body is empty, so those
     * events leave momentBean and the labels unchanged.
     */
    private static void onViewableSettingChanged(PostSettingViewableBean bean) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.post_fragment_camera_live;
    }

    /**
     * A null bundle leaves pageIndex at 0; view setup runs either way.
     */
    @Override
    public void initView(@Nullable Bundle bundle) {
        super.initView(bundle);
        if (bundle != null) {
            pageIndex = bundle.getInt("index");
        }
        initViews();
    }

    /**
     * Binds every view, routes most clicks to onClick, creates the draft bean and the dialog set,
     * starts the account check, and switches to the alternate layout when LiveConfig.useAltLayout
     * is set.
     */
    private void initViews() {
        ActivityRegistry.registerActivity(getActivity(), "PostLiveReadyFragment");
        momentBean = new PostMomentBean();
        // Default viewable value. The alternate-layout branch below overwrites it with 0 to match
        // radioOne being checked.
        momentBean.setViewable(1);

        // Clears the stored theme so the theme labels start empty for this screen. Sets the notice
        // flag to true, which the start paths later turn into setLiveNotify(0).
        PrefsStore.getInstance().putString("liveSelectThem", "");
        PrefsStore.getInstance().putBoolean("liveNotice", true);
        commentEdit = findView(R.id.et_tap_add);
        notifyButton = findView(R.id.btn_image_notify);
        tapAddText = findView(R.id.tv_tap_add);
        inputConfigText = findView(R.id.tv_input_config);
        themeText = findView(R.id.tv_theme);
        configText = findView(R.id.tv_config);
        privacyValueText = findView(R.id.tv_privacy_value);
        privacyValueText.setOnClickListener(this);
        privacyText = findView(R.id.tv_privacy);
        privacyText.setOnClickListener(this);
        appreciateValueText = findView(R.id.tv_appreciate_value);
        appreciateValueText.setOnClickListener(this);
        appreciateText = findView(R.id.tv_appreciate);
        appreciateText.setOnClickListener(this);
        inputThemeText = findView(R.id.tv_input_theme);
        findView(R.id.btn_start_live).setOnClickListener(this);
        findView(R.id.tv_tap_add).setOnClickListener(this);
        findView(R.id.tv_input_done).setOnClickListener(this);
        findView(R.id.btn_location).setOnClickListener(this);
        findView(R.id.btn_emoji).setOnClickListener(this);
        findView(R.id.btn_tag).setOnClickListener(this);
        findView(R.id.btn_theme).setOnClickListener(this);
        findView(R.id.btn_start_live_input).setOnClickListener(this);
        findView(R.id.btn_close).setOnClickListener(this);
        findView(R.id.btn_flash).setOnClickListener(this);
        switchCameraButton = findView(R.id.btn_switch_camera);
        pullStreamLayout = findView(R.id.lly_is_pull_stream);
        inputGroup = findView(R.id.input_group_view);
        bgImage = findView(R.id.lly_bg);
        coverLayout = findView(R.id.lly_lly);
        coverLayoutHide = findView(R.id.lly_lly_hide);
        radioOne = findView(R.id.radio_one);
        radioTwo = findView(R.id.radio_two);
        viewableGroup = findView(R.id.rg);
        switchCameraButton.setOnClickListener(this);
        flashButton = findView(R.id.btn_flash);
        flashOnButton = findView(R.id.btn_flash_on);
        flashOnButton.setOnClickListener(this);
        controlsLayout = findView(R.id.root_live_input);
        // The input panel stays hidden until the "tap to add" label is clicked.
        controlsLayout.setVisibility(View.GONE);
        groupView = findView(R.id.group_view);
        previewView = findView(R.id.preview);
        // The notify button goes straight to its own handler instead of through onClick.
        notifyButton.setOnClickListener(this::onNotifyClick);

        openDialogs = new HashSet<>();

        // Only sends the request. The result arrives through the star or guest account observers
        // registered in dataObserver.
        checkAccount();//检查直播间开通状态

        // The alternate layout shows the pull-stream panel, disables the camera and flash buttons
        // with static icons, hides the GL preview behind a background image, and starts with
        // radioOne selected.
        if (LiveConfig.useAltLayout) {
            pullStreamLayout.setVisibility(View.VISIBLE);
            switchCameraButton.setEnabled(false);
            flashButton.setEnabled(false);
            Drawable cameraDraw = getResources().getDrawable(R.drawable.live_icon_switch_camera_new);
            cameraDraw.setBounds(0, 0, cameraDraw.getMinimumWidth(), cameraDraw.getMinimumHeight());
            switchCameraButton.setImageDrawable(cameraDraw);
            Drawable flashDraw = getResources().getDrawable(R.drawable.live_icon_flash_light_new_off);
            flashDraw.setBounds(0, 0, flashDraw.getMinimumWidth(), flashDraw.getMinimumHeight());
            flashButton.setImageDrawable(flashDraw);
            findView(R.id.preview).setVisibility(View.GONE);
            findView(R.id.bg_imageView).setVisibility(View.VISIBLE);

            // Checks radioOne both through the group and directly, and sets the matching type and
            // viewable pair (1 and 0) before the change listener is attached.
            viewableGroup.check(radioOne.getId());
            radioOne.setChecked(true);
            viewableType = 1;
            momentBean.setViewable(0);
            // Only radioOne versus not-radioOne matters here. Both branches set the same privacy
            // label text; they differ in input-group visibility and in the type/viewable pair.
            viewableGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (radioOne.isChecked()) {
                        inputGroup.setVisibility(View.INVISIBLE);
                        viewableType = 1;
                        momentBean.setViewable(0);
                        privacyValueText.setText(StringUtils2.getString(R.string.post_txt_setting_viewble_public));
                    } else {
                        inputGroup.setVisibility(View.VISIBLE);
                        viewableType = 0;
                        momentBean.setViewable(1);
                        privacyValueText.setText(StringUtils2.getString(R.string.post_txt_setting_viewble_public));
                    }
                }
            });
        }

        bgImage.setOnClickListener(this::onCoverClick);
    }

    private void onNotifyClick(View view) {
        startActivity(new Intent(context, LiveNotificationsActivity.class));
    }

    private void onCoverClick(View view) {
        showCoverPicker();
    }


    /**
     * Action sheet with two entries. Index 0 opens the camera capture and index 1 opens the
     * gallery; onCoverActionSelected handles both.
     */
    private void showCoverPicker() {
        DialogHelper.showActionSheetArray(
                getActivity(),
                new String[]{
                        StringUtils2.getString(R.string.main_image_take_photo),
                        StringUtils2.getString(R.string.main_image_choose_gallery)
                }, this::onCoverActionSelected);
    }

    /**
     * Any index other than 0 or 1 does nothing. The gallery call passes 10, the same value
     * onPickResult treats as a gallery result.
     */
    private void onCoverActionSelected(String[] tags, int which) {
        if (which == 0) {
            ShootVideoActivity.launch(getActivity(), FileUtils2.getShootDir().getPath(), 2, 4097);
        } else if (which == 1) {
            ImagePickerHelper.pickImagesSimple(getActivity(), 10);
        }
    }

    /**
     * Resolves the picked source path and opens the crop screen. When resultCode is 10, the first
     * Matisse path is used; any other code reads the "url" string extra. The crop output is a new
     * PNG in the crop directory named from the current milliseconds plus "_temp.png". The crop is
     * locked to 16:9. A null path or missing extra would fail when building the File.
     */
    public void onPickResult(int resultCode, Intent data) {
        String uri;
        if (resultCode == 10) {
            uri = Matisse.obtainPathResult(data).get(0);
            Log.i("ldw", "onActivityResult: " + uri);
        } else {
            uri = data.getStringExtra("url");
            Log.i("ldw", "onActivityResult: " + uri);
        }
        UCrop uCrop = UCrop
                .of(Uri.fromFile(new File(uri)),
                        Uri.fromFile(new File(FileUtils2.getCropDir(), System.currentTimeMillis() + "_temp.png")));
        // Options must be applied before the aspect ratio and start, because applyCropOptions
        // returns the builder that is used from here on.
        uCrop = applyCropOptions(uCrop, activity);
        uCrop.withAspectRatio(16, 9);
        uCrop.start(activity);
    }

    /**
     * Uploads the cropped image. On success the same local file is decoded as the preview, and the
     * server "master" value becomes momentBean's cover. On failure only a toast appears, so any
     * earlier cover stays in the bean. Progress callbacks are ignored.
     */
    public void uploadCover(String path) {
        LiveFileHttpUtilTwo.uploadImage(new File(path), new FileUploadCallback() {
            @Override
            public void onMainFailure(int i, String s) {
                ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
            }

            @Override
            public void onMainProgress(long l, long l1, boolean b) {

            }

            @Override
            public void onMainResponse(FileUploadBean masterBean) {
                coverBitmap = BitmapFactory.decodeFile(path);
                bgImage.setImageBitmap(coverBitmap);
                Log.i("ldw", "onMainResponse: " + masterBean.getMaster());
                momentBean.setCover(masterBean.getMaster());
                // Swaps the "add cover" layout for the one shown once a cover exists.
                coverLayout.setVisibility(View.GONE);
                coverLayoutHide.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets PNG output at quality 100, hides the bottom controls, and fixes the crop frame shape
     * while still allowing rotate, drag and scale. Colors and icons come from the camera library's
     * resources, so the Activity is needed only for getResources().
     */
    private static UCrop applyCropOptions(@NonNull UCrop uCrop, Activity activity) {
        final UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        options.setStatusBarColor(activity.getResources().getColor(com.cjt2325.cameralibrary.R.color.color_black));
        options.setShowCropGrid(true);
        options.setToolbarCancelDrawable(com.cjt2325.cameralibrary.R.drawable.toasty_ic_clear_white_48dp);
        options.setToolbarCropDrawable(com.cjt2325.cameralibrary.R.drawable.toasty_ic_check_white_48dp);
        options.setRotateEnabled(true);
        options.setDragFrameEnabled(true);
        options.setScaleEnabled(true);

        return uCrop.withOptions(options);
    }


    /**
     * Asks the ViewModel for the account activation state for the stored user type. It runs at
     * setup and again on each "live_account_activate_upload" event.
     */
    private void checkAccount() {
        viewModel.checkAccountActivated(PostPrefs.getInstance().getUserType());
    }

    /**
     * Builds all recorder settings from the RecordSettings tables and binds them to previewView in
     * one prepare call. The back camera is used, preview ratio index 1 and level index 5, software
     * encoding for audio and video, and a constant frame rate. Must run after views are bound,
     * because previewView is passed to prepare.
     */
    private void initCamera() {
        recorder = new PLShortVideoRecorder();

        // Set camera preview for the recorder
        cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);

        cameraSetting.setCameraPreviewSizeRatio(com.qiniu.video.b.RecordSettings.PREVIEW_SIZE_RATIOS[1]);
        cameraSetting.setCameraPreviewSizeLevel(com.qiniu.video.b.RecordSettings.PREVIEW_SIZE_LEVELS[5]);

        // Set microphone audio source for the recorder
        micSetting = new PLMicrophoneSetting();
        // Records in mono when the first configured channel count is 1 and in stereo for any other
        // value. The same count is reused for the audio encoder below.
        micSetting.setChannelConfig(com.qiniu.video.b.RecordSettings.AUDIO_CHANNEL_COUNTS[0] == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);

        // Set encoding type for the recorder
        videoEncodeSetting = new PLVideoEncodeSetting(context);
        videoEncodeSetting.setEncodingSizeLevel(com.qiniu.video.b.RecordSettings.ENCODING_SIZE_LEVELS[0]);
        videoEncodeSetting.setEncodingBitrate(com.qiniu.video.b.RecordSettings.ENCODING_BITRATES[0]);
        videoEncodeSetting.setHWCodecEnabled(false);
        videoEncodeSetting.setConstFrameRateEnabled(true);
        audioSetting = new PLAudioEncodeSetting();
        audioSetting.setHWCodecEnabled(false);
        audioSetting.setChannels(com.qiniu.video.b.RecordSettings.AUDIO_CHANNEL_COUNTS[0]);

        recordSetting = new PLRecordSetting();
        // Limits a recording to 120000 ms, which is 120 seconds.
        recordSetting.setMaxRecordDuration(120000L);
        recordSetting.setRecordSpeedVariable(true);
        recordSetting.setVideoCacheDir(com.qiniu.video.b.RecordPaths.VIDEO_CACHE_DIR);
        recordSetting.setVideoFilepath(com.qiniu.video.b.RecordPaths.VIDEO_FILE_PATH);

        beautySetting = new PLFaceBeautySetting(1.0f, 0.5f, 0.5f);

        // The recorder takes the preview surface and the five settings objects; the sixth argument
        // is passed as null.
        recorder.prepare(previewView, cameraSetting, micSetting, videoEncodeSetting, audioSetting, null, recordSetting);
    }

    /**
     * Dispatches by view id. Both start buttons only trigger loadObsStream, and the stream
     * observer in dataObserver decides what follows.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.btn_start_live) {
            if (viewModel != null) {
                viewModel.loadObsStream();
            }
        } else if (vId == R.id.btn_start_live_input) {
            if (viewModel != null) {
                viewModel.loadObsStream();
            }
        } else if (vId == R.id.tv_tap_add) {
            // Opens the editing panel: shows the keyboard, hides the main controls, and hides the
            // host tabs. The cast requires the host to be a PostShootVideoActivity, and
            // requireNonNull throws if the fragment is detached.
            EmoticonsKeyboardUtils.openSoftKeyboard(commentEdit);
            groupView.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.VISIBLE);
            ((PostShootVideoActivity) Objects.requireNonNull(getActivity())).setTabLayoutVisible(false);
            // In the alternate layout the extra input group is shown only while radioOne is
            // unchecked, mirroring the radio listener.
            if (LiveConfig.useAltLayout) {
                if (radioOne.isChecked()) {
                    inputGroup.setVisibility(View.GONE);
                } else {
                    inputGroup.setVisibility(View.VISIBLE);
                }
            }
        } else if (vId == R.id.tv_input_done) {
            // Closes the editing panel and copies its results to the summary labels.
            groupView.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.GONE);
            ((PostShootVideoActivity) Objects.requireNonNull(getActivity())).setTabLayoutVisible(true);
            String theme = PrefsStore.getInstance().getString("liveSelectThem");
            // With no feeling, friends or location chosen, the summary is cleared even if
            // inputConfigText still holds older text.
            if (TextUtils.isEmpty(feelingText) && TextUtils.isEmpty(friendNames) && TextUtils.isEmpty(locationName)) {
                configText.setText("");
            } else {
                configText.setText(inputConfigText.getText().toString());
            }
            String content = commentEdit.getText().toString();
            // An empty description shows the placeholder string instead of a blank label.
            if (StringUtils2.isNotEmpty(content)) {
                tapAddText.setText(content);
            } else {
                tapAddText.setText(StringUtils2.getString(R.string.post_txt_tap_add_description));
            }
            if (StringUtils2.isNotEmpty(theme)) {
                themeText.setText(StringUtils2.getString(R.string.post_txt_notification_live_stream) + " " + theme);
            } else {
                themeText.setText("");
            }
            hideSoftInput(commentEdit);
        } else if (vId == R.id.btn_location) {
            LocationActivity.start(context);
        } else if (vId == R.id.btn_emoji) {
            SelectFeelingListActivity.start(context, feelingBean);
        } else if (vId == R.id.btn_tag) {
            // Selection mode 2 is used only in the alternate layout with radioOne checked; every
            // other case uses mode 1.
            if (LiveConfig.useAltLayout) {
                if (radioOne.isChecked()) {
                    SelectFollowListActivity.start(context, followList, 2);
                } else {
                    SelectFollowListActivity.start(context, followList, 1);
                }
            } else {
                SelectFollowListActivity.start(context, followList, 1);
            }
        } else if (vId == R.id.btn_theme) {
            SelectThemListActivity.start(context, viewableType);
        } else if (vId == R.id.tv_privacy_value || vId == R.id.tv_privacy) {
            // viewableType 1 goes through the router's privacy setting and 0 opens
            // PrivacyActivity. The choice comes back through the privacy bus events observed in
            // dataObserver.
            if (viewableType == 1) {
                RouteNavigator2.toPrivacySetting();
            } else {
                PrivacyActivity.launch(activity);
            }
        } else if (vId == R.id.btn_close) {
            // Leaves the screen only after the user confirms; cancelling changes nothing.
            DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.post_tips_live_want_to_exit), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    activity.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (vId == R.id.btn_switch_camera) {
            onSwitchCameraClick();
        } else if (vId == R.id.btn_flash) {
            onFlashClick();
        } else if (vId == R.id.btn_flash_on) {
            onFlashOnClick();
        } else if (vId == R.id.tv_appreciate_value || vId == R.id.tv_appreciate) {
            // Routes by activation status. Status 0 opens the info screen with type 1 when the
            // account's user type is non-zero, otherwise 0. Status 1 opens the appreciate screen
            // with 1 for business users and 0 for others. Any other status opens the status
            // screen.
            if (starAccountInfo != null) {
                if (starAccountInfo.getStatus() == 0) {
                    int type = starAccountInfo.getAccount().getUserType() != 0 ? 1 : 0;
                    LiveAppreciateInfoActivity.start(context, type, starAccountInfo);
                } else if (starAccountInfo.getStatus() == 1) {
                    if (PostPrefs.getInstance().isBusinessUser()) {
                        LiveAppreciateActivity.start(context, 1);
                    } else {
                        LiveAppreciateActivity.start(context, 0);
                    }
                } else {
                    LiveAppreciateStatusActivity.start(context, starAccountInfo);
                }
            }
        }
    }

    /**
     * Returns early without touching the flag when the device has no flash. Otherwise it flips the
     * shared flag and acts only when the flag lands on false: the flash is disabled and this
     * button gets the off icon. For example, flashOn false, click gives true and nothing else
     * changes; a second click gives false and the flash turns off.
     */
    public void onFlashClick() {
        if (!recorder.isFlashSupport()) {
            return;
        }
        flashOn = !flashOn;
        if (!flashOn) {
            recorder.setFlashEnabled(false);

            flashButton.setActivated(flashOn);

            Resources res = getResources();
            Drawable flashDraw = res.getDrawable(
                    R.drawable.live_icon_flash_light_new_off
            );
            flashDraw.setBounds(0, 0, flashDraw.getMinimumWidth(), flashDraw.getMinimumHeight());
            flashButton.setImageDrawable(flashDraw);
        }
    }

    /**
     * Mirror of onFlashClick on the shared flag. It acts only when the flip lands on true,
     * enabling the flash and giving flashOnButton the on icon.
     */
    public void onFlashOnClick() {
        if (!recorder.isFlashSupport()) {
            return;
        }
        flashOn = !flashOn;
        if (flashOn) {
            recorder.setFlashEnabled(true);

            flashOnButton.setActivated(flashOn);
            Resources res = getResources();
            Drawable flashDraw = res.getDrawable(
                    R.drawable.live_icon_flash_light_new_on
            );
            flashDraw.setBounds(0, 0, flashDraw.getMinimumWidth(), flashDraw.getMinimumHeight());
            flashOnButton.setImageDrawable(flashDraw);
        }
    }

    /**
     * Switches the recorder's camera and flips cameraId. Only the 0 to 1 step resets flashButton
     * to the off icon and clears flashOn; the 1 to 0 step changes only the id. For example, 0
     * gives 1 with the flash flag cleared, and 1 gives 0 with the flag untouched.
     */
    public void onSwitchCameraClick() {
        recorder.switchCamera();

        if (cameraId == 1) {
            cameraId = 0;
        } else {
            cameraId = 1;
            Drawable cameraDraw = getResources().getDrawable(
                    R.drawable.live_icon_flash_light_new_off
            );
            cameraDraw.setBounds(0, 0, cameraDraw.getMinimumWidth(), cameraDraw.getMinimumHeight());
            flashButton.setImageDrawable(cameraDraw);
            flashOn = false;
        }
    }

    /**
     * Registers every LiveData and LiveBus observer with this fragment as lifecycle owner, so
     * deliveries follow the fragment's lifecycle.
     */
    @Override
    protected void dataObserver() {
        super.dataObserver();

        // A non-empty result from scheduleLive shows the success toast and closes the host
        // activity. An empty or null code is ignored.
        viewModel.getSubmitResult().observe(PostLiveReadyFragment.this, new Observer<String>() {
            @Override
            public void onChanged(String codeStr) {
                onScheduleSuccess(codeStr);
            }

            private void onScheduleSuccess(String codeStr) {
                if (!TextUtils.isEmpty(codeStr)) {
                    Log.i("ldw", "onChanged: 定时开播" + codeStr);
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_scheduled_successful));
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().finish();

                }
            }

        });

        // Each bus key feeds one handler, and each handler writes part of momentBean. The
        // location, feeling and friend handlers also rebuild the composed description.
        LiveBus.get().with(LiveBusKey.CHAT_LOCATION_RESULT, Intent.class).observe(this, this::onLocationResult);
        LiveBus.get().with("post_select_feeling_result", FeelingListBean.class).observe(this, this::onFeelingSelected);
        LiveBus.get().with("post_select_friend_result", Object.class).observe(this, this::onFriendsSelected);
        LiveBus.get().with("post_select_administrator_selected_data", Object.class).observe(this, this::onAdminsSelected);
        LiveBus.get().with("POST_MOMENT_SETTING_VIEWABLE", PostSettingViewableBean.class).observe(this, PostLiveReadyFragment::onViewableSettingChanged);
        LiveBus.get().with("POST_MOMENT_SETTING_PRIVACY", PostSettingPrivacyBean.class)
                .observe(this, this::onPrivacySelected);

        // Stores the status and labels the appreciate row "activated" only for status 0; any other
        // status shows "not activated".
        viewModel.getStarAccountInfo().observe(PostLiveReadyFragment.this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                updateStarAccount((LiveStarAccountInfoReq) o);
            }

            private void updateStarAccount(@Nullable LiveStarAccountInfoReq resp) {
                starAccountInfo = resp;
                if (resp.getStatus() == 0) {
                    appreciateValueText.setText(StringUtils2.getString(R.string.live_ctrl_activated));
                } else {
                    appreciateValueText.setText(StringUtils2.getString(R.string.live_ctrl_not_activated));
                }
            }
        });


        // Same handling for the guest account stream. Both observers write starAccountInfo, so
        // whichever emits last decides the appreciate routing.
        viewModel.getGuestAccountInfo().observe(PostLiveReadyFragment.this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                updateStarAccount((LiveStarAccountInfoReq) o);
            }

            private void updateStarAccount(@Nullable LiveStarAccountInfoReq resp) {
                starAccountInfo = resp;
                if (resp.getStatus() == 0) {
                    appreciateValueText.setText(StringUtils2.getString(R.string.live_ctrl_activated));
                } else {
                    appreciateValueText.setText(StringUtils2.getString(R.string.live_ctrl_not_activated));
                }
            }
        });

        // An activation event only triggers a fresh account check; the Boolean payload is not
        // read.
        LiveBus.get().with("live_account_activate_upload", Boolean.class).observe(this, this::onAccountActivated);

        // Decides the start path. If a stream already exists, the reconnect dialog opens.
        // Otherwise the alternate layout starts at once, and the standard layout opens the
        // start-now/schedule dialog.
        viewModel.getObsStreamInfo().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleObsStream((LiveObsStreamBean) o);
            }

            private void handleObsStream(LiveObsStreamBean bean) {
                if (null != bean && bean.getExist()) {
                    showReconnectDialog(bean);
                } else {
                    if (LiveConfig.useAltLayout) {
                        String content = commentEdit.getText().toString();
                        String theme = PrefsStore.getInstance().getString("liveSelectThem");

                        // A stored notice flag of true maps to notify value 0 and false maps to 1.
                        if (PrefsStore.getInstance().getBoolean("liveNotice")) {
                            momentBean.setLiveNotify(0);
                        } else {
                            momentBean.setLiveNotify(1);
                        }

                        // The scheduled time is stored as seconds since the epoch. If it is still
                        // in the future, the cancel-schedule dialog opens instead of going live;
                        // for example, a value 600 seconds ahead of now shows that dialog.
                        int liveTime = TimeUtils.NumberConverter.toInt(PrefsStore.getInstance().getString("liveMomentNoticeTime"));
                        Log.i("ldw", "onOkClick0: liveTime :" + liveTime);

                        if (liveTime > currentTimestamp()) {
                            showCancelScheduleDialog();
                        } else {
                            // In the alternate layout with type 1, an empty description stops the
                            // start with a toast.
                            if (LiveConfig.useAltLayout && viewableType == 1) {
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tips_live_add_description));
                                    return;
                                }
                            }

                            // Pauses the preview before launching the anchor screen and finishing
                            // this one. The extras carry the description, theme, type, draft bean
                            // and cameraId.
                            recorder.pause();
                            Intent intent = new Intent(context, LiveAnchorActivity.class);
                            intent.putExtra("content", content);
                            intent.putExtra("theme", theme);
                            intent.putExtra("type", viewableType);
                            intent.putExtra("PostMomentBean", momentBean);
                            intent.putExtra("cameraId", cameraId);
                            context.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        showAlertDialog();
                    }
                }
            }
        });

        LiveBus.get().with("watch_privacy_follow_list", WatchPrivacyBean.class).observe(this, this::onWatchPrivacyChanged);

    }

    /**
     * Takes the POI name when present, otherwise the address, and takes coordinates only when the
     * address is non-empty. For example, an address "A" with POI "B" gives "B", and "A" with no
     * POI gives "A". In every case the current fields, including earlier or null coordinates, are
     * written to momentBean and the description is rebuilt.
     */
    private void onLocationResult(Intent intent) {
        HybridLocation location = intent.getParcelableExtra("location");
        if (null != location) {
            String address = location.getAddress();
            if (!TextUtils.isEmpty(address)) {
                String poiName = location.getPoiName();
                locationName = address;
                if (!TextUtils.isEmpty(poiName)) {
                    locationName = poiName;
                }
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }
        momentBean.setLongitude(longitude);
        momentBean.setLocationName(locationName);
        momentBean.setLatitude(latitude);
        nickname = UserCookies.getUserInfo().getNickname();
        updateLiveDescription();
    }

    /**
     * A null payload is ignored. The sentence fragment starts and ends with a space because
     * updateLiveDescription appends it directly after the nickname.
     */
    private void onFeelingSelected(FeelingListBean data) {
        if (data != null) {
            feelingBean = data;
            momentBean.setEmoji(feelingBean);
            feelingText = " " + StringUtils2.getString(R.string.post_txt_notification_live_is) + " " + data.getFeelingValue() + " " + StringUtils2.getString(R.string.post_txt_notification_live_feeling_with) + " " + feelingBean.getFeelingName() + " ";
            nickname = UserCookies.getUserInfo().getNickname();
            updateLiveDescription();
        }
    }

    /**
     * The payload is cast to ArrayList<FollowListBean> without a type check. For a non-empty list,
     * the tag beans and names go into momentBean. The label joins names with the "and" string.
     * Above two entries, only the first two are used and the "others" string is added: [A, B, C]
     * becomes "A and B others", while [A, B] becomes "A and B". An empty list clears friendNames
     * but leaves the bean's earlier tag lists in place.
     */
    private void onFriendsSelected(Object followListBeans) {
        if (null != followListBeans) {
            followList = (ArrayList<FollowListBean>) followListBeans;
            if (null != followList && followList.size() > 0) {
                List<PostTagUserBean> postTagUserBeans = new ArrayList<>();
                List<String> tagNameList = new ArrayList<>();
                for (int i = 0; i < followList.size(); i++) {
                    FollowListBean followListBean = followList.get(i);
                    postTagUserBeans.add(new PostTagUserBean(followListBean.getUserType(), followListBean.getUserId(), followListBean.getFollowName(), followListBean.getFollowPic()));
                    tagNameList.add(followListBean.getFollowName());
                }
                momentBean.setTagNameList(tagNameList);
                momentBean.setTagList(postTagUserBeans);
            }
            StringBuilder builder = new StringBuilder();
            if (followList.size() > 2) {
                for (int i = 0; null != followList && i < followList.size(); i++) {
                    if (i <= 1) {
                        builder.append(i > 0 ? " " + StringUtils2.getString(R.string.post_txt_notification_live_and) + " " : "");
                        builder.append(followList.get(i).getFollowName());
                        builder.append(i == 1 ? " " + StringUtils2.getString(R.string.post_txt_notification_live_others) : "");
                    }
                }
            } else {
                for (int i = 0; null != followList && i < followList.size(); i++) {
                    builder.append(i > 0 ? " " + StringUtils2.getString(R.string.post_txt_notification_live_and) + " " : "");
                    builder.append(followList.get(i).getFollowName());
                }
            }
            friendNames = builder.toString();
            nickname = UserCookies.getUserInfo().getNickname();
            updateLiveDescription();
        }
    }

    /**
     * Same cast as the friend handler, but it only sets the admin list. It still overwrites
     * followList, which the tag button passes on.
     */
    private void onAdminsSelected(Object followListBeans) {
        if (null != followListBeans) {
            followList = (ArrayList<FollowListBean>) followListBeans;
            if (null != followList && followList.size() > 0) {
                List<PostTagUserBean> postTagUserBeans = new ArrayList<>();
                for (int i = 0; i < followList.size(); i++) {
                    FollowListBean followListBean = followList.get(i);
                    postTagUserBeans.add(new PostTagUserBean(followListBean.getUserType(), followListBean.getUserId(), followListBean.getFollowName(), followListBean.getFollowPic()));
                }
                momentBean.setAdminList(postTagUserBeans);
            }
        }
    }

    /**
     * Stores the privacy type as momentBean's viewable value. Types 1 to 5 each set a lock icon;
     * any other type keeps the previous icon. The follow list arrives as a JSON string of
     * FollowListBean. A non-empty list becomes comma-joined ids and types in matching order: ids 7
     * and 9 with types 0 and 1 give "7,9" and "0,1". A null or empty list leaves the earlier
     * others-fields unchanged.
     */
    private void onPrivacySelected(PostSettingPrivacyBean bean) {
        momentBean.setViewable(bean.getPrivacyType());
        Log.i("ldw", "initView: " + bean.getPrivacyType());
        Log.i("ldw", "Bean initView: " + bean.getFollowListBeanString());

        if (bean.getPrivacyType() == 1) {
            Drawable lockDraw = getResources().getDrawable(R.drawable.post_icon_privacy_public);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (bean.getPrivacyType() == 2) {
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_private);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (bean.getPrivacyType() == 3) {
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_followers);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (bean.getPrivacyType() == 4) {
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_visible_by);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (bean.getPrivacyType() == 5) {
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_exclude);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        }
        privacyValueText.setText(StringUtils2.getPrivacyLabel(bean.getPrivacyType()));
        String belongIds = bean.getFollowListBeanString();

        List<FollowListBean> tagList;

        tagList = new Gson().fromJson(belongIds, new TypeToken<List<FollowListBean>>() {
        }.getType());

        if (null != tagList && tagList.size() > 0) {

            StringBuilder ids = new StringBuilder();
            StringBuilder types = new StringBuilder();

            for (int i = 0; i < tagList.size(); i++) {
                FollowListBean data = tagList.get(i);
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(data.getUserId());
                if (types.length() > 0) {
                    types.append(",");
                }
                types.append(data.getUserType());
            }

            belongIds = ids.toString();
            String belongtypes = types.toString();
            momentBean.setOthersUserId(belongIds);
            momentBean.setOthersUserType(belongtypes);

        }

    }

    /**
     * The payload is unused; any activation event repeats the account check.
     */
    private void onAccountActivated(Boolean activeTime) {
        checkAccount();
    }

    /**
     * Stores the watch permission as momentBean's viewable value and updates the privacy row to
     * match.
     */
    private void onWatchPrivacyChanged(WatchPrivacyBean watchPrivacyBean) {
        Log.i("ldw", "dataObserver: watchPrivacyBean :" + watchPrivacyBean);
        momentBean.setViewable(watchPrivacyBean.getPermission());
        updateViewableLabel(watchPrivacyBean.getPermission());
    }

    /**
     * Permissions 0 to 3 each pick a label and icon. Any other value sets an empty label and keeps
     * the previous icon.
     */
    private void updateViewableLabel(int permission) {
        String viewable = "";
        if (permission == 0) {
            viewable = StringUtils2.getString(R.string.watch_txt_setting_viewble_public);
            Drawable lockDraw = getResources().getDrawable(R.drawable.post_icon_privacy_public);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (permission == 1) {
            viewable = StringUtils2.getString(R.string.watch_txt_setting_viewble_subscribers_only);
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_exclude);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (permission == 2) {
            viewable = StringUtils2.getString(R.string.watch_txt_setting_viewble_followers);
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_followers);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        } else if (permission == 3) {
            viewable = StringUtils2.getString(R.string.watch_txt_setting_viewble_just_me);
            Drawable lockDraw = getResources().getDrawable(R.drawable.icon_live_private);
            lockDraw.setBounds(0, 0, lockDraw.getMinimumWidth(), lockDraw.getMinimumHeight());
            privacyText.setCompoundDrawables(lockDraw, null, null, null);
        }
        privacyValueText.setText(viewable);
    }

    /**
     * Stream type 0 picks the reconnect set of four strings for title, content, OK and cancel; any
     * other type picks the second set. Touching outside does not dismiss it.
     */
    private void showReconnectDialog(final LiveObsStreamBean streamBean) {
        DialogHelper.showDialog(
                context,
                0,
                StringUtils2.getString(streamBean.getStreamType() == 0 ?
                        R.string.live_common_reconnect :
                        R.string.live_common_reconnect_start),
                StringUtils2.getString(streamBean.getStreamType() == 0 ?
                        R.string.live_common_check_live_now :
                        R.string.live_common_reconnect_start_content),
                StringUtils2.getString(streamBean.getStreamType() == 0 ?
                        R.string.live_common_waiting_reconnect_now :
                        R.string.live_common_check_right_now),
                StringUtils2.getString(streamBean.getStreamType() == 0 ?
                        R.string.live_common_waiting_ignore :
                        R.string.live_common_check_got_now),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // 执行连接直播
                        recorder.pause();
                        // Stores the existing stream's live id for later use only when it is
                        // non-empty; otherwise any stored id stays.
                        if (!TextUtils.isEmpty(streamBean.getLiveId())) {
                            Log.i("TAG 创建xin liveid", "onChanged: " + streamBean.getLiveId());
                            PrefsStore.getInstance().putString("liveId", streamBean.getLiveId());
                        }

                        Log.i("TAG", "onChanged: 如果有第三方推流");
                        Intent liveIntent = new Intent(context, LiveAnchorActivity.class);
                        liveIntent.putExtra("type", streamBean.getModuleType());
                        liveIntent.putExtra("createWorkBean", streamBean.getVideo());
                        // Module type 0 resumes with the bean saved on the existing stream, while
                        // other types send this screen's draft.
                        if (streamBean.getModuleType() == 0) {
                            liveIntent.putExtra("PostMomentBean", streamBean.getPostMomentBean());
                        } else {
                            liveIntent.putExtra("PostMomentBean", momentBean);
                        }
                        liveIntent.putExtra("liveObsStreamBean", streamBean);
                        context.startActivity(liveIntent);
                        activity.finish();
                    }

                    @Override
                    public void onCancel() {
                        // Declining asks the ViewModel to end the existing stream for its module
                        // type.
                        viewModel.quitLive(streamBean.getModuleType(), 1);
                    }
                }
        ).setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the summary sentence from the nickname plus whichever of friends, location and
     * feeling are set. Six of the eight combinations have a pattern; when none or all three are
     * set, the previous text is kept. For example, nickname "Ann" with only friendNames "Bo" gives
     * "Ann with Bo", using the resource strings.
     */
    private void updateLiveDescription() {
        if (StringUtils2.isNotEmpty(friendNames) && StringUtils2.isEmpty(locationName) && StringUtils2.isEmpty(feelingText)) {
            inputConfigText.setText(nickname + " " + StringUtils2.getString(R.string.post_txt_notification_live_with) + " " + friendNames);
        } else if (StringUtils2.isEmpty(friendNames) && StringUtils2.isEmpty(locationName) && StringUtils2.isNotEmpty(feelingText)) {
            inputConfigText.setText(nickname + feelingText);
        } else if (StringUtils2.isEmpty(friendNames)
                && StringUtils2.isNotEmpty(locationName) && StringUtils2.isEmpty(feelingText)
        ) {
            inputConfigText.setText(nickname + " " + StringUtils2.getString(R.string.post_txt_notification_live_and_at) + " " + locationName);
        } else if (StringUtils2.isNotEmpty(friendNames) && StringUtils2.isEmpty(locationName) && StringUtils2.isNotEmpty(feelingText)
        ) {
            inputConfigText.setText(nickname + " " + feelingText + StringUtils2.getString(R.string.post_txt_notification_live_with_only) + " " + friendNames);
        } else if (StringUtils2.isEmpty(friendNames) && StringUtils2.isNotEmpty(locationName) && StringUtils2.isNotEmpty(feelingText)) {
            inputConfigText.setText(nickname + " " + feelingText + " " + StringUtils2.getString(R.string.post_txt_notification_live_at) + " " + locationName);
        } else if (StringUtils2.isNotEmpty(friendNames) && StringUtils2.isNotEmpty(locationName) && StringUtils2.isEmpty(feelingText)) {
            inputConfigText.setText(nickname + " " + StringUtils2.getString(R.string.post_txt_notification_live_with_only) + " " + friendNames + " " + StringUtils2.getString(R.string.post_txt_notification_live_at) + " " + locationName);
        }
    }

    /**
     * Standard-layout dialog. "Start now" repeats the same notice, schedule and description checks
     * as the stream observer before launching the anchor screen. "Schedule" opens the date and
     * time dialog.
     */
    private void showAlertDialog() {
        alertDialog = buildAlertDialog(getActivity(), new ReadyDialogListener() {
            @Override
            public void onStartNow() {
                String content = commentEdit.getText().toString();
                String theme = PrefsStore.getInstance().getString("liveSelectThem");

                if (PrefsStore.getInstance().getBoolean("liveNotice")) {
                    momentBean.setLiveNotify(0);
                } else {
                    momentBean.setLiveNotify(1);
                }

                int liveTime = TimeUtils.NumberConverter.toInt(PrefsStore.getInstance().getString("liveMomentNoticeTime"));
                Log.i("ldw", "onOkClick0: liveTime :" + liveTime);

                if (liveTime > currentTimestamp()) {
                    showCancelScheduleDialog();
                } else {
                    if (LiveConfig.useAltLayout && viewableType == 1) {
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tips_live_add_description));
                            return;
                        }
                    }

                    recorder.pause();
                    Intent intent = new Intent(context, LiveAnchorActivity.class);
                    intent.putExtra("content", content);
                    intent.putExtra("theme", theme);
                    intent.putExtra("type", viewableType);
                    intent.putExtra("PostMomentBean", momentBean);
                    intent.putExtra("cameraId", cameraId);
                    context.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onSchedule() {
                showScheduleDialog(getActivity());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds and shows a centered dialog at 80% of the display width; on a 1080 px wide display
     * that is 864 px. Each button dismisses the dialog first and then calls its listener method.
     * With a null listener the buttons do nothing at all. Errors from show are caught and only
     * logged, and the dialog is returned either way.
     */
    private static NotFocusableDialog buildAlertDialog(
            final Activity context,
            final ReadyDialogListener listener
    ) {
        final NotFocusableDialog dialog = new NotFocusableDialog(context, R.style.DefaultDialog);

        dialog.setContentView(R.layout.video_album_dialog_alert);
        Window window = dialog.getWindow();

        /** 获得窗口宽度 */
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        final TextView cancelView = (TextView) dialog.findViewById(R.id.tv_cancle);
        final TextView ok0View = (TextView) dialog.findViewById(R.id.tv_ok0);
        final TextView ok1View = (TextView) dialog.findViewById(R.id.tv_ok1);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (v == cancelView) {
                        dialog.dismiss();
                        listener.onCancel();
                    } else if (v == ok0View) {
                        dialog.dismiss();
                        listener.onStartNow();
                    } else if (v == ok1View) {
                        dialog.dismiss();
                        listener.onSchedule();
                    }
                }
            }
        };
        cancelView.setOnClickListener(listener1);
        ok0View.setOnClickListener(listener1);
        ok1View.setOnClickListener(listener1);
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }
        return dialog;
    }

    /**
     * Schedule dialog with date and time rows. Returns null without showing anything when the
     * dialog has no window. Outside touches do not dismiss it, but back does.
     */
    private NotFocusableDialog showScheduleDialog(
            final Activity activity
    ) {

        final NotFocusableDialog dialog = new NotFocusableDialog(activity, R.style.dialog2);

        dialog.setContentView(R.layout.video_schedule_live_video_dialog);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        final TextView cancelView = dialog.findViewById(R.id.tv_cancle);
        final TextView ok0View = dialog.findViewById(R.id.tv_ok0);
        final LinearLayout ok2View = dialog.findViewById(R.id.lly_data);
        final LinearLayout ok3View = dialog.findViewById(R.id.lly_time);
        final LinearLayout rootView = dialog.findViewById(R.id.root);
        final TextView dataView = dialog.findViewById(R.id.tv_data);
        final TextView timeView = dialog.findViewById(R.id.tv_time);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cancelView) {
                    dialog.dismiss();
                } else if (v == ok0View) {
                    // Combines the chosen date and time in "yyyy/MM/dd HH:mm" form, using 08:00
                    // when no time was picked. A future time is stored in prefs, sent to
                    // scheduleLive with the description and draft, and the dialog closes. A time
                    // at or before now, or an unparseable one that yields 0, only shows a toast.
                    if (scheduleDateSet) {
                        String dateTime = TextUtils.isEmpty(scheduleTime) ? scheduleDate + " 08:00" : scheduleDate + " " + scheduleTime;
                        int liveTime = parseToTimestamp(dateTime);
                        int currentTime = currentTimestamp();
                        Log.i("ldw", "onClick: 当前时间戳" + currentTime);
                        Log.i("ldw", "onClick: 选中的时间戳" + liveTime);
                        if (currentTime < liveTime) {
                            PrefsStore.getInstance().putString("liveMomentNoticeTime", "" + liveTime);
                            viewModel.scheduleLive(liveTime, commentEdit.getText().toString(), momentBean);
                            dialog.dismiss();
                        } else {
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_scheduled_current_time));
                        }
                    }
                } else if (v == ok2View) {
                    // Builds a fresh picker for the row and shows it when it is not already
                    // visible. Both builders return early while a picker is showing, so the
                    // visible one is reused.
                    showDatePicker(rootView, dataView);
                    if (timePicker != null) {
                        if (!timePicker.isShowing()) {
                            timePicker.show(rootView);
                        }
                    }
                } else if (v == ok3View) {
                    showTimePicker(rootView, timeView);
                    if (timePicker != null) {
                        if (!timePicker.isShowing()) {
                            timePicker.show(rootView);
                        }
                    }
                }
            }
        };

        cancelView.setOnClickListener(listener1);
        ok0View.setOnClickListener(listener1);
        ok2View.setOnClickListener(listener1);
        ok3View.setOnClickListener(listener1);

        // Clearing the picker on dismiss makes the next schedule dialog build its own picker.
        dialog.setOnDismissListener(di -> onScheduleDismiss(di));

        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }
        return dialog;
    }

    private void onScheduleDismiss(DialogInterface di) {
        timePicker = null;
    }

    /**
     * Parses "yyyy/MM/dd HH:mm" in the default time zone and returns whole seconds since the
     * epoch. Any parse or conversion failure returns 0.
     */
    public int parseToTimestamp(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = format.parse(time);
            return TimeUtils.NumberConverter.toInt(date.getTime() / 1000 + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Current time in whole seconds, matching the units of parseToTimestamp and the stored
     * schedule time. Returns 0 if conversion fails.
     */
    private int currentTimestamp() {
        try {
            return TimeUtils.NumberConverter.toInt(System.currentTimeMillis() / 1000 + "");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Called by dialog fragments given this listener. Null dialogs, and calls made before
     * openDialogs exists, are ignored.
     */
    @Override
    public void onCreated(AbsDialogFragment dialog) {
        if (openDialogs != null) {
            if (dialog != null) {
                openDialogs.add(dialog);
            }
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment dialog) {
        if (openDialogs != null) {
            if (dialog != null) {
                openDialogs.remove(dialog);
            }
        }
    }

    /**
     * Shown when a future scheduled time is stored. Confirming runs the description check, removes
     * the stored scheduled time, pauses the preview, and launches the anchor screen with the same
     * extras as the other start paths. Cancelling does nothing.
     */
    private void showCancelScheduleDialog() {
        LivePublicDialogFragment dialog = new LivePublicDialogFragment();
        dialog.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", "Cancel schedule live video?");
        bundle.putString("mContent", "Cancel schedule live video?");
        bundle.putString("mOk0", "Confirm");
        bundle.putString("mCancel", "Cancel");
        dialog.setArguments(bundle);

        dialog.show(getFragmentManager(), "LivePublicDialogFragment");

        dialog.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                String content = commentEdit.getText().toString();
                String theme = PrefsStore.getInstance().getString("liveSelectThem");

                if (LiveConfig.useAltLayout && viewableType == 1) {
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tips_live_add_description));
                        return;
                    }
                }
                // Removing the stored time keeps later start attempts from reopening this dialog
                // for the same schedule.
                PrefsStore.getInstance().putString("liveMomentNoticeTime", "");
                recorder.pause();
                Intent intent = new Intent(context, LiveAnchorActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("theme", theme);
                intent.putExtra("type", viewableType);
                intent.putExtra("PostMomentBean", momentBean);
                intent.putExtra("cameraId", cameraId);
                context.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Year, month and day only. Calendar.set months are zero-based, so 0 is January and 11 is
     * December for the range bounds. Confirming marks the date as set and shows it in dataView.
     */
    private void showDatePicker(final LinearLayout rootView, final TextView dataView) {
        if (timePicker != null) {
            if (timePicker.isShowing()) {
                return;
            }
        }
        // The picker opens at the current date and time.
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2010, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2030, 11, 28);

        //时间选择器
        timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                scheduleDateSet = true;
                scheduleDate = formatDate(date);
                dataView.setText(scheduleDate);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .setTextColorCenter(0xFF444444)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBgColor(0xffffff)
                .setDecorView(rootView)
                .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .build();
    }

    /**
     * Hours and minutes only, with the same range and styling as the date picker. Confirming does
     * not change scheduleDateSet, so a time alone cannot schedule.
     */
    private void showTimePicker(final LinearLayout rootView, final TextView timeView) {
        if (timePicker != null) {
            if (timePicker.isShowing()) {
                return;
            }
        }
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(2010, 0, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2030, 11, 28);

        //时间选择器
        timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                scheduleTime = formatTime(date);
                timeView.setText(scheduleTime);
            }
        }).setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("", "", "", "", "", "")
                .isCyclic(false)
                .setTextColorCenter(0xFF444444)
                .setContentSize(21)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBgColor(0xffffff)
                .setDecorView(rootView)
                .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .build();
    }


    /**
     * A new formatter per call gives the "yyyy/MM/dd" form that parseToTimestamp expects before
     * the time part.
     */
    public static String formatDate(Date date) {
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    /**
     * 24-hour "HH:mm" form, appended after a space to the date string.
     */
    public static String formatTime(Date date) {
        DateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the recorder once, on the first start. Later restarts reuse it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (cameraPending) {
            cameraPending = false;
            initCamera();
        }
    }

    /**
     * Pauses the preview when the fragment is hidden; before the first onStart there is nothing to
     * pause.
     */
    @Override
    protected void onFragmentInvisible() {
        super.onFragmentInvisible();
        if (null != recorder) {
            recorder.pause();
        }
    }

    /**
     * Refreshes the theme label from prefs, since the theme screen may have changed it, then
     * resumes the preview if the recorder exists.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        visible = true;
        String theme = PrefsStore.getInstance().getString("liveSelectThem");
        if (null != inputThemeText) {
            if (StringUtils2.isNotEmpty(theme)) {
                inputThemeText.setText(StringUtils2.getString(R.string.post_txt_notification_live_stream) + " " + theme);
            } else {
                inputThemeText.setText("");
            }
        }

        if (recorder != null) {
            recorder.resume();
        }
    }

    /**
     * Repeats the theme label refresh on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        String theme = PrefsStore.getInstance().getString("liveSelectThem");
        if (StringUtils2.isNotEmpty(theme)) {
            inputThemeText.setText(StringUtils2.getString(R.string.post_txt_notification_live_stream) + " " + theme);
        } else {
            inputThemeText.setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Releases the recorder when the fragment is destroyed, if it was ever built.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != recorder) {
            recorder.destroy();
        }
    }

    /**
     * Hides the keyboard using the edit field's window token.
     */
    public void hideSoftInput(EditText v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Callbacks of the start dialog built by buildAlertDialog. The dialog is always dismissed
     * before a callback runs.
     */
    public interface ReadyDialogListener {
        void onStartNow();

        void onSchedule();

        void onCancel();
    }
}

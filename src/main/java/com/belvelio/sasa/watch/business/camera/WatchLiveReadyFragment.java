/*
 * Sets up a live-broadcast preparation screen: a camera preview runs behind a form where the user
 * sets a description, tagged users, administrators, privacy, cover image and a paid-viewing
 * account, all collected into one PostMomentBean. Setup runs initViews, which binds views and asks
 * for the account status, then initCamera, which prepares the recorder on the preview surface.
 * Either start button asks the view model for existing stream info; its observer opens a reconnect
 * dialog when a stream exists, or else a confirm dialog that starts the live session now or opens
 * a date/time scheduling dialog. Selections from other screens arrive through LiveBus observers
 * that write into the shared postMoment. PrefsStore keys carry the chosen topic and any pending
 * scheduled start time between these steps.
 */
package com.belvelio.sasa.watch.business.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.bean.watch.WatchPrivacyBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.live.LiveFileHttpUtilTwo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.TimeUtils;
import com.belvelio.sasa.common.view.NotFocusableDialog;
import com.belvelio.sasa.live.activtiy.LiveAnchorActivity;
import com.belvelio.sasa.live.activtiy.LiveAppreciateActivity;
import com.belvelio.sasa.live.activtiy.LiveAppreciateInfoActivity;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;
import com.belvelio.sasa.live.dialog.LivePublicDialogFragment;
import com.belvelio.sasa.live.views.AbsDialogFragment;
import com.belvelio.sasa.live.views.LiveConfig;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.camera.PostLiveViewModel;
import com.belvelio.sasa.post.business.select.LiveNotificationsActivity;
import com.belvelio.sasa.post.business.select.SelectFeelingListActivity;
import com.belvelio.sasa.post.business.select.SelectFollowListActivity;
import com.belvelio.sasa.post.business.select.SelectThemListActivity;
import com.belvelio.sasa.watch.R;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.video.b.RecordPaths;
import com.qiniu.video.b.RecordSettings;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class WatchLiveReadyFragment extends AbsLifecycleFragment<PostLiveViewModel> implements AbsDialogFragment.LifecycleListener {

    /**
     * Hidden until a cover upload succeeds, when uploadCover swaps it in for coverPlaceholder.
     */
    private LinearLayout coverLayout;
    private PLCameraSetting cameraSetting;
    private PLVideoEncodeSetting encodeSetting;
    private PLAudioEncodeSetting audioSetting;
    /**
     * Created and prepared in initCamera; paused by stopPreview, onPause and before handing off to
     * the reconnect screen, and destroyed in onDestroy.
     */
    private PLShortVideoRecorder recorder;
    private PLMicrophoneSetting captureSetting;
    private PLRecordSetting recordSetting;
    private PLFaceBeautySetting faceBeautySetting;
    private GLSurfaceView previewView;
    /**
     * Shared by toggleFlash, toggleFlashOn and switchCamera; each toggle flips it, and switching
     * to the front camera forces it back to false.
     */
    private boolean flashOn;
    private boolean firstLaunch = true;

    private TextView descriptionView;
    private TextView appreciateView;
    private TextView privacyView;
    private EditText descriptionInput;
    private ImageButton notifyButton;
    private ImageView coverImage;
    private LinearLayout coverPlaceholder;
    private Group inputGroup;
    private TextView themeView;
    private TextView configView;
    private TextView themeInputView;
    /**
     * The single payload handed to LiveAnchorActivity and to scheduleLive; the observers and
     * uploadCover fill its tag, admin, viewable and cover fields, and viewable starts at 0, which
     * updatePrivacyText labels as public.
     */
    private PostMomentBean postMoment;
    private ImageView flashOnButton;
    private TextView privacyValue;
    /**
     * Both dataObserver and adminObserver assign this field, so it holds whichever selection
     * arrived last, and the tag button passes that list back to the selector.
     */
    private ArrayList<FollowListBean> followList;
    private FeelingListBean feelingList;
    private NotFocusableDialog liveDialog;
    /**
     * Built by dataObserver as the joined display names; on input done, configView is cleared only
     * while this, adminNames and themeName are all empty, and in the code shown only this one is
     * ever reassigned.
     */
    private String followNames = "";
    private String adminNames = "";
    private String themeName = "";  //话题名字
    /**
     * Hour and minute as "HH:mm" from the time picker; when still empty at schedule time, 08:00 is
     * used in its place.
     */
    private String scheduleTime;
    /**
     * Date as "yyyy/MM/dd" from the date picker; only read once dateSelected is true.
     */
    private String scheduleDate;
    /**
     * One picker instance serves both the date and the time selector; it is rebuilt on each tap
     * and set to null when the schedule dialog is dismissed.
     */
    private TimePickerView timePicker;
    /**
     * Gates the schedule OK button; set only by the date picker callback and never reset in this
     * class, so one selection keeps it true for the fragment's lifetime.
     */
    private boolean dateSelected;
    private Bitmap coverBitmap;
    private View inputRoot;
    /**
     * Null until the view model's first status emission; while null, taps on the appreciate views
     * do nothing.
     */
    private LiveStarAccountInfoReq starAccountInfo;
    /**
     * 0 matches the back camera chosen in initCamera and 1 the front; switchCamera toggles it and
     * it is sent to LiveAnchorActivity as "cameraId".
     */
    private int cameraId;
    private TextView appreciateValue;
    /**
     * getInt returns 0 when the arguments carry no "index" entry.
     */
    private int index;
    private Group groupView;
    private final int requestCode = 100;
    /**
     * Holds dialog fragments between their onCreated and onDestroyed callbacks from
     * AbsDialogFragment.LifecycleListener.
     */
    private HashSet<DialogFragment> dialogFragments;
    private TextView tagView;
    /**
     * Read once when the fragment is constructed, so a nickname change made later is not reflected
     * in the tag text.
     */
    private String nickname = UserCookies.getUserInfo().getNickname();
    private ImageView flashButton;

    /**
     * Callbacks for createConfirmDialog's three buttons: tv_ok0 calls onConfirm, tv_ok1 calls
     * onSecondary and tv_cancle calls onCancel, each after the dialog is dismissed.
     */
    public interface DialogActionListener {
        void onConfirm();
        void onSecondary();
        void onCancel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.watch_fragment_camera_live;
    }

    @Override
    public void onFragmentCreated(Bundle args) {
        // The base class runs first, so viewModel and context are available to the init methods
        // below.
        super.onFragmentCreated(args);
        if (args != null) {
            index = args.getInt("index");
        }
        // initViews must run before initCamera because it looks up previewView, which initCamera
        // passes to recorder.prepare; reversing them would hand prepare a null surface.
        initViews();
        initCamera();
    }

    /**
     * Resets the per-session PrefsStore values, binds every view, routes most clicks to onClick,
     * hides the text input overlay and requests the account status.
     */
    private void initViews() {
        // Clearing the stored topic keeps onResume and the input-done handler from showing a topic
        // left over from an earlier visit.
        PrefsStore.getInstance().putString("liveSelectThem", "");
        postMoment = new PostMomentBean();
        postMoment.setViewable(0);
        // Sets the "liveNotice" preference back to true each time this screen is built.
        PrefsStore.getInstance().putBoolean("liveNotice", true);//重置为true
        descriptionInput = (EditText) findView(R.id.et_tap_add);
        notifyButton = (ImageButton) findView(R.id.btn_image_notify);
        descriptionView = (TextView) findView(R.id.tv_tap_add);
        tagView = (TextView) findView(R.id.tv_input_config);
        themeView = (TextView) findView(com.belvelio.sasa.post.R.id.tv_theme);
        configView = (TextView) findView(R.id.tv_config);
        privacyValue = (TextView) findView(R.id.tv_privacy_value);
        // The value and label views of privacy and appreciate share the same click branches in
        // onClick, so either view of a pair opens the same screen.
        privacyValue.setOnClickListener(this);
        privacyView = (TextView) findView(R.id.tv_privacy);
        privacyView.setOnClickListener(this);
        appreciateValue = (TextView) findView(com.belvelio.sasa.post.R.id.tv_appreciate_value);
        appreciateValue.setOnClickListener(this);
        appreciateView = (TextView) findView(com.belvelio.sasa.post.R.id.tv_appreciate);
        appreciateView.setOnClickListener(this);
        themeInputView = (TextView) findView(R.id.tv_input_theme);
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
        findView(R.id.btn_switch_camera).setOnClickListener(this);
        // Same view as the btn_flash registered above; kept as a field so the flash methods can
        // swap its icon.
        flashButton = (ImageView) findView(R.id.btn_flash);
        inputRoot = findView(R.id.root_live_input);
        // The full-screen input overlay starts hidden; tv_tap_add shows it and tv_input_done hides
        // it again.
        inputRoot.setVisibility(View.GONE);
        inputGroup = (Group) findView(R.id.input_group_view);
        coverImage = (ImageView) findView(com.belvelio.sasa.post.R.id.lly_bg);
        coverPlaceholder = (LinearLayout) findView(com.belvelio.sasa.post.R.id.lly_lly);
        coverLayout = (LinearLayout) findView(com.belvelio.sasa.post.R.id.lly_lly_hide);
        flashOnButton = (ImageView) findView(com.belvelio.sasa.post.R.id.btn_flash_on);
        flashOnButton.setOnClickListener(this);
        groupView = (Group) findView(R.id.group_view);
        previewView = (GLSurfaceView) findView(R.id.preview);

        // Opens the notification settings screen directly instead of going through onClick.
        notifyButton.setOnClickListener((view) -> {
            Intent intent = new Intent(context, LiveNotificationsActivity.class);
            startActivity(intent);
        });
        // Created before any LivePublicDialogFragment can report through onCreated; the callbacks
        // also guard against null.
        dialogFragments = new HashSet<>();
        // The result arrives asynchronously through getStarAccountInfo in observeViewModel, which
        // fills starAccountInfo and the appreciate label.
        loadStreamStatus();
        coverImage.setOnClickListener((view) -> showCoverPicker());
    }

    private void loadStreamStatus() {
        // Also re-run whenever the "live_account_activate_upload" event fires, so the label
        // refreshes after activation.
        viewModel.checkAccountActivated(0);
    }

    @Override
    protected void stopPreview() {
        // Pausing keeps the camera from capturing while the base class stops the preview; the null
        // check covers a call before initCamera has run.
        super.stopPreview();
        if (recorder != null) {
           recorder.pause();
        }
    }

    private void showCoverPicker() {
        // Item 0 opens ShootVideoActivity with the shoot directory and the arguments shown; item 1
        // opens the gallery with request code 10, the code handleImageResult checks to tell the
        // two apart.
        DialogHelper.showActionSheetArray(getActivity(), new String[]{StringUtils2.getString(com.belvelio.sasa.post.R.string.main_image_take_photo),
                        StringUtils2.getString(com.belvelio.sasa.post.R.string.main_image_choose_gallery)},
                (items, which) -> {
                    if (which == 0) {
                        //拍照
                        ShootVideoActivity.launch(getActivity(),
                                FileUtils2.getShootDir().getPath(), 2, 4097);
                    } else if (which == 1) {
                        //相册
                        ImagePickerHelper.pickImagesSimple(getActivity(), 10);
                    }
                });
    }

    public void handleImageResult(int requestCode, Intent data) {
        String path;
        // Request code 10 means a gallery pick; every other code is read as a camera result
        // carrying the path in the "url" extra.
        if (requestCode == 10) {
            //相册
            List<String> paths = Matisse.obtainPathResult(data);
            // Only the first selected path is used, so the picker result must contain at least one
            // entry.
            path = paths.get(0);
            Log.i("xyz", "onActivityResult: " + path);
        } else {
            //拍照
            path = data.getStringExtra("url");
            Log.i("xyz", "onActivityResult: " + path);
        }
        //最后保存的图片
        UCrop uCrop = configureCrop(UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(FileUtils2.getCropDir(),
                System.currentTimeMillis() + "_temp.png"))), activity);
        // Together with the free-style crop being turned off in configureCrop, this fixes the crop
        // frame at 16:9; the output goes to a new "<millis>_temp.png" file in the crop directory,
        // so each crop gets a distinct name.
        uCrop.withAspectRatio(16, 9);
        // The crop result is delivered to the host activity, and uploadCover takes the cropped
        // file path from there.
        uCrop.start(activity);
    }

    public void uploadCover(final String path) {
        // Uploads the cropped local file; postMoment is changed only on success, so a failed
        // upload leaves the previous cover in place and shows a toast.
        LiveFileHttpUtilTwo.uploadImage(new File(path), new FileUploadCallback() {
            @Override
            public void onMainFailure(final int code, final String msg) {
                ToastUtil.showCustomToastRes(com.belvelio.sasa.post.R.string.common_tip_image_error);
            }

            @Override
            public void onMainProgress(long current, long max, boolean done) {
            }

            @Override
            public void onMainResponse(FileUploadBean fUploadBean) {
                // The preview is decoded from the local file rather than downloaded, while
                // postMoment stores the server's master URL returned in the upload response.
                coverBitmap = BitmapFactory.decodeFile(path);
                coverImage.setImageBitmap(coverBitmap);
                Log.i("xyz", "onMainResponse: "+fUploadBean.getMaster());
                postMoment.setCover(fUploadBean.getMaster());
                // Swapping placeholder for cover layout is the only visible sign that a cover is
                // set.
                coverPlaceholder.setVisibility(View.GONE);
                coverLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Builds the crop options: lossless PNG at quality 100, no bottom controls, a fixed frame,
     * rotate, scale and drag enabled, and a black status bar; activity must not be null because
     * its resources supply the color.
     */
    private static UCrop configureCrop(@NonNull UCrop uCrop, Activity activity) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        //关闭底部控制组件
        options.setHideBottomControls(true);
        //关闭自由裁剪框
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

    private void initCamera() {
        recorder = new PLShortVideoRecorder();
/// make sure this order:
/// 1. camera setting
        cameraSetting = new PLCameraSetting();
        // Starting at 0 keeps cameraId in step with the back camera set next, so the first
        // switchCamera call moves it to 1.
        cameraId = 0;
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        // The ratio and level are picked by index from RecordSettings tables, so editing those
        // tables changes the preview size here.
        cameraSetting.setCameraPreviewSizeRatio(RecordSettings.PREVIEW_SIZE_RATIOS[1]);
        cameraSetting.setCameraPreviewSizeLevel(RecordSettings.PREVIEW_SIZE_LEVELS[5]);

        /// 2. capture setting
        captureSetting = new PLMicrophoneSetting();
        // RecordSettings.AUDIO_CHANNEL_COUNTS[0] also feeds audioSetting.setChannels below, so
        // changing that value affects both settings at once.
        captureSetting.setChannelConfig(RecordSettings.AUDIO_CHANNEL_COUNTS[0] == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);

        /// 3. encode setting
        encodeSetting = new PLVideoEncodeSetting(context);
        // Uses the first entries of the size and bitrate tables, with software encoding and a
        // constant frame rate.
        encodeSetting.setEncodingSizeLevel(RecordSettings.ENCODING_SIZE_LEVELS[0]);
        encodeSetting.setEncodingBitrate(RecordSettings.ENCODING_BITRATES[0]);
        encodeSetting.setHWCodecEnabled(false);
        encodeSetting.setConstFrameRateEnabled(true);

        /// 4. audio setting
        audioSetting = new PLAudioEncodeSetting();
        // Audio is software-encoded too, and its channel count must agree with the microphone
        // channel config set above.
        audioSetting.setHWCodecEnabled(false);
        audioSetting.setChannels(RecordSettings.AUDIO_CHANNEL_COUNTS[0]);

        /// 5. record setting
        recordSetting = new PLRecordSetting();
        // 120000 ms caps a recording at 120 seconds.
        recordSetting.setMaxRecordDuration(120000L);
        recordSetting.setRecordSpeedVariable(true);
        // Cache and output locations come from RecordPaths, shared with other code that reads
        // those constants.
        recordSetting.setVideoCacheDir(RecordPaths.VIDEO_CACHE_DIR);
        recordSetting.setVideoFilepath(RecordPaths.VIDEO_FILE_PATH);

        faceBeautySetting = new PLFaceBeautySetting(1.0F, 0.5F, 0.5F);
        // prepare takes the settings in this fixed parameter order and needs previewView already
        // bound by initViews.
        recorder.prepare(previewView, cameraSetting, captureSetting, encodeSetting,
                audioSetting, null, recordSetting);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        // Both start buttons only request stream info; what happens next is decided by the
        // getObsStreamInfo observer in observeViewModel.
        if (i == R.id.btn_start_live || R.id.btn_start_live_input == i) {
            viewModel.loadObsStream();
        } else if (i == R.id.tv_tap_add) {
            // Opens the text input mode: keyboard up, main controls and the host's tab bar hidden;
            // the host must be a WatchShootOrLiveActivity and the fragment attached, or the cast
            // or requireNonNull throws.
            EmoticonsKeyboardUtils.openSoftKeyboard(descriptionInput);
            groupView.setVisibility(View.GONE);
            inputRoot.setVisibility(View.VISIBLE);
            ((WatchShootOrLiveActivity) Objects.requireNonNull(getActivity())).setTabLayoutVisible(false);
            inputGroup.setVisibility(View.INVISIBLE);
        } else if (i == R.id.tv_input_done) {
            // Leaves input mode and copies what was entered into the summary views on the main
            // screen.
            groupView.setVisibility(View.VISIBLE);
            inputRoot.setVisibility(View.GONE);
            ((WatchShootOrLiveActivity) Objects.requireNonNull(getActivity())).setTabLayoutVisible(true);
            String str = PrefsStore.getInstance().getString("liveSelectThem");
            // Example: with no tagged users, followNames is "" and, since adminNames and themeName
            // stay "" here, configView is cleared; after one selection it mirrors tagView's text.
            if (TextUtils.isEmpty(followNames) && TextUtils.isEmpty(adminNames) && TextUtils.isEmpty(themeName))
                configView.setText("");
            else {
                configView.setText(tagView.getText().toString());
            }
            String descriptionInputString = descriptionInput.getText().toString();
            // A blank field puts the placeholder prompt back instead of leaving an empty label.
            if (StringUtils2.isNotEmpty(descriptionInputString))
                descriptionView.setText(descriptionInputString);
            else
                descriptionView.setText(StringUtils2.getString(R.string.post_txt_tap_add_description));

            // The topic line is a localized prefix plus the stored topic name, or empty when no
            // topic is stored.
            if (StringUtils2.isNotEmpty(str))
                themeView.setText(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_stream) + " " + str);
            else
                themeView.setText("");

            // Hides the keyboard after the views are updated; without it the soft keyboard stays
            // up over the restored main screen.
            hideKeyboard(descriptionInput);
        } else if (i == R.id.btn_location) {
            LocationActivity.start(context);
        } else if (i == R.id.btn_emoji) {
            SelectFeelingListActivity.start(context, feelingList);
        } else if (i == R.id.btn_tag) {
            // The current followList is handed in as the starting selection, and the result comes
            // back on the "post_select_friend_result" channel.
            SelectFollowListActivity.start(context, followList, 2);
        } else if (i == R.id.btn_theme) {
            SelectThemListActivity.start(context, 1);
        } else if (i == R.id.tv_privacy_value || i == R.id.tv_privacy) {
            RouteNavigator2.toWatchPrivacy();
        } else if (i == R.id.btn_close) {
            // Only OK finishes the host activity; cancel just closes the prompt.
            DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(com.belvelio.sasa.post.R.string.post_tips_live_want_to_exit), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    activity.finish();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (i == R.id.btn_switch_camera) {
            switchCamera();
        } else if (i == R.id.btn_flash) {
            toggleFlash();
        } else if (i == com.belvelio.sasa.post.R.id.btn_flash_on) {
            toggleFlashOn();
        } else if (i == com.belvelio.sasa.post.R.id.tv_appreciate_value || i == com.belvelio.sasa.post.R.id.tv_appreciate) {
            // Status 0 opens the info screen with the loaded account data, status 1 opens the
            // appreciate screen, and any other status does nothing.
            if (starAccountInfo != null) {
                if (starAccountInfo.getStatus() == 0) {
                    LiveAppreciateInfoActivity.start(context, 0, starAccountInfo);
                } else if (starAccountInfo.getStatus() == 1) {
                    LiveAppreciateActivity.start(context, 0);
                }
            }
        }
    }

    /**
     * Shares flashOn with toggleFlashOn. This method only calls the recorder and updates the icon
     * when the flip leaves the flag off. Nothing changes at all while recorder.isFlashSupport() is false.
     */
    public void toggleFlash() {
        // The flag flips only when the device supports flash; see toggleFlashOn for the other half
        // of the shared state.
        if (!recorder.isFlashSupport()) {
            return;
        }
        // Example: flashOn true becomes false and the flash is turned off; flashOn false becomes
        // true with no recorder call and no icon change.
        flashOn = !flashOn;
        if (!flashOn) {
            recorder.setFlashEnabled(false);
            flashButton.setActivated(flashOn);
            Drawable drawable =getResources().getDrawable(com.belvelio.sasa.post.R.drawable.live_icon_flash_light_new_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
              flashButton.setImageDrawable(drawable);

        }
    }

    /**
     * Mirror of toggleFlash on the second flash button: it acts only when the flip lands on true,
     * turning the flash on and setting the on icon; starting from true it just flips the flag to
     * false.
     */
    public void toggleFlashOn() {
        if (!recorder.isFlashSupport()) {
            return;
        }
        // Because both buttons share flashOn, pressing btn_flash_on then btn_flash goes on then
        // off, while pressing btn_flash_on twice leaves the flash lit with the flag false.
        flashOn = !flashOn;
        if (flashOn) {
            recorder.setFlashEnabled(true);
            flashOnButton.setActivated(flashOn);
            Drawable drawable =getResources().getDrawable(com.belvelio.sasa.post.R.drawable.live_icon_flash_light_new_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            flashOnButton.setImageDrawable(drawable);
        }
    }

    public void switchCamera() {
        // The recorder switches first whatever the flash state, and cameraId then tracks the new
        // facing.
        recorder.switchCamera();
        if (cameraId == 1) {
            cameraId = 0;
        } else {
            // Moving to the front camera resets the flash flag and the btn_flash icon to off;
            // moving back to the rear leaves both as they are.
            cameraId = 1;
            Drawable drawable = getResources().getDrawable(R.drawable.live_icon_flash_light_new_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            flashButton.setImageDrawable(drawable);
            flashOn = false;
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getSubmitResult().observe(WatchLiveReadyFragment.this, new Observer() {
            @Override
            public void onChanged(Object statusStr) {
                // A non-empty string means a scheduled start was accepted; the screen then toasts
                // and finishes, while null or empty results are ignored.
                if (!TextUtils.isEmpty((String) statusStr)) {
                    Log.i("xyz", "onChanged: " + "定时开播" + statusStr);
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.common_scheduled_successful));
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().finish();
                }
            }
        });
        // Friend and administrator selections and privacy choices come from other screens on these
        // named LiveBus channels.
        LiveBus.getInstance().with("post_select_friend_result", Object.class).observe(this, dataObserver);
        LiveBus.getInstance().with("post_select_administrator_selected_data", Object.class).observe(this, adminObserver);
        LiveBus.getInstance().with("watch_privacy_follow_list", WatchPrivacyBean.class).observe(this, watchPrivacyBeanObserver);
        viewModel.getStarAccountInfo().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object statusStr) {
                // Status 0 shows the activated label and every other status the not-activated
                // label; onClick reads the same field to pick a screen.
                starAccountInfo = (LiveStarAccountInfoReq) statusStr;
                if (starAccountInfo.getStatus() == 0) {
                    appreciateValue.setText(StringUtils2.getString(com.belvelio.sasa.post.R.string.live_ctrl_activated));
                } else {
                    appreciateValue.setText(StringUtils2.getString(com.belvelio.sasa.post.R.string.live_ctrl_not_activated));
                }
            }
        });
        LiveBus.getInstance().with("live_account_activate_upload", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean data) {
                // Re-queries the account status after an activation upload so the label and
                // starAccountInfo refresh.
                loadStreamStatus();
            }
        });
        viewModel.getObsStreamInfo().observe(WatchLiveReadyFragment.this, new Observer() {
            @Override
            public void onChanged(Object data) {
                handleObsStream((LiveObsStreamBean) data);
            }

            public void handleObsStream(LiveObsStreamBean streamBean) {
                // A null bean or one whose exist flag is false goes to the start-or-schedule
                // dialog; only an existing stream offers reconnection.
                if (streamBean != null && streamBean.getExist()) {
                    showReconnectDialog(streamBean);
                } else {
                    showScheduleDialog();
                }
            }
        });
    }

    private Observer<Object> dataObserver = new Observer<Object>() {
        // Turns the selected users into postMoment tag data and a display string, then refreshes
        // tagView.
        @Override
        public void onChanged(@Nullable Object data) {
            if (data != null) {
                followList = (ArrayList<FollowListBean>) data;
                // An empty list leaves the previous tag lists in postMoment untouched, while
                // followNames below still becomes empty.
                if (followList != null && followList.size() > 0) {
                    List<PostTagUserBean> postTagUserList = new ArrayList<>();
                    List<String> postTagNameList = new ArrayList<>();
                    for (int i = 0; i < followList.size(); i++) {
                        FollowListBean followListBean = followList.get(i);
                        postTagUserList.add(new PostTagUserBean(followListBean.getUserType(), followListBean.getUserId(), followListBean.getFollowName(), followListBean.getFollowPic()));
                        postTagNameList.add(followListBean.getFollowName());
                    }
                    postMoment.setTagNameList(postTagNameList);
                    postMoment.setTagList(postTagUserList);
                }
                StringBuilder stringBuilder = new StringBuilder();
                // More than two names show only the first two plus the localized "others" word,
                // e.g. [A, B, C] gives "A and B others"; two or fewer are all joined, e.g. [A, B]
                // gives "A and B" and [A] gives "A".
                if (followList.size() > 2) {
                    for (int i = 0; followList != null && i < followList.size(); i++) {
                        if (i <= 1) {
                            stringBuilder.append(i > 0 ? " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_and) + " " : "");
                            stringBuilder.append(followList.get(i).getFollowName());
                            stringBuilder.append(i == 1 ? " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_others) : "");
                        }
                    }
                } else {
                    for (int i = 0; followList != null && i < followList.size(); i++) {
                        stringBuilder.append(i > 0 ? " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_and) + " " : "");
                        stringBuilder.append(followList.get(i).getFollowName());
                    }
                }
                followNames = stringBuilder.toString();

                refreshTagText();
            }
        }
    };

    private Observer<Object> adminObserver = new Observer<Object>() {
        // Stores selected administrators into postMoment's admin list; it also replaces
        // followList, so a later tag tap opens the selector with this list as its starting
        // selection.
        @Override
        public void onChanged(@Nullable Object data) {
            if (data != null) {
                followList = (ArrayList<FollowListBean>) data;
                if (followList != null && followList.size() > 0) {
                    List<PostTagUserBean> postTagUserList = new ArrayList<>();
                    for (int i = 0; i < followList.size(); i++) {
                        FollowListBean followListBean = followList.get(i);
                        postTagUserList.add(new PostTagUserBean(followListBean.getUserType(), followListBean.getUserId(), followListBean.getFollowName(), followListBean.getFollowPic()));
                    }
                    postMoment.setAdminList(postTagUserList);
                }
            }
        }
    };

    private Observer<WatchPrivacyBean> watchPrivacyBeanObserver = new Observer<WatchPrivacyBean>() {
        // The chosen permission value goes both into postMoment, as what is sent when going live,
        // and into the privacy label and icon.
        @Override
        public void onChanged(@Nullable WatchPrivacyBean watchPrivacyBean) {
            Log.i("xyz", "dataObserver: " + "watchPrivacyBean :" + watchPrivacyBean);
            postMoment.setViewable(watchPrivacyBean.getPermission());
            updatePrivacyText(watchPrivacyBean.getPermission());
        }
    };


    private void showReconnectDialog(LiveObsStreamBean streamBean) {
        // streamType 0 selects one set of title, content, OK and cancel strings and any other type
        // the alternate set; the dialog cannot be dismissed by touching outside.
        DialogHelper.showDialog(context, 0, StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_reconnect : R.string.live_common_reconnect_start),
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_check_live_now : R.string.live_common_reconnect_start_content),
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_waiting_reconnect_now : R.string.live_common_check_right_now),
                StringUtils2.getString(streamBean.getStreamType() == 0 ? R.string.live_common_waiting_ignore : R.string.live_common_check_got_now), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                // The preview is paused before handing the camera over to the anchor screen.
                recorder.pause();
                // The liveId is stored only when present, so an empty id keeps whatever value was
                // saved earlier.
                if (!TextUtils.isEmpty(streamBean.getLiveId()))
                    PrefsStore.getInstance().putString("liveId", streamBean.getLiveId());
                Intent intent = new Intent(context, LiveAnchorActivity.class);
                intent.putExtra("type", streamBean.getModuleType());
                intent.putExtra("PostMomentBean", postMoment);
                intent.putExtra("createWorkBean", streamBean.getVideo());
                intent.putExtra("liveObsStreamBean", streamBean);
                context.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onCancel() {
                // Declining asks the server to quit the existing stream, using its module type.
                viewModel.quitLive(streamBean.getModuleType(), 1);
            }
        }).setCanceledOnTouchOutside(false);
    }

    private void refreshTagText() {
        // Produces "<nickname> <with> <followNames>", with the middle word taken from a localized
        // string.
        tagView.setText(nickname + " " + StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_with) + " " + followNames);
    }


    private void updatePrivacyText(int permission) {
        // Permissions 0 to 3 each set a label and a left icon on privacyView; any other value sets
        // empty text and keeps the previous icon.
        String content = "";
        if (permission == 0) {
            content = StringUtils2.getString(com.belvelio.sasa.live.R.string.watch_txt_setting_viewble_public);
            Drawable drawable = getResources().getDrawable(R.drawable.post_icon_privacy_public);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            privacyView.setCompoundDrawables(drawable, null, null, null);
        } else if (permission == 1) {
            content = StringUtils2.getString(com.belvelio.sasa.live.R.string.watch_txt_setting_viewble_subscribers_only);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_live_exclude);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            privacyView.setCompoundDrawables(drawable, null, null, null);
        } else if (permission == 2) {
            content = StringUtils2.getString(com.belvelio.sasa.live.R.string.watch_txt_setting_viewble_followers);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_live_followers);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            privacyView.setCompoundDrawables(drawable, null, null, null);
        } else if (permission == 3) {
            content = StringUtils2.getString(com.belvelio.sasa.live.R.string.watch_txt_setting_viewble_just_me);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_live_private);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            privacyView.setCompoundDrawables(drawable, null, null, null);
        }
        privacyValue.setText(content);
    }

    private void showScheduleDialog() {
        // Confirm starts now unless a future schedule is stored, secondary opens the scheduling
        // dialog, and cancel does nothing.
        liveDialog = createConfirmDialog(getActivity(), new DialogActionListener() {
            @Override
            public void onConfirm() {
                String descriptionInputString = descriptionInput.getText().toString();
                String str = PrefsStore.getInstance().getString("liveSelectThem");
                // "liveWatchNoticeTime" holds a start time in epoch seconds, written when a
                // schedule is accepted and cleared by showCancelScheduleDialog.
                String liveTime = PrefsStore.getInstance().getString("liveWatchNoticeTime");
                int startTime = TimeUtils.NumberConverter.toInt(liveTime);
                Log.i("xyz", "onOkClick0: " + "liveTime :" + startTime);
                // Example: a stored time 600 seconds after now is greater than currentTimestamp,
                // so the user is asked to cancel that schedule before going live.
                if (startTime > currentTimestamp()) {
                    showCancelScheduleDialog();
                } else {
                    // A description made only of whitespace counts as missing; the toast shows and
                    // the dialog is not reopened.
                    if (TextUtils.isEmpty(descriptionInputString.trim())) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tips_live_add_description));
                        return;
                    }

                    // This static flag is read outside this fragment and is reset here before each
                    // fresh start.
                    LiveConfig.useAltLayout = false;
                    Intent intent = new Intent(context, LiveAnchorActivity.class);
                    intent.putExtra("content", descriptionInputString);
                    intent.putExtra("theme", str);
                    // Type 1 marks a fresh start, unlike the reconnect path, which passes the
                    // stream's own module type.
                    intent.putExtra("type", 1);
                    intent.putExtra("PostMomentBean", postMoment);
                    intent.putExtra("cameraId", cameraId);
                    context.startActivity(intent);
                    activity.finish();
                }
            }

            @Override
            public void onSecondary() {
                createScheduleDialog(getActivity());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private static NotFocusableDialog createConfirmDialog(Activity activity, DialogActionListener listener) {
        // Builds and shows the three-button dialog; it is static, so it touches no fragment state
        // except through the listener.
        final NotFocusableDialog dialog = new NotFocusableDialog(activity, R.style.DefaultDialog);
        dialog.setContentView(R.layout.video_album_dialog_alert);

        Window window = dialog.getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Example: a 1080 px wide display gives an 864 px dialog.
        p.width = (int) (d.getWidth() * 0.8);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        TextView btnCancel = dialog.findViewById(R.id.tv_cancle);
        TextView btnOk = dialog.findViewById(R.id.tv_ok0);
        TextView btnOk1 = dialog.findViewById(R.id.tv_ok1);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener every button is ignored and the dialog stays open.
                if (listener == null) {
                    return;
                }

                if (v == btnCancel) {
                    dialog.dismiss();
                    listener.onCancel();
                } else if (v == btnOk) {
                    dialog.dismiss();
                    listener.onConfirm();
                } else if (v == btnOk1) {
                    dialog.dismiss();
                    listener.onSecondary();
                }
            }
        };

        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        btnOk1.setOnClickListener(clickListener);
        // A failure while showing is only logged, and the dialog is returned whether or not it
        // appeared.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }
        return dialog;
    }

    private NotFocusableDialog createScheduleDialog(Activity activity) {
        // Builds the date/time scheduling dialog; it can be closed with back but not by touching
        // outside.
        final NotFocusableDialog dialog = new NotFocusableDialog(activity, R.style.dialog2);
        dialog.setContentView(R.layout.video_schedule_live_video_dialog);

        Window window = dialog.getWindow();
        // Without a window the method returns null before attaching any listener or showing
        // anything.
        if (window == null)
            return null;
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (d.getWidth() * 0.8);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        TextView btnCancel = dialog.findViewById(R.id.tv_cancle);
        TextView btnOk = dialog.findViewById(R.id.tv_ok0);

        LinearLayout llyData = dialog.findViewById(R.id.lly_data);
        LinearLayout llyTime = dialog.findViewById(R.id.lly_time);
        LinearLayout root = dialog.findViewById(R.id.root);
        TextView tvData = dialog.findViewById(R.id.tv_data);
        TextView tvTime = dialog.findViewById(R.id.tv_time);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v == btnCancel) {
                    dialog.dismiss();

                } else if (v == btnOk) {
                    // With no date picked, OK does nothing and gives no feedback.
                    if (dateSelected) {
                        //只要用户选中了时间，即使他没有选中小时分钟，将小时、分钟设为08：00执行

                        String selectTime = "";
                        // Picking only a date yields "<date> 08:00"; otherwise the chosen "HH:mm"
                        // is appended after a space, matching parseTimestamp's pattern.
                        if (TextUtils.isEmpty(scheduleTime)) {

                            selectTime = scheduleDate + " " + "08:00";
                        } else {

                            selectTime = scheduleDate + " " + scheduleTime;

                        }
                        int selectStartTime = parseTimestamp(selectTime);
                        int currentTime = currentTimestamp();
                        Log.i("xyz", "onClick: " + "当前时间戳" + currentTime);
                        Log.i("xyz", "onClick: " + "选中的时间戳" + selectStartTime);
                        // Only times after now are accepted; parseTimestamp returns 0 on failure,
                        // which is never greater than the current time, so a bad string also ends
                        // in the toast.
                        if (currentTime < selectStartTime) {
                            // The stored value is what showScheduleDialog later compares with the
                            // clock to detect a pending schedule.
                            PrefsStore.getInstance().putString("liveWatchNoticeTime", selectStartTime + "");
                            // The outcome returns through getSubmitResult, whose observer finishes
                            // the screen.
                            viewModel.scheduleLive(selectStartTime, descriptionInput.getText().toString(), postMoment);
                            dialog.dismiss();
                        } else {
                            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_scheduled_current_time));
                        }
                    }
                } else if (v == llyData) {
                    // If a picker is already visible the builder returns early and show is
                    // skipped, so the tap is ignored rather than replacing the open picker.
                    showDatePicker(root, tvData);
                    //如果已经显示，再弹另一个选择框，会闪动后消失
                    if (timePicker != null && !(timePicker.isShowing())) {
                        // A new picker is built on every tap, bound to this dialog's root view.
                        timePicker.show(root);
                    }
                } else if (v == llyTime) {
                    // Same flow as the date branch, building an hour-and-minute picker instead.
                    showTimePicker(root, tvTime);
                    //如果已经显示，再弹另一个选择框，会闪动后消失
                    if (timePicker != null && !(timePicker.isShowing())) {
                        timePicker.show(root);
                    }
                }
            }
        };

        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        llyData.setOnClickListener(clickListener);
        llyTime.setOnClickListener(clickListener);
        //销毁popupWindow
        dialog.setOnDismissListener(dialogInterface -> clearTimePicker(dialogInterface));
        // The dismiss listener set above clears timePicker so a later dialog never reuses a picker
        // bound to this dialog's root; a failed show is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.logFormatted("");
        }
        return dialog;
    }

    private void clearTimePicker(DialogInterface dialog) {

        // Called on dismiss; the DialogInterface argument is not needed, because only the shared
        // picker field is reset.
        timePicker = null;
    }

    /**
     * Parses "yyyy/MM/dd HH:mm" in the default time zone and returns epoch seconds as an int; any
     * parse or conversion error yields 0.
     */
    public int parseTimestamp(String tempDate) {
        String strDate = "";
        int liveTime;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = simpleDateFormat.parse(tempDate);
            long timestamp = date.getTime();
            // Milliseconds are divided by 1000 and passed through a string so TimeUtils' converter
            // produces the int.
            strDate = timestamp / 1000 + "";
            liveTime = TimeUtils.NumberConverter.toInt(strDate);
        } catch (Exception e) {
            e.printStackTrace();
            liveTime = 0;
        }

        return liveTime;

    }

    /**
     * Current epoch seconds as an int, using the same string conversion as parseTimestamp so the
     * two compare on the same scale.
     */
    private int currentTimestamp() {

        String strDate = "";
        int liveTime;
        try {

            long timestamp = System.currentTimeMillis();
            strDate = timestamp / 1000 + "";
            liveTime = TimeUtils.NumberConverter.toInt(strDate);
        } catch (Exception e) {
            e.printStackTrace();
            liveTime = 0;
        }

        return liveTime;

    }

    @Override
    public void onCreated(AbsDialogFragment absDialogFragment) {
        if (dialogFragments != null && absDialogFragment != null) {
            dialogFragments.add(absDialogFragment);
        }
    }

    @Override
    public void onDestroyed(AbsDialogFragment absDialogFragment) {
        if (dialogFragments != null && absDialogFragment != null) {
            dialogFragments.remove(absDialogFragment);
        }
    }

    /**
     * Asks whether to drop the pending schedule; confirming clears it and goes live at once.
     */
    private void showCancelScheduleDialog() {

        LivePublicDialogFragment livePublicDialogFragment = new LivePublicDialogFragment();
        // The first call registers this fragment for create/destroy callbacks; the later call,
        // after show, passes the OK/cancel listener.
        livePublicDialogFragment.setLifecycleListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("mTitle", "Cancel schedule live video?");
        bundle.putString("mContent", "Cancel schedule live video?");
        bundle.putString("mOk0", "Confirm");
        bundle.putString("mCancel", "Cancel");
        livePublicDialogFragment.setArguments(bundle);
        livePublicDialogFragment.show(getFragmentManager(), "LivePublicDialogFragment");
        livePublicDialogFragment.setLifecycleListener(new LivePublicDialogFragment.OkCancelListener() {
            @Override
            public void onOk() {
                String descriptionInputString = descriptionInput.getText().toString();
                String str = PrefsStore.getInstance().getString("liveSelectThem");
                // The stored time is cleared before the description check, so even if the toast
                // stops the start, the next confirm goes straight to starting live.
                PrefsStore.getInstance().putString("liveWatchNoticeTime", "");
                if (TextUtils.isEmpty(descriptionInputString.trim())) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tips_live_add_description));
                    return;
                }

                LiveConfig.useAltLayout = false;
                Intent intent = new Intent(context, LiveAnchorActivity.class);
                intent.putExtra("content", descriptionInputString);
                intent.putExtra("theme", str);
                intent.putExtra("type", 1);
                intent.putExtra("PostMomentBean", postMoment);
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
     * Only builds the picker; the caller shows it. Returns early while any picker is visible.
     */
    private void showDatePicker(LinearLayout root, TextView tvData) {

        if (timePicker != null && timePicker.isShowing()) {
            return;
        }

        //time
        Calendar calendar_selected = Calendar.getInstance();
        Calendar calendar_start = Calendar.getInstance();
        // Calendar months are zero-based, so 0 and 11 here are the first and last months of the
        // range's bounds.
        calendar_start.set(2010, 0, 23);
        Calendar calendar_end = Calendar.getInstance();
        calendar_end.set(2030, 11, 28);
        timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only this callback sets dateSelected and scheduleDate, which unlock the schedule
                // OK button.
                dateSelected = true;
                scheduleDate = formatDate(date);
                tvData.setText(scheduleDate);

            }
        }).setType(new boolean[]{true, true, true, false, false, false})//显示年月日
                .setLabel("", "", "", "", "", "") //年月日单位
                .isCyclic(false)//是否循环滚动
                .setTextColorCenter(0xFF444444)//滚轮文字颜色
                .setContentSize(21)//字体大小
                .setDate(calendar_selected).setRangDate(calendar_start, calendar_end)//设置时间范围
                .setBgColor(0x00FFFFFF)//设置整体背景
                .setDecorView(root)
                .setSubmitText(StringUtils2.getString(com.belvelio.sasa.post.R.string.common_ctrl_confirm))
                .setCancelText(StringUtils2.getString(com.belvelio.sasa.post.R.string.common_ctrl_cancel)).build();
    }

    /**
     * Hour-and-minute variant of showDatePicker; it never sets dateSelected, so a time alone does
     * not enable scheduling.
     */
    private void showTimePicker(LinearLayout root, TextView tvTime) {

        if (timePicker != null && timePicker.isShowing()) {
            return;
        }

        //time
        Calendar calendar_selected = Calendar.getInstance();
        Calendar calendar_start = Calendar.getInstance();
        calendar_start.set(2010, 0, 23);
        Calendar calendar_end = Calendar.getInstance();
        calendar_end.set(2030, 11, 28);

        timePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // scheduleTime holds "HH:mm", which createScheduleDialog appends to the date.
                scheduleTime = formatTime(date);
                tvTime.setText(scheduleTime);

                tvTime.setText(formatTime(date));
            }
        }).setType(new boolean[]{false, false, false, true, true, false})//显示时分
                .setLabel("", "", "", "", "", "") //年月日单位
                .isCyclic(false)//是否循环滚动
                .setTextColorCenter(0xFF444444)//滚轮文字颜色
                .setContentSize(21)//字体大小
                .setDate(calendar_selected).setRangDate(calendar_start, calendar_end)//设置时间范围
                .setBgColor(0x00FFFFFF)//设置整体背景
                .setDecorView(root)
                .setSubmitText(StringUtils2.getString(com.belvelio.sasa.post.R.string.common_ctrl_confirm))
                .setCancelText(StringUtils2.getString(com.belvelio.sasa.post.R.string.common_ctrl_cancel)).build();
    }

    public static String formatDate(java.util.Date date) {
        // Creates a new formatter per call with the default locale and zone, consistent with
        // parseTimestamp.
        return new SimpleDateFormat("yyyy/MM/dd").format(date);
    }

    public static String formatTime(java.util.Date date) {
        // Its "HH:mm" output joins with formatDate's output through a space into parseTimestamp's
        // format.
        return new SimpleDateFormat("HH:mm").format(date);
    }

    @Override
    public void onFragmentReady() {
        super.onFragmentReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses capture whenever the fragment leaves the foreground, including when another
        // screen opens on top.
        if (recorder != null) {
            recorder.pause();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the topic label on every return, so a topic stored while another screen was on
        // top appears here.
        String str = PrefsStore.getInstance().getString("liveSelectThem");
        if (StringUtils2.isNotEmpty(str))
            themeInputView.setText(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_txt_notification_live_stream) + " " + str);
        else
            themeInputView.setText("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the recorder created in initCamera; the null check covers destruction before
        // setup finished.
        if (recorder != null) {
            recorder.destroy();
        }

    }

    public void hideKeyboard(EditText edittext) {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard from the field's window token; it needs the field attached to a
        // window and uses the fragment's activity field to reach the service.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

    }
}

/*
 * Lets a user compose the content of an ad post (text plus either pictures, one video or one voice
 * recording) and then passes it to the next step of the ad flow. The screen can be filled from a
 * passed MomentBean, from the draft held in AdDraftStore, or from picker, camera, editor and
 * recorder results that arrive through onActivityResult, the broadcast receiver and LiveBus.
 * postType and fileInfoList are the shared state: each attach path sets them, updateSendButton
 * reads them to enable "next", and goToNextStep serializes fileInfoList into the draft. Pressing
 * "next" builds the request and runs the word filter when there is text; only a clean result
 * stores the request in AdDraftStore and opens the following screen. The draft store is cleared on
 * back and on destroy.
 */
package com.belvelio.sasa.post.business.ad;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.FileUtils;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostPicMgrAdapter;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.AdWordFilterReq;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;
import com.belvelio.sasa.post.business.camera.PostShootVideoActivity;
import com.belvelio.sasa.post.business.camera.VideoShootLauncher;
import com.belvelio.sasa.post.business.photoeditor.EditImageActivity;
import com.belvelio.sasa.post.business.post.PostPicDragHelperCallback;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.post.business.view.audio.AudioRecordView;
import com.belvelio.sasa.post.business.view.textview.PostEditTextAtLabel;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.qiniu.video.activity.VideoTrimActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostAdMomentActivity extends BasePostAdActivity<PostAdCenterViewModel> {

    /**
     * Set to 1 when the screen is opened through startPromotePage, which changes the title and the
     * screen opened after "next"; otherwise 0.
     */
    private int promotePage;
    private PostEditTextAtLabel contentEditText;
    private RecyclerView picRecyclerView;
    private NormalGSYVideoPlayer videoPlayer;
    private CardView videoCardView;
    private AudioPlayView audioPlayView;
    private Dialog recordDialog;
    private RelativeLayout addAttachLayout;
    private AudioRecordView audioRecordView;
    /**
     * Existing moment passed by the two-argument start; when present it is loaded instead of the
     * AdDraftStore draft.
     */
    private MomentBean momentBean;

    private PostPicMgrAdapter picAdapter;
    private PostPicDragHelperCallback dragCallback;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private AlbumActionReceiver albumReceiver;

    private List<PostArticleInfoBean> articleInfoList;

    /** 朋友圈发布类型(0:文本；1：图片；2:视频；3：语音) */
    private int postType;
    /**
     * Reused across builds, so each press of "next" overwrites the fields of the same object and
     * gives it a fresh createUuid.
     */
    private PostMomentBean momentRequest;
    /**
     * Last request built by sendPost; goToNextStep attaches the file list to it and stores it in
     * the draft, so it must be set before that method runs.
     */
    private PostMomentBean articlesRequest;

    /**
     * Attachments of the current post: the adapter's picture list plus new picks, or a single
     * entry for a video or a voice recording.
     */
    private List<FileInfoBean> fileInfoList;
    private boolean publicAccount;

    /** 进行图片编辑的点击图片索引 */
    private int clickedPicIndex;
    private String articleId;
    /**
     * Launch action from the "POST_MOMENT_ACTION" extra; 1, 2, 11 and 12 open a picker, capture or
     * location screen at once, and other values do nothing.
     */
    private int action;
    /**
     * Time of the last accepted "next" tap, used by the one-second debounce in onClick.
     */
    private long lastClickTime;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostAdMomentActivity.class));
    }

    /**
     * Adds promotePage = 1, which switches the title and the step opened after "next".
     */
    public static void startPromotePage(Context context) {
        Intent intent = new Intent(context, PostAdMomentActivity.class);
        intent.putExtra("promotePage", 1);
        context.startActivity(intent);
    }

    /**
     * The moment travels as a Serializable extra and is read back with getSerializableExtra in
     * initViews.
     */
    public static void start(Context context, MomentBean momentBean) {
        Intent intent = new Intent(context, PostAdMomentActivity.class);
        intent.putExtra("momentBean", momentBean);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_ad_moment;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Action handling runs before super.onCreate, so openAlbum can run before picAdapter is
        // set; it then counts zero selected files.
        action = getIntent().getIntExtra("POST_MOMENT_ACTION", 0);

        if (action == 1) {
            openAlbum();
        } else if (action == 2) {
            shootVideo();
        } else if (action == 11) {
            shootVideoCapture();
        } else if (action == 12) {
            LocationActivity.launch(this);
        }

        super.onCreate(savedInstanceState);

        // The receiver lets other screens start the album picker here with the ACTION_GO_ALBUM and
        // ACTION_GO_ALBUM_SHOOT broadcasts.
        registerAlbumReceiver();
    }

    @Override
    public void initViews() {
        promotePage = getIntent().getIntExtra("promotePage",0);
        momentBean = (MomentBean)getIntent().getSerializableExtra("momentBean");

        // Business users get publicAccountManage set on every request that buildPostMoment builds.
        publicAccount = PostPrefs.getInstance().isBusinessUser();
        audioPlayView = findViewById(R.id.ll_record_play);
        addAttachLayout = findViewById(R.id.rl_add_attach);
        picRecyclerView = findViewById(R.id.rv_post_pic);
        videoPlayer = findViewById(R.id.gsy_video_player);
        videoCardView = findViewById(R.id.card_view_video);

        // Must run after videoPlayer is found, because it resizes and configures that view.
        initVideoPlayer();

        contentEditText = findViewById(R.id.et_post);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit because a text-only post (type 0) is allowed only with
                // non-blank text.
                updateSendButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contentEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            // On a delete key press, deleteSpanAtCursor decides whether the event is consumed; all
            // other keys pass through to normal handling.
            if (KeyEvent.KEYCODE_DEL == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return PostEditTextAtLabel.deleteSpanAtCursor(contentEditText);
            }
            return false;
        });

        findViewById(R.id.btn_pic).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_recording).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);

        if(promotePage == 1){
            setTitleText(StringUtils.getString(R.string.post_txt_title_promote_page));
        }else{
            setTitleText(StringUtils.getString(R.string.post_txt_title_upload_ad));
        }

        titleBar.setLeftIcon(R.drawable.post_close_black);
        titleBar.setRightText(StringUtils.getString(R.string.post_ctrl_post_next));
        // The close icon is set but its view is hidden, so the "next" text on the right is the
        // only title action; leaving the screen goes through back.
        titleBar.leftView.setVisibility(View.GONE);

        // picRecyclerView设置3列平铺布局
        int maxWidth = (hubert.guide.util.ScreenUtils.getScreenWidth(this) - hubert.guide.util.ScreenUtils.dp2px(this, 44)) / 3;
        // Each grid cell is a third of the screen width less 44 dp; on a 1080 px screen where 44
        // dp is 132 px, (1080 - 132) / 3 = 316 px.
        picAdapter = new PostPicMgrAdapter(this, maxWidth);
        picAdapter.setScale(1f);
        // The grid never scrolls on its own, so all of its rows are laid out within the page.
        picRecyclerView.setLayoutManager(new GridLayoutManager(appContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setItemListener(new PostPicMgrAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }

            @Override
            public void onAddClick(View v) {


            }

            @Override
            public void onEditClick(View v, int pos) {
                // The index is kept so that the result for request 60 in onActivityResult can
                // replace this picture's path; when an article id is set, the editor also receives
                // the article.
                String imgPath = picAdapter.getFiles().get(pos).path;
                clickedPicIndex = pos;
                if (StringUtils.isNotEmpty(articleId)) {
                    EditImageActivity.startEditorWithArticle(hostActivity, imgPath, articleId, 60);
                } else {
                    EditImageActivity.startEditor(hostActivity, imgPath, 60);
                }
            }
        });
        // When the adapter reports it has no pictures left, the post falls back to text type.
        picAdapter.setEmptyListener(this::clearSelection);
        dragCallback = new PostPicDragHelperCallback(picAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        // Dragging changes the adapter order; sendPost later renumbers each file's index from that
        // order.
        itemTouchHelper.attachToRecyclerView(picRecyclerView);
        picAdapter.setChangeListener(PostAdMomentActivity::updatePicAlpha);

        ScreenUtil.setMaxLength(contentEditText, getResources().getInteger(R.integer.input_max_post_moment_txt));

        // Starts as text type; loadMomentDraft or restoreDraft may change it right after.
        postType = 0;
        initDefaults();

        if (momentBean != null) {
            loadMomentDraft();
        } else {
            restoreDraft();
        }

        // Sets the first "next" state after any draft has been loaded.
        updateSendButton();
    }

    /**
     * Maps the animator's fraction to the alpha of the add cell's white background; a value of 0.5
     * gives (int)(255 * 0.5) = 127, which is color 0x7FFFFFFF.
     */
    private static void updatePicAlpha(ValueAnimator animator, PostPicMgrAdapter.PicAddViewHolder holder) {
        float value = (float) animator.getAnimatedValue();
        int alpha = (int) (255 * value);
        int color = ColorUtils.setAlphaComponent(0xFFFFFFFF, alpha);
        holder.itemView.setBackgroundColor(color);
    }

    /**
     * Rebuilds state from the passed moment: text, type and visible views first, then one
     * FileInfoBean per article info entry, indexed by position and marked with type source 1.
     */
    private void loadMomentDraft() {
        contentEditText.setText(momentBean.getArticleContent());
        setPostType(momentBean.getArticleType());
        showPostType(momentBean.getArticleType());
        List<PostArticleInfoBean> articleInfoList = momentBean.getArticleInfo();

        if (articleInfoList != null && articleInfoList.size() > 0) {

            fileInfoList = new ArrayList<>();
            for (int i = 0; i < articleInfoList.size(); i++) {
                FileInfoBean fileInfo = new FileInfoBean(articleInfoList.get(i).getUrl(), i, "", articleInfoList.get(i).getWidth(), articleInfoList.get(i).getHeight(), articleInfoList.get(i).getMd5(), articleInfoList.get(i).getAzureUrl());
                fileInfo.setTypeSource(1);
                fileInfo.setDuration(articleInfoList.get(i).getDuration());
                fileInfoList.add(fileInfo);
            }

            // Pictures go to the grid. A video plays only once the file token callback fires,
            // because its headers need the token. Voice uses the first entry together with the
            // article id.
            if (postType == 1) {
                picAdapter.setFiles(fileInfoList);
            } else if (postType == 2) {
                String url = articleInfoList.get(0).getUrl();
                Map headers = new HashMap();

                PostFileTokenManager.initHandlers().registerCallback(tokenBean -> playVideoWithToken(headers, url, tokenBean));

            } else if (postType == 3) {
                showAudioWithId(fileInfoList.get(0).getPath(), fileInfoList.get(0).getDuration(), momentBean.getArticleId());
            }
        }
        // The moment's campaign becomes the draft's campaign request, so later ad steps see it.
        AdCampaignBean adCampaignBean = momentBean.getCampaign();

        AdDraftStore.getInstance().getDraft().setCampaignReq(adCampaignBean);

    }

    /**
     * A null token leaves the player unset. Otherwise the request carries a "params" header built
     * from the token's safe key and a "token" header, and playback is set up with those headers.
     */
    private void playVideoWithToken(Map headers, String url, PostFileTokenBean postFileTokenBean) {
        if (postFileTokenBean == null) {
            return;
        }
        String parameter = TokenRequestUtil.buildMobileInfoPayload(postFileTokenBean.getSafeKey());
        headers.put("params", parameter);
        headers.put("token", postFileTokenBean.getToken());
        playVideo(url, momentBean.getArticleId(), headers);
    }

    /**
     * Shows a remote voice clip identified by article id; stopping playback clears the selection
     * back to text type.
     */
    private void showAudioWithId(String path, long dur, String articleId) {
        dismissRecordDialog();
        audioPlayView.setVisibility(View.VISIBLE);
        audioPlayView.setAudio(path, dur,articleId);
        audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onStop() {
                clearSelection();
            }

            @Override
            public void onPlay(AudioPlayView audioPlayView) {
            }
        });
        updateSendButton();
    }

    /**
     * The thumbnail loads only for a non-empty path. The play URL comes from PostFileHttpUtil
     * using both arguments, and the headers are attached after setUp.
     */
    private void playVideo(final String netPath,String azureUrl, final Map<String, String> headers) {

        ImageView imageView = new ImageView(appContext);
        if(StringUtils.isNotEmpty(netPath)){
            ImageLoadHelper.loadImageSimple(imageView, netPath, azureUrl);
        }

        String finalUrl = PostFileHttpUtil.getVideoPlayUrl(netPath,azureUrl);
        videoPlayer.setThumbImageView(imageView);
        videoPlayer.setUp(finalUrl, true, "");
        videoPlayer.setMapHeadData(headers);
    }

    /**
     * Cached resolved colors; 0 means not yet read, so the first updateSendButton call loads them.
     */
    private int notEnabledColor;
    private int enabledColor;
    /**
     * "next" is enabled by type: text needs non-blank content, pictures need at least one adapter
     * file, video needs a file entry, and voice or any other value is always enabled. For example,
     * type 0 with "   " trims to length 0, so the button greys out and is disabled.
     */
    private void updateSendButton() {
        if (notEnabledColor == 0) {
            notEnabledColor = this.getResources().getColor(R.color.text_color_not_enabled);
        }
        if (enabledColor == 0) {
            enabledColor = this.getResources().getColor(R.color.color_main);
        }

        boolean enabled = true;
        if (postType == 0) {
            enabled = false;
            Editable sbc = contentEditText.getText();
            if (sbc != null) {
                String text = sbc.toString();
                if (text.trim().length() > 0) {
                    enabled = true;
                }
            }
        } else if (postType == 1) {
            enabled = picAdapter != null && picAdapter.getFiles() != null && picAdapter.getFiles().size() > 0;
        } else if (postType == 2) {
            enabled = fileInfoList != null && fileInfoList.size() > 0;
        }

        titleBar.rightTextView.setTextColor(enabled ? enabledColor : notEnabledColor);
        titleBar.rightTextView.setEnabled(enabled);
    }

    /**
     * 显示语音条目录音进行中弹窗
     */
    private void showRecordDialog() {
        // The recorder view and its dialog are built once and reused on later calls.
        if (audioRecordView == null) {
            audioRecordView = new AudioRecordView(appContext);
            audioRecordView.setCallback(new AudioRecordView.RecordCallback() {
                @Override
                public void onRecordSaved(String audioFilePath, long duration) {
                    LogUtils.logWithTag("PostMomentActivity", audioFilePath + "-" + duration);
                    setPostType(3);
                    if (fileInfoList == null) {
                        fileInfoList = new ArrayList<>();
                    } else {
                        fileInfoList.clear();
                    }
                    fileInfoList.add(new FileInfoBean(audioFilePath, 0, (int)duration));
                    showAudio(audioFilePath, duration);
                }

                @Override
                public void onRecordStopped(String audioFilePath) {

                }

                @Override
                public void onCancel() {
                    dismissRecordDialog();
                }
            });
        }

        // The first call creates the dialog and hooks cancel to stop the recording; later calls
        // only show it again.
        if (recordDialog == null) {
            recordDialog = DialogHelper.showViewDialog(hostActivity, audioRecordView);
            recordDialog.setOnCancelListener(dialog -> onRecordDialogCancel(dialog));
        } else {
            recordDialog.show();
        }
    }

    private void onRecordDialogCancel(DialogInterface dialog) {
        // Cancel fires both for back-dismissal and for dismissRecordDialog, which uses cancel, so
        // recording is cancelled in both cases, including right after a save through showAudio.
        audioRecordView.cancelRecording();
    }

    private void dismissRecordDialog() {
        // Does nothing until the dialog has been created.
        if (recordDialog != null) {
            recordDialog.cancel();
        }
    }

    /**
     * Only updates views; callers set postType separately. Type 3 opens the recorder instead of
     * showing a view, every other branch closes it, and values outside 0 to 3 change nothing.
     */
    private void showPostType(int postType) {
        if (postType == 0) {
            picRecyclerView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            dismissRecordDialog();
        } else if (postType == 1) {
            picRecyclerView.setVisibility(View.VISIBLE);
            videoCardView.setVisibility(View.GONE);
            dismissRecordDialog();
        } else if (postType == 2) {
            picRecyclerView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.VISIBLE);
            dismissRecordDialog();
        } else if (postType == 3){
            picRecyclerView.setVisibility(View.GONE);
            videoCardView.setVisibility(View.GONE);
            showRecordDialog();
        }
    }

    /**
     * 选择图片
     */
    private void pickImages() {
        // Refused while a conflicting attachment is held or when the grid is full.
        if (!checkPostType(R.id.btn_pic)) {
            return;
        }
        if (!checkPicLimit()) {
            return;
        }

        List<FileInfoBean> files = picAdapter.getFiles();
        int count = files != null ? files.size() : 0;
        // The picker mode follows the current type: 2 while pictures are held, 1 for video, 0
        // otherwise. The helper also receives 20, the value handled in onActivityResult, and the
        // current count.
        int pickType = 0;
        if (postType == 1) {
            pickType = 2;
        } else if (postType == 2) {
            pickType = 1;
        }
        ImagePickerHelper.pickMediaWithLimit(this, 20, count, pickType);
    }

    private void openAlbum() {
        // Can run from onCreate or from the receiver; the value 40 passed here is also the code
        // whose cancellation closes the screen in onActivityResult.
        int count = picAdapter != null && picAdapter.getFiles() != null ? picAdapter.getFiles().size() : 0;
        ImagePickerHelper.pickMediaWithLimit(this, 40, count, 0);
    }

    /**
     * 录制小视频
     */
    private void shootVideo() {
        // Each capture launcher first refuses with a toast while a meeting is in progress.
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
        } else {
            // Passes 50, which onActivityResult handles like 40: a cancel closes the screen, and a
            // success reads the "url" extra.
            ShootVideoActivity.launch(this, FileUtils.createVideoFile2().getPath(), 0, 50);
        }
    }

    private void shootVideoCapture() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
        } else {
            ShootVideoActivity.launch(this, FileUtils.createVideoFile2().getPath(), 0, 50);
        }
    }

    /**
     * 拍视频
     */
    private void openVideoCamera() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
        } else {
            VideoShootLauncher.launch(hostActivity, 4, 30, PostShootVideoActivity.photoTabIndex);
        }
    }

    /**
     * 拍照
     */
    private void openPhotoCamera() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
        } else {
            VideoShootLauncher.launch(hostActivity, 1, 30, PostShootVideoActivity.videoTabIndex);
        }
    }

    private void shootVideoLimited() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
        } else {
            // Passes 30, whose result onActivityResult handles together with 50 by reading the
            // "url" extra.
            ShootVideoActivity.launch(hostActivity, FileUtils.createVideoFile2().getPath(), 2, 30);
        }
    }

    private class AlbumActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_GO_ALBUM_SHOOT opens the album without the type and limit checks; the other
            // registered action, ACTION_GO_ALBUM, goes through pickImages, which applies them.
            if (TextUtils.equals(intent.getAction(), "ACTION_GO_ALBUM_SHOOT")) {
                openAlbum();
            } else {
                pickImages();
            }
        }
    }

    private void registerAlbumReceiver() {
        albumReceiver = new AlbumActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_GO_ALBUM");
        filter.addAction("ACTION_GO_ALBUM_SHOOT");
        registerReceiver(albumReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any button action.
        hideKeyboard();

        final int viewId = view.getId();

        if (viewId == com.belvelio.sasa.common.R.id.titleRightTv) {
            // lastClickTime is updated only when a send is accepted, so taps within 1000 ms of the
            // last accepted tap are dropped.
            long curTime = System.currentTimeMillis();
            if (curTime - lastClickTime > 1000) { // 防止快速点击
                sendPost();
                lastClickTime = curTime;
            }
        } else if (viewId == com.belvelio.sasa.common.R.id.titleLeftTv) {
            onBackPressed();
        } else if (viewId == R.id.btn_pic) {
            pickImages();
        } else if (viewId == R.id.btn_camera) {
            // The camera button is checked like the picture button, then picks a launcher by type:
            // limited video shooting while pictures are held, the photo camera for video type,
            // otherwise the video camera.
            if (!checkPostType(viewId)) {
                return;
            }
            if (!checkPicLimit()) {
                return;
            }
            if (postType == 1) {
                shootVideoLimited();
            } else if (postType == 2) {
                openPhotoCamera();
            } else {
                openVideoCamera();
            }
        } else if (viewId == R.id.btn_recording) {
            if (!checkPostType(viewId)) {
                return;
            }
            // Recording is allowed only from text type; showPostType(3) opens the recorder dialog.
            showPostType(3);
        } else if (viewId == R.id.iv_delete) {
            // Deleting an attachment resets to text type, clears the files and releases any video
            // players.
            showPostType(0);
            clearSelection();
            GSYVideoManager.releaseAllVideos();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen drops the whole ad draft, not only the content of this step.
        super.onBackPressed();
        AdDraftStore.getInstance().clear();
    }

    private void sendPost() {
        // Returns early when buildPostMoment rejects an empty text post; that method shows its own
        // toast.
        articlesRequest = buildPostMoment(true);
        if (articlesRequest == null) {
            return;
        }

        if (postType == 1) {
            // Takes the adapter's current order and writes each position into index, so a
            // reordered grid is sent in its shown order.
            fileInfoList = picAdapter.getFiles();
            for (int i = 0; i < fileInfoList.size(); i++) {
                fileInfoList.get(i).index = i;
            }
        }

        // Non-empty content goes through the word filter, whose result continues in
        // observeViewModel; empty content goes straight to the next step.
        if (StringUtils.isNotEmpty(articlesRequest.getArticleContent())) {
            viewModel.checkWordFilter(articlesRequest.getArticleContent());
        } else {
            goToNextStep();
        }

    }

    private void restoreDraft() {
        // Restores the request that goToNextStep stored in the draft; with no stored request
        // nothing changes.
        PostMomentBean postArticlesRequest = AdDraftStore.getInstance().getDraft().getArticlesRequest();
        if (postArticlesRequest == null) {
            return;
        }

        postType = postArticlesRequest.getArticleType();
        // Keeping the article id here makes the picture editor open together with the article.
        articleId = postArticlesRequest.getArticleId();
        contentEditText.setText(postArticlesRequest.getArticleContent());
        showPostType(postArticlesRequest.getArticleType());

        setPostType(postArticlesRequest.getArticleType());

        setPostType(postArticlesRequest.getArticleType());
        showPostType(postType);

        // Files come back from the JSON written in goToNextStep; an empty string leaves
        // fileInfoList as it was.
        if (!TextUtils.isEmpty(postArticlesRequest.getUploadFileIndexBeansString())) {
            Gson gson = GsonProvider.getGson();
            fileInfoList = gson.fromJson(postArticlesRequest.getUploadFileIndexBeansString(), new TypeToken<List<FileInfoBean>>() {
            }.getType());
        }
        if (fileInfoList != null && fileInfoList.size() > 0) {
            if (postType == 1) { // 恢复图片列表
                picAdapter.setFiles(fileInfoList);
            } else if (postType == 2) { // 恢复草稿视频
                showVideo(fileInfoList.get(0).getPath());
            } else if (postType == 3) { // 恢复草稿语音
                setPostType(3);
                FileInfoBean fileInfoBean = fileInfoList.get(0);
                showAudio(fileInfoBean.getPath(), fileInfoBean.getDuration());
            }
        }
    }

    /**
     * With isMsg true, an empty or whitespace-only text post is rejected with a toast and a null
     * result, while other types may have empty text. viewable, expectSend, isForward and
     * postArticleState are set to 1 on every build.
     */
    private PostMomentBean buildPostMoment(boolean isMsg) {
        String content = "";
        Editable sbc = contentEditText.getText();
        if (sbc != null) {
            content = sbc.toString();
        }

        if (isMsg && postType == 0 && (TextUtils.isEmpty(content) || content.trim().length() == 0)) {
            ToastUtil.showCustomToast(StringUtils.getString(R.string.post_tip_input_not_empty));
            return null;
        }

        if (momentRequest == null) {
            momentRequest = new PostMomentBean();
        }
        momentRequest.setPublicAccountManage(publicAccount);
        momentRequest.setArticleType(postType);
        momentRequest.setViewable(1);
        momentRequest.setArticleContent(content);

        momentRequest.setArticleInfo(this.articleInfoList);

        momentRequest.setExpectSend(1);
        momentRequest.setIsForward(1);
        momentRequest.setPostArticleState(1);
        // A new UUID is made on each build, even though the same request object is reused.
        momentRequest.setCreateUuid(MediaUtil.generateUuid());

        return momentRequest;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result for request 40 or 50 closes this screen.
        if (requestCode == 40 || requestCode == 50) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                return;
            }
        }

        // 选择图片或视频返回
        if (requestCode == 20 || requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first path decides the kind. If it is a video, trimming starts and none
                // of the picks are added here; otherwise all paths are added as pictures.
                List<String> selected = Matisse.obtainPathResult(data);
                String firstMedia = selected.get(0);
                boolean isVideo = MediaUtil.isVideo(firstMedia);
                if (isVideo) {
                    VideoTrimActivity.start(hostActivity, firstMedia);
                } else {
                    handleSelectedFiles(data, firstMedia, selected);
                }
            }
        } else if (requestCode == 30 || requestCode == 50) {
            if (resultCode == Activity.RESULT_OK) {
                // Capture results must carry a "url" extra; without it the result is ignored.
                if (null != data && data.hasExtra("url")) {
                    String url = data.getStringExtra("url");
                    List<String> shootVideoUrl = new ArrayList<>();
                    shootVideoUrl.add(url);

                    handleSelectedFiles(data, url, shootVideoUrl);
                }
            }
        } else if (requestCode == 60) {
            if (resultCode == Activity.RESULT_OK) {
                // Replaces the path of the picture remembered in clickedPicIndex and redraws only
                // that cell.
                String filepath = data.getStringExtra("imagePath");
                FileInfoBean fileInfoBean = picAdapter.getFiles().get(clickedPicIndex);
                fileInfoBean.setPath(filepath);
                picAdapter.notifyItemChanged(clickedPicIndex);
            }
        }
    }

    /**
     * Pictures are appended to those already in the adapter, while a video replaces every held
     * attachment with a single entry. The selected list is emptied afterwards.
     */
    private void handleSelectedFiles(Intent data, String firstMedia, List<String> selected) {
        boolean isVideo = MediaUtil.isVideo(firstMedia);
        if (!isVideo) {
            List<FileInfoBean> selectedFiles = picAdapter.getFiles();
            if (selectedFiles != null) {
                fileInfoList = selectedFiles;
            } else {
                fileInfoList = new ArrayList<>();
            }
            for (int i = 0; i < selected.size(); i++) {
                FileInfoBean fileInfoBean = new FileInfoBean();
                fileInfoBean.path = selected.get(i);
                fileInfoList.add(fileInfoBean);
            }
            picAdapter.setFiles(fileInfoList);
            showPostType(1);
            setPostType(1);
        } else {
            showPostType(2);
            setPostType(2);

            // Duration comes from the "time" extra in milliseconds when present, otherwise from
            // the file. For example, time = 15300 gives 15 seconds, and time = 0 (as from the
            // empty Intent in onVideoEdited) reads the file's own duration.
            int duration = data.getIntExtra("time", 0);
            int videoDuration = duration != 0 ? duration / 1000 : MediaUtil.getVideoDuration(firstMedia) / 1000;
            if (fileInfoList == null) {
                fileInfoList = new ArrayList<>();
            } else {
                fileInfoList.clear();
            }
            fileInfoList.add(new FileInfoBean(firstMedia, 0, videoDuration));
            showVideo(firstMedia);
        }
        if (selected != null) {
            selected.clear();
        }
        updateSendButton();
    }

    private void initVideoPlayer() {
        // The player is 30 dp narrower than the screen with a 3:4 width-to-height ratio; a width
        // of 900 px gives 900 * 4 / 3 = 1200 px of height.
        int width = hubert.guide.util.ScreenUtils.getScreenWidth(appContext) - ScreenUtil.dpToPx(30.0F);
        int height = width * 4 / 3;
        videoPlayer.getLayoutParams().height = height;
        videoPlayer.getLayoutParams().width = width;
        videoPlayer.getTitleTextView().setVisibility(View.GONE);
        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setOnClickListener(this::onFullscreenClick);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.setIsTouchWiget(true);
    }

    private void onFullscreenClick(View v) {
        startFullscreen(videoPlayer);
    }

    private void showVideo(String videoFilePath) {
        // Plays a local file; the thumbnail is the frame from extractVideoFrame, which is null for
        // an empty or unreadable path.
        videoPlayer.setUp(videoFilePath, true, "");

        ImageView imageView = new ImageView(appContext);
        Bitmap img = extractVideoFrame(videoFilePath);
        imageView.setImageBitmap(img);
        videoPlayer.setThumbImageView(imageView);
    }

    private void initDefaults() {

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Receives the result of checkWordFilter from sendPost: null is ignored, a filtered result
        // shows a warning and stops, and a clean result continues to goToNextStep.
        viewModel.wordFilterLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object dataBean) {
                handleFilterResult((AdWordFilterReq) dataBean);
            }

            public void handleFilterResult(@Nullable AdWordFilterReq actionResult) {
                if (actionResult == null) {
                    return;
                }

                if (actionResult.isFilter()) {
                    DialogHelper.showDialog(hostActivity, 0, StringUtils.getString(R.string.post_txt_ad_waring_title), StringUtils.getString(R.string.post_txt_ad_wordfilter_waring), StringUtils.getString(R.string.common_ctrl_ok), "", null);
                } else {
                    goToNextStep();
                }
            }
        });

        // An edited video URL posted on this LiveBus key is handled like a newly chosen video.
        LiveBus.getInstance().with("post_moment_video_edit_update", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String url) {
                onVideoEdited(url);
            }
        });
    }

    private void onVideoEdited(String url) {
        List<String> shootVideoUrl = new ArrayList<>();
        shootVideoUrl.add(url);

        // The empty Intent has no "time" extra, so the duration is read from the file.
        handleSelectedFiles(new Intent(), url, shootVideoUrl);
    }

    /**
     * Needs articlesRequest from sendPost. Attachments are stored as JSON (an empty string when
     * there are none) so that restoreDraft can rebuild them.
     */
    private void goToNextStep() {

        if (fileInfoList != null && fileInfoList.size() > 0) {
            Gson gson = GsonProvider.getGson();
            articlesRequest.setUploadFileIndexBeansString(gson.toJson(fileInfoList));
        } else {
            articlesRequest.setUploadFileIndexBeansString("");
        }

        PostMomentAdBean bean = AdDraftStore.getInstance().getDraft();
        bean.setArticlesRequest(articlesRequest);

        // The promote-page flow adds button 0 to the draft and goes to the audience screen; the
        // regular flow goes to behavior choice.
        if (promotePage == 1) {
            bean.addButton(0);

            PostAdAudienceFeaturesActivity.start(appContext);
        } else {
            PostAdBehaviorChoiceActivity.start(appContext);
        }
    }

    private void startFullscreen(StandardGSYVideoPlayer videoPlayer) {
        videoPlayer.startWindowFullscreen(appContext, true, true);
    }

    @Override
    protected void onDestroy() {
        // Releases the audio views, the receiver and, for video posts, all players, then drops the
        // ad draft.
        super.onDestroy();
        if (audioPlayView != null) {
            audioPlayView.reset();
        }
        if (audioRecordView != null) {
            audioRecordView.release();
        }
        if (albumReceiver != null) {
            unregisterReceiver(albumReceiver);
        }

        if (postType == 2) {
            GSYVideoManager.releaseAllVideos();
        }
        AdDraftStore.getInstance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player pause and resume follow the activity only for video posts.
        if (postType == 2) {
            GSYVideoManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (postType == 2) {
            GSYVideoManager.onResume();
        }
    }

    private void clearSelection() {
        // Returns to text type with no attachments; views are not changed here, so callers handle
        // them.
        if (fileInfoList != null) {
            fileInfoList.clear();
        }
        setPostType(0);
        updateSendButton();
    }


    /**
     * 检查当前发布类型下能否添加所点击的附件类型
     */
    private boolean checkPostType(int clickedViewId) {
        // Pictures and the camera are refused while type 2, 3, 4 or 6 is held; recording is
        // refused for any non-text type. Each refusal shows the conflict dialog and returns false.
        if (clickedViewId == R.id.btn_pic) {
            if (postType == 3 || postType == 4
                    || postType == 2 || postType == 6) {
                showMediaConflictDialog();
                return false;
            }
        } else if (clickedViewId == R.id.btn_camera) {
            if (postType == 3 || postType == 4
                    || postType == 2 || postType == 6) {
                showMediaConflictDialog();
                return false;
            }
        } else if (clickedViewId == R.id.btn_recording) {
            if (postType != 0) {
                showMediaConflictDialog();
                return false;
            }
        }

        return true;
    }

    private boolean checkPicLimit() {
        List<FileInfoBean> files = picAdapter.getFiles();
        int count = files != null ? files.size() : 0;
        // The grid counts as full at 9 files, which shows the limit dialog.
        if (count == 9) {
            showPicLimitDialog();
            return false;
        }
        return true;
    }

    private void showPicLimitDialog() {
        DialogHelper.showDialog(hostActivity, 0, "", StringUtils.getString(com.belvelio.sasa.common.R.string.post_tip_photo_max_content)
                , StringUtils.getString(com.belvelio.sasa.common.R.string.post_ctrl_confirm), "",null);
    }

    private void showMediaConflictDialog() {
        // Confirming drops the current attachment and returns to text type; cancelling keeps it.
        DialogHelper.showDialog(hostActivity, 0, "", StringUtils.getString(com.belvelio.sasa.common.R.string.post_tip_can_not_other_media_content)
                , StringUtils.getString(com.belvelio.sasa.common.R.string.post_ctrl_confirm), StringUtils.getString(com.belvelio.sasa.common.R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        showPostType(0);
                        clearSelection();
                        audioPlayView.release();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Local counterpart of showAudioWithId; stopping playback also resets the post to text type.
     */
    private void showAudio(String audioFilePath, long duration) {
        dismissRecordDialog();
        audioPlayView.setVisibility(View.VISIBLE);
        audioPlayView.setLocalAudio(audioFilePath, duration);
        audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onStop() {
                clearSelection();
            }

            @Override
            public void onPlay(AudioPlayView audioPlayView) {
            }
        });
        updateSendButton();
    }

    /***
     * 获取视频的一帧图片
     */
    public static Bitmap extractVideoFrame(String videoPath) {
        // Returns null for an empty path or for a source that cannot be set. The retriever is
        // released on every path once created, and any other throwable passes through unchanged
        // via sneakyThrow.
        try {
            if (TextUtils.isEmpty(videoPath)) {
                return null;
            }

            MediaMetadataRetriever media = new MediaMetadataRetriever();

            try {
                media.setDataSource(videoPath);
            } catch (Exception e) {
                e.printStackTrace();
                media.release();
                return null;
            }

            try {
                // release still runs after the frame is returned or if getting it throws.
                return media.getFrameAtTime();
            } finally {
                media.release();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不声明受检异常地重新抛出（release() 可能抛出 IOException）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable propagates
        // unwrapped; the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

}

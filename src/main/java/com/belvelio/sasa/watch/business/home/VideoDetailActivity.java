/*
 * Runs the detail screen for one video. It reads the id from the launching Intent, asks the view
 * model for the detail and the first comment page, and then reacts to LiveData results as they
 * arrive. For an on-demand video, playback starts in startPlayback once both the detail's URL
 * (bindVideo) and the resolved play URL (onResolvedUrl) are present, in either order. For a live
 * video the player is hidden, the page enters the channel, binds the remote stream through
 * LiveEngineManager and polls the live status every second until the stream ends. Comments,
 * replies, image or GIF attachments, likes, follows, subscriptions and Spin/Watch and Win go
 * through click handlers that call the view model and update the comment adapter's header view
 * when the results come back.
 */
package com.belvelio.sasa.watch.business.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.chatinput.emoji.Constants;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.emoji.EmojiView;
import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import cn.jiguang.imui.chatinput.emoji.data.EmoticonEntity;
import cn.jiguang.imui.chatinput.emoji.listener.EmoticonClickListener;
import cn.jiguang.imui.chatinput.utils.SimpleCommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.ShareParamsBean;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.watch.WatchFileHttpUtil;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.ShareUtil;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.common.util.GiphyDialogHelper;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.live.activtiy.LiveAudienceActivity;
import com.belvelio.sasa.live.bean.BelvelioLiveConfig;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.rtc.LiveMessageClientManager;
import com.belvelio.sasa.post.business.view.KeyboardHeightPopup;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.adapter.VideoCommentAdapter2;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.ReplyTempBean;
import com.belvelio.sasa.watch.business.bean.SpinWinResultEntity;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;
import com.belvelio.sasa.watch.business.bean.WatchViewCountInfoBean;
import com.belvelio.sasa.watch.business.bean.WatchWinResponse;
import com.belvelio.sasa.watch.business.profile.WatchPersonalCenterActivity;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;
import com.belvelio.sasa.watch.business.util.InputKeyboardHelper;
import com.belvelio.sasa.watch.business.view.CollapsingVideoLayout;
import com.belvelio.sasa.watch.business.view.WatchVideoLiveView;
import com.belvelio.sasa.watch.dialog.VideoDownloadSnackbar;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.belvelio.sasa.watch.view.CommentInputView;
import com.belvelio.sasa.watch.view.WatchVideoPlayer;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.samlss.broccoli.Broccoli;

import org.json.JSONObject;

import com.zhihu.matisse.Matisse;

/**
 * Video detail page: player, comments, emoji / image / GIF input and live streaming.
 */
public class VideoDetailActivity extends VideoDetailPlayerActivity<VideoDetailViewModel> implements VideoDetailPlayerActivity.DownloadActionListener, OnLoadMoreListener {

    /**
     * Static, so it is shared by every instance of this screen. Only startWithSource sets it, and
     * onDestroy sets it back to null, but only when the page showed a live video.
     */
    private static String sourceTag;
    /**
     * Reassigned each time createBottomDialog inflates a layout. showWinDialog finds the prize
     * views in it, so it must belong to the current winDialog.
     */
    public  View                     dialogView;
    private AppBarLayout             appBarLayout;
    private String                   albumId;
    private CollapsingVideoLayout    collapsingLayout;
    private ConstraintLayout         constraintLayout;
    private CoordinatorLayout        coordinatorLayout;
    private LinearLayout             rootLayout;
    /**
     * Starts from the launching Intent's size extras, which default to 0, and is replaced by the
     * detail's values in bindVideo. adjustPlayerSize treats a 0 in either dimension as unknown and
     * uses the landscape height.
     */
    private int                      screenWide2;
    private int                      screenHigh2;
    /**
     * Used as the emoji panel height, not the video height. It comes from the cached keyboard
     * height or from the 40%-of-screen fallback in initViews, and updatePlayerHeight refreshes it
     * whenever the popup reports a new keyboard height.
     */
    public  int                      playerHeight;
    private FrameLayout              videoRoot;
    private long                     videoSize;
    private RecyclerView             commentRecycler;
    private VideoCommentAdapter2     commentAdapter;
    /**
     * Resume position in milliseconds. It is either the Intent's "progress" seconds times 1000, or
     * the detail's history proc times 1000 when the Intent gave nothing. startPlayback resets it
     * to 0 when resuming is off or a subscription is required.
     */
    private long                     historyProgress;
    private String                   videoId2;
    private String                   videoUrl;
    private String                   coverUrl2;
    private String                   videoTitle2;
    private long                     duration;

    // resolved play URL
    private String                   resolvedUrl;
    /**
     * Created and shown once, on the first initViews call, and cleared and dropped in onDestroy.
     */
    private Broccoli                 loadingSkeleton;

    /**
     * Hosts the comment field and the attachment flag. onDestroy releases it and sets it to null.
     */
    private CommentInputView         commentInputView;
    private SmartRefreshLayout       refreshLayout;
    private String                   proId2;
    /** Comment input text field */
    private EditText                 commentInput;
    private EmojiView                emojiView;

    /**
     * Passed to PremiereHelper.isPremiere. Together with subState it decides whether the video
     * plays as a preview only.
     */
    private int                      payCondition2;
    private String                   expireTime2;
    /**
     * Preview length in seconds. Code that compares it with a player position multiplies it by
     * 1000 first.
     */
    private int                      preDuration;
    /**
     * The value 1 is treated as subscribed. It is set from the detail, from onSubscribeChanged
     * (true gives 1, false gives 0) and from onSubscribeSuccess.
     */
    private int                      subState;
    /**
     * True while the video is premiere and subState is not 1. startPlayback then drops the resume
     * position and puts the player into preview mode. onSubscribeSuccess clears it.
     */
    private boolean                  subscribeRequired;

    //video info entity
    private HomeVideoListResultEntity videoEntity;
    // Selected image / GIF attachment
    private EmoticonImageBean emoticonImage;
    /**
     * Shown while emoticonImage is not null and hidden again by clearEmoticonPreview. The two
     * views change together.
     */
    private CardView imgGifCard;
    private ImageView imgGifView;
    /**
     * Assigned only in bindVideo's live branch, together with liveContainer, so both stay null for
     * an on-demand video.
     */
    private LinearLayout             connectingLayout;
    /**
     * The null checks in onResume, the first-frame observer and joinLiveChannel all depend on this
     * container being assigned only for live videos.
     */
    private FrameLayout              liveContainer;
    /**
     * Set when a polled live status is 1. The poll runnable stops rescheduling itself once it is
     * true.
     */
    private boolean liveEnded;

    // Scroll / focus flags
    private boolean                  scrollingToComment;

    // Keyboard monitor
    private InputKeyboardHelper      keyboardHelper;
    /**
     * Handles emoji panel taps. The delete key removes from commentInput, big-image emoticons are
     * ignored, and text emoticons are inserted at the cursor.
     */
    private EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(commentInput);
            } else {
                if (o == null) {
                    return;
                }
                // Big-image emoticons are not inserted as text. Only EmojiBean and EmoticonEntity
                // items produce content.
                if (actionType != Constants.EMOTICON_CLICK_BIGIMAGE) {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Inserts at the selection start. For example, with "hi there" and the cursor
                    // at 2, inserting "[x]" gives "hi[x] there". Any selected text is kept, not
                    // replaced.
                    int index = commentInput.getSelectionStart();
                    Editable editable = commentInput.getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /** Popup that reports the keyboard height */
    private KeyboardHeightPopup emojiPopup;
    /** Reply target (null = posting top-level comment) */
    private ReplyTempBean replyTarget;
    /** Keyboard key listener */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // A delete key press on an already empty field drops the pending reply target through
            // clearReply, which also resets the hint.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (commentInput != null) {
                    if (TextUtils.isEmpty(commentInput.getText())) {
                        clearReply();
                    }
                }
            }
            // Returning false lets the EditText still handle the key, so normal deletion keeps
            // working.
            return false;
        }
    };
    private ImageButton emojiSwitchButton;
    private ImageButton addCommentButton;
    /**
     * Set by onLiveEntered on the first successful join and passed to LiveAudienceActivity in
     * openLive.
     */
    private boolean enteredLive;
    /**
     * The most recent anchor-begin result, forwarded to LiveAudienceActivity when the viewer opens
     * the live stream full screen.
     */
    LiveAnchorBeginBean anchorBean;
    /**
     * True when the detail has sub type 1 and a live state other than 2. It selects the live
     * layout, the 4:3 height, and the cleanup in onStop and onDestroy.
     */
    private boolean isLive;

    private String liveId;
    /**
     * The uid from the first remote frame. onResume reuses it to bind a fresh renderer.
     */
    private int remoteUid;
    /**
     * The last member count, shown on liveView and passed on in openLive.
     */
    private int viewerCount;
    /**
     * Always replaced together with pollRunnable in createLiveHandler. Removing its callbacks
     * stops the status poll.
     */
    private Handler liveHandler;
    private Runnable pollRunnable;

    // Spin and Win result fields
    private SpinWinResultEntity spinWinResult;
    /**
     * Created lazily on the first win and reused after that.
     */
    private Dialog winDialog;

    private WatchVideoLiveView liveView;
    /**
     * Set on each live resume. Once it is true, onLiveEntered no longer sends the enter-room chat
     * message.
     */
    private boolean joinedLive;

    /**
     * Type 1 is a local file path that sendComment uploads first, and type 2 is a GIF URL used as
     * is. Each call replaces any earlier attachment with a new bean and tells commentInputView
     * that an attachment is present.
     */
    private void showEmoticonPreview(String url, int width, int height, int emoticonType, String format) {

        this.emoticonImage = new EmoticonImageBean();
        emoticonImage.setWidth(width);
        emoticonImage.setHeight(height);
        emoticonImage.setUrl(url);
        emoticonImage.setType(emoticonType);
        imgGifCard.setVisibility(View.VISIBLE);

        emoticonImage.setFileType(format);

        ImageLoadHelper.bindEmoticon(imgGifView, emoticonImage);

        // 设置表情flag
        commentInputView.setAddEmoticonImage(true);

    }

    /**
     * Drops the attachment and hides its preview. It runs after every posted comment or reply, and
     * when the delete icon is tapped.
     */
    private void clearEmoticonPreview() {
        this.emoticonImage = null;
        imgGifCard.setVisibility(View.GONE);
        imgGifView.setImageDrawable(null);

        // 设置表情flag
        commentInputView.setAddEmoticonImage(false);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail_v2;
    }

    @Override
    public void initViews() {
        // super.initViews runs first, then initPlayer, because adjustPlayerSize below writes to
        // videoPlayer's layout params.
        super.initViews();
        initPlayer();

        // Looked up before the first adjustPlayerSize call, which sets liveView's height.
        // collapsingLayout below is also needed by that call.
        liveView = findViewById(R.id.watch_video_live_view);

        commentInputView = findViewById(R.id.ll_input);
        videoRoot = findViewById(R.id.fl_video_root);
        collapsingLayout = findViewById(R.id.collapsingToolbarLayout);
        constraintLayout = findViewById(R.id.constraint_layout);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appBarLayout = findViewById(R.id.appbar_layout);
        Intent intent = getIntent();
        // onNewIntent re-runs this method, so these extras are read again from the new Intent.
        videoId2 = intent.getStringExtra("videoId");
        screenWide2 = intent.getIntExtra("videoScreenWide", 0);
        screenHigh2 = intent.getIntExtra("videoScreenHigh", 0);
        proId2 = intent.getStringExtra("videoProId");
        // The extra is in seconds and the field is in milliseconds. For example, a progress of 45
        // becomes 45000.
        historyProgress = intent.getLongExtra("progress", 0) * 1000L;
        if (!TextUtils.isEmpty(proId2)) {
            // When the launching card supplied a proId, the token request starts right away.
            // bindVideo then skips a second request for the same proId.
            viewModel.fetchAesToken(proId2);
        }

        // apply initial player size
        adjustPlayerSize();

        rootLayout = findViewById(R.id.ll_root);
        // Turns on GSYVideoPlayer's debug logging.
        Debuger.enable();
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout1, int verticalOffset) {

            }
        });
        // Gives the collapsing layout its header container and the player view.
        collapsingLayout.setHeaderView(constraintLayout, videoPlayer);

        // Initialize UI components
        emojiView = findViewById(R.id.emoji_view_container);
        commentInput = findViewById(R.id.post_comment_input);
        // Lets an empty-field delete key clear the reply target. See keyListener.
        commentInput.setOnKeyListener(keyListener);
        imgGifCard = findViewById(R.id.card_view_img_gif);
        imgGifView = findViewById(R.id.iv_img_gif);
        findViewById(R.id.iv_delete_gif).setOnClickListener(this);
        findViewById(R.id.btn_switch_image).setOnClickListener(this);
        findViewById(R.id.btn_switch_gif).setOnClickListener(this);

        // This button id comes from the post module's R class, not from this module's.
        emojiSwitchButton = findViewById(com.belvelio.sasa.post.R.id.btn_switch_emoji);
        addCommentButton = findViewById(R.id.btn_add_comment);
        addCommentButton.setOnClickListener(this);

        // Initialize emoji adapter
        setupEmojiAdapter();

        commentRecycler = findViewById(R.id.recyclerView_comment);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off. Only load-more is on, and it calls onLoadMore, which asks for
        // the view model's next comment page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(layoutManager);

        RecyclerViewHelper.getInstance().setup(commentRecycler);

        // Initialize RecyclerView adapter
        commentAdapter = new VideoCommentAdapter2(VideoDetailActivity.this);

        commentRecycler.setAdapter(commentAdapter);
        // 加载数据
        loadVideoData();
        // Bind listeners for comment interactions
        bindListeners();
        //初始化键盘高度
        playerHeight = KeyboardHeightCache.getInstance().getHeight();
        // Any cached keyboard height below AppConfig.refreshIntervalSec, including 0 when nothing
        // is cached, is replaced. For example, a 2000 px screen gives 800.
        if (playerHeight < AppConfig.refreshIntervalSec) {
            playerHeight = (int) (ScreenUtil.getScreenHeight() * 0.4f);
        }
        setPlayerHeight(playerHeight);
        // The popup measures the keyboard. Each positive height it reports is cached and applied
        // to the emoji panel through updatePlayerHeight.
        if (emojiPopup == null) emojiPopup = new KeyboardHeightPopup(hostActivity);

        emojiPopup.show().setListener(height -> updatePlayerHeight(height));

        // Built here with the content view, the field, the emoji panel and the toggle button.
        // onVideoAreaTouched and onBackPressed read it, so they expect initViews to have run.
        keyboardHelper = InputKeyboardHelper.with(VideoDetailActivity.this)
                .bindContentView(coordinatorLayout)
                .bindEditText(commentInput)
                .bindEmojiView(emojiView)
                .bindEmojiButton(emojiSwitchButton)
                .build();
        if (loadingSkeleton == null) {
            loadingSkeleton = new Broccoli();
            loadingSkeleton.show();
        }

        // Routes the parent player's download events to onDownloadStart and onDownloadCreate.
        setDownloadListener(this);

        KidsGuidePrefs.getInstance().isGuideRequired();
    }

    /**
     * Non-positive heights are ignored, so the cached value and the panel height only change on a
     * real measurement.
     */
    private void updatePlayerHeight(int popHeight) {
        if (popHeight > 0) {
            // Record new keyboard height
            this.playerHeight = popHeight;
            KeyboardHeightCache.getInstance().saveHeight(popHeight);
            // Apply latest keyboard height
            setPlayerHeight(this.playerHeight);
        }
    }

    protected void setupEmojiAdapter() {
        emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(hostContext, emoticonClickListener));
    }

    /**
     * Only changes the emoji panel's layout param height, and skips values of 0 or less.
     */
    protected void setPlayerHeight(int playerHeight) {
        if (playerHeight > 0) {
            emojiView.getLayoutParams().height = playerHeight;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // The full-screen player gets the same listener in the full-screen handler below, so
        // subscribe actions from either player reach this activity.
        videoPlayer.setSubscribeListener(this);
        // Touching the video area closes the keyboard and the emoji panel (see
        // onVideoAreaTouched).
        videoPlayer.setOnInterceptOnTouchListener(v -> onVideoAreaTouched(v));

        //set the click listener of full screen icon
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                // The full-screen player is a separate instance. The lines below copy the
                // subscribe state, the Spin and Win state, the listener and a progress forwarder
                // onto it.
                final WatchVideoPlayer player = (WatchVideoPlayer) videoPlayer.startWindowFullscreen(hostContext, true, true);
                //同步订阅相关状态
                player.applySubscribeState(videoPlayer.checkSubscribed(), videoPlayer.getPreDuration());
                player.applySpinWinResult(videoPlayer.isSpinAndWin(), videoPlayer.getSpinWinResultEntity());
                player.setSubscribeListener(VideoDetailActivity.this);
                player.setGSYVideoProgressListener(new GSYVideoProgressListener() {
                    @Override
                    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                        player.onPlayProgress(progress,secProgress,currentPosition,duration);
                    }
                });
                // Resumes when the video is subscribed and the position is still inside the
                // preview. For example, with preDuration 60, a position of 30000 ms resumes and
                // 70000 ms does not. An unsubscribed video always resumes.
                if (videoPlayer.checkSubscribed() && videoPlayer.getCurrentPositionWhenPlaying() < videoPlayer.getPreDuration() * 1000) {
                    player.onVideoResume();
                }
                if (!videoPlayer.checkSubscribed()) {
                    player.onVideoResume();
                }
            }
        });

        // Hide emoji panel when comment input gets focus
        commentInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Gaining focus on the text field hides the emoji panel.
            if (hasFocus) {
                hideEmojiPanel();
            }
        });
        // Handle reply click
        commentAdapter.setReplyClickListener(new VideoCommentAdapter2.OnReplyClickListener() {
            @Override
            public void onReplyClick(ReplyTempBean bean, View anchor) {
                // Hide emoji panel first
                hideEmojiPanel();
                // Show soft keyboard
                EmoticonsKeyboardUtils.openSoftKeyboard(commentInput);
                // After 200 ms, scrollToReply runs with the tapped anchor view.
                commentInputView.postDelayed(() -> scrollTo(anchor), 200);
                // Once replyTarget is set, sendComment sends to addReply instead of addComment.
                // The hint shows the target name until clearReply restores it.
                commentInput.setHint("@" + bean.getReplyName());
                replyTarget = bean;
            }

            private void scrollTo(View anchor) {
                scrollToReply(anchor);
            }
        });


    }

    private void onVideoAreaTouched(View v) {
        // Close keyboard when user touches the player
        if (keyboardHelper.isSoftInputShown()) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(commentInput);
        }
        // Hide emoji panel when touching the player
        if (emojiView.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        }
    }

    private void scrollToReply(View anchor) {
        if (anchor != null) {
            int barH = StatusBarUtil.getStatusBarHeight(this);
            int to = getViewScreenY(anchor) + anchor.getMeasuredHeight();
            int top = commentInputView.getTop();
            scrollingToComment = true;
            scrollingToComment = false;
        }
    }


    /**
     * Returns the view's y position on screen from getLocationOnScreen, or 0 for a null view.
     */
    private int getViewScreenY(View v) {
        if (v == null) return 0;
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        return pos[1];
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new Intent is stored first so that initViews reads the new video's extras, not the
        // old ones.
        setIntent(intent);
        initViews();
    }

    private void loadVideoData() {
        // Shows the loading state, then asks for the detail and the current comment page.
        // showNetworkError's retry also uses this method.
        viewModel.getLoadingLiveData().postValue(true);
        viewModel.fetchVideoDetail(videoId2);         // 视频详情
        viewModel.fetchComments(videoId2);
    }


    private void updateVideoInfo(HomeVideoListResultEntity video) {
        commentAdapter.setVideoData(video);
    }

    /**
     * Opens the page with no resume position. startWithProgress is given 0 for both the total and
     * the progress.
     */
    public static void start(Context context, String videoId) {
        startWithProgress(context, videoId, 0, 0);
    }

    /**
     * Also turns off LiveConfig.enableBeauty and stores the source tag in the static field before
     * launching.
     */
    public static void startWithSource(Context context, String videoId, String sourceTag) {
        com.belvelio.sasa.live.views.LiveConfig.enableBeauty = false;
        VideoDetailActivity.sourceTag = sourceTag;
        startWithProgress(context, videoId, 0, 0);
    }
    /**
     * An empty video id returns without launching. The proId extra lets initViews fetch the play
     * token early.
     */
    public static void startWithScreen(Context context, int videoWidth, int videoHeight, String videoId, String proId) {
        if (StringUtils2.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoScreenWide", videoWidth);
        intent.putExtra("videoScreenHigh", videoHeight);
        intent.putExtra("videoProId", proId);
        context.startActivity(intent);
    }

    /**
     * currentProgress is in seconds; initViews converts it to milliseconds.
     */
    public static void startWithProgress(Context context, String videoId, long total, long currentProgress) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("total", total);
        intent.putExtra("progress", currentProgress);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reads the uploader's fendanoId from the loaded detail, so the detail LiveData must
        // already hold a value.
        if (v.getId() == R.id.img_user_icon) {
            // User avatar — go to personal center
            WatchPersonalCenterActivity.start(this, viewModel.getVideoDetailLiveData().getValue().getUserInfo().getFendanoId());
        } else if (v.getId() == R.id.tv_follow) {
            // Follow — check if logged in
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                // Visitor account: go to login
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // Trigger follow action
            if (viewModel.getFollowType() == 0) {
                // When getFollowType() is 0, followUser runs only after the user confirms the
                // unfollow prompt. Any other value calls followUser directly.
                DialogHelper.showDialog(hostContext,
                        0, "",
                        StringUtils2.getString(R.string.watch_tip_unfollow),
                        StringUtils2.getString(R.string.common_ctrl_confirm),
                        StringUtils2.getString(R.string.common_ctrl_cancel),
                        new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                viewModel.followUser(viewModel.getVideoDetailLiveData().getValue().getUserInfo().getFendanoId());
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            } else {
                viewModel.followUser(viewModel.getVideoDetailLiveData().getValue().getUserInfo().getFendanoId());
            }
        } else if (v.getId() == R.id.tv_subscribe) {
            // Each action below that changes account state first checks getKyc() for "0" and sends
            // the user to the visitor login instead.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }

            // For premiere content, a subState of 1 shows the unsubscribe dialog, and any other
            // subState opens the subscription list. Non-premiere content toggles the subscription
            // directly.
            if (PremiereHelper.isPremiere(payCondition2)) {
                if (subState == 1) {// 已经支付成功
                    PremiereHelper.showUnsubscribeDialog(hostContext, new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {

                        }

                        @Override
                        public void onCancel() {
                            // The toggle runs from the dialog's onCancel callback; onOk does
                            // nothing.
                            viewModel.toggleSubscribe(albumId);
                        }
                    });
                } else {
                    PremiereHelper.openSubscriptionList(hostContext, albumId, getEmptyString());
                }
            } else {
                viewModel.toggleSubscribe(albumId);
            }
        } else if (v.getId() == R.id.tv_subscribe_now) {
            PremiereHelper.openSubscriptionList(hostContext, albumId, getEmptyString());
        } else if (v.getId() == R.id.tv_subscribe_tips) {
            PremiereHelper.openSubscriptionList(hostContext, albumId, getEmptyString());
        } else if (v.getId() == R.id.btn_add_comment) {
            // Submit comment
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                // Visitor account: go to login
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // If a local image is attached, upload it first then send comment
            if (this.emoticonImage != null && emoticonImage.getType() == 1) {
                // A local image (type 1) is uploaded first. On success the attachment URL is
                // replaced with the uploaded master URL before sendComment runs. On failure a
                // toast is shown and the loading state is cleared.
                viewModel.getLoadingLiveData().postValue(true);
                WatchFileHttpUtil.uploadImage(new File(emoticonImage.getUrl()), new FileUploadCallback() {
                    @Override
                    public void onMainFailure(int code, String message) {
                        ToastUtil.showCustomToastRes(R.string.common_tip_upload_fail);
                        viewModel.getLoadingLiveData().postValue(false);
                    }

                    @Override
                    public void onMainResponse(FileUploadBean fileUploadBean) {
                        // A null upload result leaves the comment unsent.
                        if (fileUploadBean != null) {
                            VideoDetailActivity.this.emoticonImage.setUrl(fileUploadBean.getMaster());
                            sendComment();
                        }
                    }

                    @Override
                    public void onMainProgress(long currentBytes, long totalBytes, boolean done) {

                    }
                });
            } else {
                // Text-only comments and GIFs (type 2) already have everything they need, so they
                // are sent without an upload.
                sendComment();
            }
        } else if (v.getId() == R.id.tv_like) {
            // Like — check login status
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                // Visitor account: go to login
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            viewModel.likeVideo(videoId2);
        } else if (v.getId() == R.id.tv_unlike) {
            // Dislike — check login status
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                // Visitor account: go to login
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }

            viewModel.dislikeVideo(videoId2);
        } else if (v.getId() == R.id.tv_share) {
            // Share — check login status
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                // Visitor account: go to login
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }

            // With AppConfig.enableVideoCall on, the share link comes back through the view
            // model's share LiveData and then goes to shareText. Otherwise the detail's own share
            // URL goes straight to a chooser.
            if (AppConfig.enableVideoCall) {
                viewModel.shareVideo(videoId2, 0);
            } else {
                String url = viewModel.getVideoDetailLiveData().getValue().getShareUrl();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, ""));
            }


        } else if (v.getId() == R.id.tv_wish_list) {
            // Wish list - check login status
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                // Visitor account: go to login
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            viewModel.toggleWish(videoId2);
        } else if (v.getId() == R.id.tv_album_name) {
            // Album name click - navigate to album detail page
            AlbumContentListActivity.start(hostContext, viewModel.getAlbumDetailLiveData().getValue().getId());
        } else if (v.getId() == R.id.btn_switch_image) {
            // Switch to image input
            ImagePickerHelper.pickImagesWithGifLimit(hostActivity, 20);
        } else if (v.getId() == R.id.btn_switch_gif) {
            // Uses the fixed-width rendition of the chosen GIF. When the media has none, nothing
            // is attached.
            GiphyDialogHelper.show(hostActivity, new GiphyDialogFragment.GifSelectionListener() {
                @Override
                public void onGifSelected(Media media, String s, GPHContentType gphContentType) {
                    Image image = media.getImages().getFixedWidth();
                    if (image != null) {
                        showEmoticonPreview(image.getGifUrl(), image.getWidth(), image.getHeight(), 2, "gif");
                    }
                }

                @Override
                public void onDismissed(GPHContentType gphContentType) {

                }

                @Override
                public void didSearchTerm(String s) {

                }
            });
        } else if (v.getId() == R.id.iv_delete_gif) {
            clearEmoticonPreview();
        } else if (v.getId() == R.id.tv_lottery || v.getId() == R.id.tv_lottery_watch) {
            // Lottery / Spin and Win / Watch & Win floating button
            onLotteryClick();
        }
    }

    /** Send comment or reply */
    private void sendComment() {
        // Does nothing when the text is empty and there is no attachment. A reply is marked in
        // flight first, so clearReply keeps the target until onReplyPosted clears the mark.
        String content = commentInput.getText().toString();
        if ((!TextUtils.isEmpty(content) || this.emoticonImage != null)) {
            if (replyTarget != null) {
                replyTarget.setHttpIng(true);
                viewModel.addReply(replyTarget.getReplyId(), content, this.emoticonImage);
            } else {
                viewModel.addComment(videoId2, content, this.emoticonImage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20 with RESULT_OK is handled, and only the first picked path is used.
        if (requestCode == 20 && resultCode == RESULT_OK) {

            String filePath = Matisse.obtainPathResult(data).get(0);
            // Load the picked image to read its size for the preview
            Glide.with(hostContext)
                    .asBitmap()
                    .load(filePath)
                    .apply(new RequestOptions()
                            .fitCenter()
                            .placeholder(com.belvelio.sasa.post.R.drawable.aurora_picture_not_found))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // Type 1 marks a local file, so the send button uploads it before
                            // posting.
                            showEmoticonPreview(filePath, width, height, 1, MediaUtil.getFileType(filePath));
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Let the keyboard helper consume back first
        if (!keyboardHelper.handleBackPress()) super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports progress only once the detail has loaded, using its duration and the current
        // playback seconds.
        if (viewModel != null && viewModel.getVideoDetailLiveData().getValue() != null)
            viewModel.reportWatchProgress(videoId2, viewModel.getVideoDetailLiveData().getValue().getDuration(), getPlaybackSeconds());
    }
    public void hideEmojiPanel() {
        // Only hides the panel. The keyboard state is handled separately through keyboardHelper.
        emojiView.setVisibility(View.GONE);
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The view model keeps the page number, which onCommentsLoaded advances after a non-empty
        // page.
        viewModel.fetchComments(videoId2);
    }

    /** Clear reply state and reset input */
    private void clearReply() {
        // If posting is in-flight, keep reply state
        if (replyTarget != null && !replyTarget.isHttpIng()) {
            // A target whose request is still in flight is kept, and the method returns early
            // without touching the text or hint. With no target, it also returns early.
            replyTarget = null;
        } else {
            return;
        }

        // Restore hint text to original
        commentInput.setText("");
        // Restores the default hint only after a real reset. The field text is cleared first.
        commentInput.setHint(StringUtils2.getString(R.string.watct_hint_comment));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAnchorBeginLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onAnchorBeginLoaded((LiveAnchorBeginBean) o);
            }

            public void onAnchorBeginLoaded(LiveAnchorBeginBean bean) {
                // A null anchor result closes the page.
                if (bean == null) {
                    VideoDetailActivity.this.finish();
                    return;
                }
                if (bean.getAllowWatch().equals("0")) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.live.R.string.live_dialog_fragment_blocked_video));
                    VideoDetailActivity.this.finish();
                }
                // LiveAudienceActivity.canSpeak is static, so this flag also carries over into the
                // full-screen live screen. The chat message types 7 and 8 change it later.
                if (bean.getAllowSpeak().equals("1")) {
                    LiveAudienceActivity.canSpeak = true;
                } else {
                    LiveAudienceActivity.canSpeak = false;
                }
                anchorBean = bean;
                // The live id and tokens are stored under these keys in PrefsStore.
                PrefsStore.getInstance().putString("liveId", bean.getLiveId());
                PrefsStore.getInstance().putString("rtcToken", bean.getRtcToken());
                PrefsStore.getInstance().putString("rtmToken", bean.getRtmToken());
                PrefsStore.getInstance().putString("isAdmin", bean.getIsAdmin());


                Log.i("TAG", "onChanged: LIVE_ID:" + bean.getLiveId());

                TextView connectingTextView = liveView.getLiveTextName();
                // stream info
                if (bean.getStreamType() == 1) {
                    // Stream type 1 shows the anchor-specific waiting text, and any other type
                    // shows the generic one.
                    connectingTextView.setText(StringUtils2.getString(R.string.live_common_waiting_stream_anchor));
                } else {
                    connectingTextView.setText(StringUtils2.getString(R.string.live_common_waiting_stream));
                }
            }
        });

        viewModel.getMessageLiveData().observe(this, message -> onRtmMessage(message));
        viewModel.getLiveStatusLiveData().observe(hostContext, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLiveStatusChanged((Integer) o);
            }

            public void onLiveStatusChanged(Integer state) {
                Log.i("ldw", "onChanged: 直播状态" + state);
                // State 4 shows the connecting overlay, state 0 hides it, and state 1 ends the
                // stream. Other values are ignored. The end is announced through LiveBus, and this
                // activity's own observer for that key runs onLiveEnded.
                if (state == 4) {
                    connectingLayout.setVisibility(View.VISIBLE);
                } else if (state == 0) {
                    connectingLayout.setVisibility(View.GONE);
                } else if (state == 1) {
                    LiveBus.get().post("watch_live_end", 0);
                    // Stops the poll runnable from rescheduling itself.
                    liveEnded = true;
                }
            }
        });
        viewModel.getVideoDetailLiveData().observe(this, video -> bindVideo(video));
        viewModel.getAlbumDetailLiveData().observe(this, album -> onAlbumLoaded(album));
        viewModel.getCommentListLiveData().observe(this, result -> onCommentsLoaded(result));
        viewModel.getCommentLiveData().observe(this, data -> onCommentPosted(data));
        viewModel.getReplyLiveData().observe(this, data -> onReplyPosted(data));
        viewModel.getFollowTypeLiveData().observe(this, state -> onFollowChanged(state));
        viewModel.getSubscribedLiveData().observe(this, state -> onSubscribeChanged(state));
        viewModel.getWishTypeLiveData().observe(this, state -> onWishChanged(state));
        viewModel.getLikeTypeLiveData().observe(this, state -> onLikeChanged(state));
        // The resolved play URL. Playback starts here if bindVideo has already stored the video
        // URL.
        viewModel.aesTokenLiveData.observe(this, url -> onResolvedUrl(url));
        viewModel.getRespLiveData().observe(this, error -> showNetworkError(error));
        // Posted by the full-screen player, which cannot reach this activity directly. Both keys
        // lead to the same actions as the inline buttons.
        LiveBus.get().with(WATCH_VIDEO_FULL_SCREEN_SUBSCRIPTION, String.class).observe(this, string -> onFullScreenSubscription(string));
        LiveBus.get().with(WATCH_VIDEO_FULL_SCREEN_SPIN_AND_WIN, String.class).observe(this, string -> onFullScreenSpinWin(string));
        LiveBus.get().with("watch_pay_pay_submit_order", PrePayStateReq.class)
                .observe(this, req -> onPrePaySubmitted(req));
        // Spin and Win
        viewModel.getSpinWinLiveData().observe(this, this::onSpinWinLoaded);
        viewModel.getRecommendLiveData().observe(this, list -> updateRecommendList(list));
        // The share-code result opens a plain chooser, and the share-link result opens the chooser
        // for a result with request code 4.
        viewModel.getShareCodeLiveData().observe(this, url -> shareTextNow(url));
        viewModel.getShareLinkLiveData().observe(this, url -> shareTextForResult(url));
        viewModel.getSpinWinLiveData().observe(this, entity -> onSpinWinLoaded(entity));
        viewModel.getUpdateResultLiveData().observe(this, resp -> onWatchWinResult(resp));
        viewModel.getRewardResultLiveData().observe(this, resp -> onSpinWinResult(resp));
        LiveBus.get().with("post_modify_live_broadcast", String.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onBroadcastModified((String) o);
            }

            public void onBroadcastModified(String title) {
                Log.i("ldw", "onChanged: 接收到广播  修改标题" + title);
                // Reloads the detail so a changed broadcast title shows up through bindVideo.
                viewModel.fetchVideoDetail(videoId2);
            }
        });

        LiveBus.get().with("watch_refresh_follow", Integer.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFollowRefreshed((Integer) o);
            }

            public void onFollowRefreshed(Integer s) {
                // Pushes the new value into the follow LiveData so that onFollowChanged updates
                // the header.
                viewModel.getFollowTypeLiveData().postValue(s);
            }
        });

        LiveBus.get().with("watch_live_end", Integer.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLiveEndNotified((Integer) o);
            }

            public void onLiveEndNotified(Integer s) {
                Log.i("ldw", "onChanged: 直播结束通知");
                onLiveEnded();
            }
        });


        LiveEngineManager.getInstance().getFirstFrameLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onRemoteFirstFrame((Integer) o);
            }

            public void onRemoteFirstFrame(Integer uid) {
                // Kept so that onResume can bind a new renderer to the same uid.
                remoteUid = uid;
                if (liveContainer != null){
                    // Starts the one-second status poll and binds the remote stream into the
                    // container, but only for a live page, since the container is null otherwise.
                    createLiveHandler();
                    liveHandler.postDelayed(pollRunnable, 1000);
                    SurfaceView remoteSurfaceView = RtcEngine.CreateRendererView(hostContext.getApplicationContext());
                    LiveEngineManager.getInstance().setLocalView(remoteSurfaceView);
                    liveContainer.addView(remoteSurfaceView);
                    // Hidden render mode fills the container and crops the overflow.
                    LiveEngineManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    Log.i("ldw", "onChanged: 加载远程试图成功");
                }
            }
        });
        viewModel.getMemberCountLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onMemberCountChanged((Integer) o);
            }

            public void onMemberCountChanged(Integer number) {
                if (liveView != null) {
                    // Without liveView the count is neither shown nor stored.
                    viewerCount = number;
                    liveView.setLiveNumber(number);
                }
            }
        });

        viewModel.getJoinStateLiveData().observe(this, result -> onLiveEntered(result));

        LiveBus.get().with("watch_sub_pay_result", MyNotice.class).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSubPayResult((MyNotice) o);
            }

            public void onSubPayResult(MyNotice notice) {
                // 订阅支付结果
                JSONObject jsonObject = notice.getJSONObject();
                // Only acts when the notice's albumId equals this page's album and its state is 1.
                // Any other notice is ignored.
                String objectId = jsonObject.optString("albumId");
                int state = jsonObject.optInt("state");
                if (StringUtils2.isNotEmpty(objectId)) {
                    if (TextUtils.equals(objectId, albumId)) {
                        if (state == 1) {
                            // 订阅成功
                            onSubscribeSuccess();
                        }
                    }
                }
            }
        });
        viewModel.getNotifyStatusLiveData().observe(this, state -> onNotifyChanged(state));
        // Opens the chosen recommended video as a new screen and closes this one (see
        // openRecommended).
        LiveBus.get().with("watch_open_recommended_video", HomeVideoListResultEntity.class).observe(this, video -> openRecommended(video));
    }
    /** Handle an incoming live chat message */
    private void onRtmMessage(RtmMessage message) {
        // The uid passed on is the fixed value 100, not the sender's.
        onLiveChatMessage(message.getText(), 100);
    }
    private void bindVideo(HomeVideoListResultEntity video) {
        videoEntity = video;
        if (video != null) {
            // A detail state of 4 announces the deletion on LiveBus, shows a toast and closes the
            // page. Access 1 closes the page with a different toast. In both cases nothing else is
            // bound.
            if (video.getState() == 4) {
                LiveBus.get().post("watch_video_deleted", videoId2);
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_video_toast_delete));
                finish();
                return;
            }
            if (video.getAccess() == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_access_cannot));
                finish();
                return;
            }
            payCondition2 = video.getPayCondition();
            preDuration = video.getPreDuration();
            expireTime2 = video.getExpireTime();
            subState = video.getSubState();

            // For example, a premiere video with subState 0 plays in preview mode, while a
            // premiere video with subState 1, or any non-premiere video, plays fully.
            subscribeRequired = PremiereHelper.isPremiere(payCondition2) && subState != 1;
            updateVideoInfo(videoEntity);
            // Recommendations, album detail and activity lookups are skipped while the kids guide
            // is required.
            if (!KidsGuidePrefs.getInstance().isGuideRequired()) {
                viewModel.fetchRecommendVideos(video.getVideoType());
            }
            // Initialize follow status
            VideoDetailsUserBean userBean = video.getUserInfo();
            // Follow state is pushed only when the uploader has a fendanoId that differs from the
            // current user's id, so the current user's own videos leave the header's follow state
            // unchanged.
            if (userBean.getFendanoId() != null && !userBean.getFendanoId().equals(UserCookies.getUserInfo().getUserId())) {
                viewModel.getFollowTypeLiveData().postValue(userBean.getFollowRelation());
            }

            // Initialize collection status
            viewModel.getWishTypeLiveData().postValue(video.getWishFlag());

            //is live streaming
            liveId = video.getLiveId();
            // For example, sub type 1 with live state 0 or 1 counts as live, while live state 2,
            // or any other sub type, takes the on-demand branch.
            isLive = video.getSubType() == 1 && video.getLiveState() != 2;
            if (isLive) {
                // Registered under this tag so that a block message in onLiveChatMessage can close
                // every registered instance.
                ActivityRegistry.registerActivity(this, "VideoDetailActivity");
                // Called after isLive is set, so the player area gets the live height.
                adjustPlayerSize();
                videoPlayer.setVisibility(View.GONE);
                liveContainer = liveView.getLiveFrameLayout();
                connectingLayout = liveView.getLiveConnectingFrameLayout();
                liveView.setVisibility(View.VISIBLE);
                connectingLayout.setVisibility(View.VISIBLE);
                liveView.setOnBackIconClick(v -> onBackClick2(v));
                liveView.setOnFullScreenClick(v -> openLive(video, v));
                liveView.setOnMoreIconClick(v -> onMoreClick(v));
                liveView.updateLiveState(video);

                // Only live state 0 sets the live config and enters the room. Other live states
                // show the live view without joining.
                if (video.getLiveState() == 0) {
                    viewModel.setLiveConfig(new BelvelioLiveConfig.RoleTwoBuilder()
                            .type(1)
                            .build());
                    viewModel.enterLive(1, liveId);
                }
            } else {
                liveView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.VISIBLE);
                // The detail's history position applies only when the Intent gave no progress. It
                // is set on the player in seconds and stored in historyProgress in milliseconds.
                if (video.getVideoHistory() != null && historyProgress == 0)
                    setPlaybackSeconds((int) video.getVideoHistory().getProc());

                albumId = video.getAlbumId();
                videoUrl = video.getUrl();
                coverUrl2 = video.getCover();
                videoTitle2 = video.getTitle();
                duration = video.getDuration();
                screenWide2 = video.getScreenWide();
                screenHigh2 = video.getScreenHigh();
                videoSize = video.getSize();
                proId2 = video.getProId();
                if (video.getVideoHistory() != null && historyProgress == 0)
                    historyProgress = video.getVideoHistory().getProc() * 1000L;
                if (!KidsGuidePrefs.getInstance().isGuideRequired()) {
                    viewModel.fetchAlbumDetail(albumId, videoId2);
                    viewModel.fetchHaveActivity(videoId2);
                }
                // Called again because the detail may have replaced the screen size taken from the
                // Intent.
                adjustPlayerSize();
                // Playback needs both URLs. When the resolved URL is missing, it is requested here
                // and onResolvedUrl starts playback; when it is already present, playback starts
                // now.
                if (TextUtils.isEmpty(resolvedUrl)) {
                    // unless initViews asked already (the card's proId): a second token would start playback again
                    if (!TextUtils.equals(getIntent().getStringExtra("videoProId"), video.getProId())) {
                        viewModel.fetchAesToken(video.getProId());
                    }
                } else {
                    startPlayback();
                }

            }

        } else {
            // A null detail closes the page.
            finish();
        }
    }
    private void onBackClick2(View v) {
        finish();
    }

    private void openLive(HomeVideoListResultEntity video, View v) {

        // Stops the status poll before the live screen takes over.
        if (liveHandler != null) {
            liveHandler.removeCallbacksAndMessages(null);
        }
        // Hands the current renderer to LiveEngineManager before LiveAudienceActivity starts,
        // passing the join flag, anchor result and viewer count along.
        joinLiveChannel();
        LiveAudienceActivity.startFromVideo(hostContext, videoId2, liveId, video.getUserInfo().getHead(), video.getUserInfo().getName(), video.getDesc(), video.getUserInfo().getFendanoId(), enteredLive, anchorBean, viewerCount);
    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    private void onAlbumLoaded(AlbumDetailsResultEntity albumInfo) {
        // Initialize subscription status
        if (PremiereHelper.isPremiere(payCondition2) && subState != 1) {
            viewModel.getSubscribedLiveData().postValue(false);
        } else {
            viewModel.getSubscribedLiveData().postValue(albumInfo.isSubscribeFlag());
        }
        commentAdapter.setAlbumData(albumInfo);
    }
    private void onCommentsLoaded(BaseListRespond<VideoCommentData> result) {
        // Ends the load-more spinner first, whatever the result.
        refreshLayout.finishLoadMore();

        if (!KidsGuidePrefs.getInstance().isGuideRequired()) {
            commentInputView.setVisibility(View.VISIBLE);
        }
        // Page 0 replaces the list and later pages append to it. The page only advances after a
        // non-empty list, so an empty page is asked for again on the next load-more.
        if (viewModel.getPage() == 0) {
            commentAdapter.setComments(result.getList());
        } else {
            commentAdapter.appendComments(result.getList());
        }
        if (result.getList() != null && result.getList().size() > 0) {
            viewModel.nextPage();
        }
    }

    private void onCommentPosted(VideoCommentData result) {
        clearEmoticonPreview();
        // The new comment goes in at adapter position 1.
        commentAdapter.addComment(1, result);
        commentInput.setText("");
        // Increments the comment count in the cached detail and shows it in the header. For
        // example, 12 becomes 13.
        viewModel.getVideoDetailLiveData().getValue().getCount().setComment(viewModel.getVideoDetailLiveData().getValue().getCount().getComment() + 1);
        commentAdapter.getHeadView().setCommentNum((int) viewModel.getVideoDetailLiveData().getValue().getCount().getComment());
    }

    private void onReplyPosted(VideoCommentData data) {
        clearEmoticonPreview();
        commentAdapter.addReply(replyTarget, data);
        // Must come before clearReply, which keeps a target that is still marked in flight.
        replyTarget.setHttpIng(false);
        viewModel.getVideoDetailLiveData().getValue().getCount().setComment(viewModel.getVideoDetailLiveData().getValue().getCount().getComment() + 1);
        commentAdapter.getHeadView().setCommentNum((int) viewModel.getVideoDetailLiveData().getValue().getCount().getComment());
        clearReply();
    }


    private void onFollowChanged(Integer state) {
        // The header view can be missing until the adapter creates it. Updates are then dropped,
        // and the LiveData still holds the value.
        if (commentAdapter == null || commentAdapter.getHeadView() == null) {
            return;
        }
        commentAdapter.getHeadView().setResultFollow(state);
    }

    private void onSubscribeChanged(Boolean success) {
        // subState is updated before the header check, so later subscribe clicks see the new state
        // even without a header.
        subState = success ? 1 : 0;
        if (commentAdapter == null || commentAdapter.getHeadView() == null) {
            return;
        }
        commentAdapter.getHeadView().setResultSubscribe(success);
    }

    private void onWishChanged(Integer state) {
        if (commentAdapter == null || commentAdapter.getHeadView() == null) {
            return;
        }
        // State 0 shows the plain icon with no tint, and any other state shows the added icon in
        // yellow.
        commentAdapter.getHeadView().setWishListIcon(state == 0 ? R.drawable.watch_wish_list_icon : R.drawable.watch_wish_list_added_icon, state == 0 ? 0 : R.color.text_color_yellow, 1, 25, 25);
    }

    private void onLikeChanged(Integer state) {
        if (commentAdapter == null || commentAdapter.getHeadView() == null) {
            return;
        }
        commentAdapter.getHeadView().setLike(state);

        if (viewModel == null || viewModel.getVideoDetailLiveData().getValue() == null) {
            return;
        }
        // The previous like type is read from the cached detail, and the counts are adjusted by
        // the difference. For example, with like 10, hate 3 and a previous type of 2, a new state
        // of 1 gives like 11 and hate 2.
        int currentLikeState = viewModel.getVideoDetailLiveData().getValue().getLikeType();
        // 0 = none, 1 = like, 2 = dislike
        switch (state) {
            case 1:
                viewModel.getVideoDetailLiveData().getValue().getCount().setLike(viewModel.getVideoDetailLiveData().getValue().getCount().getLike() + 1);
                commentAdapter.getHeadView().setLikeCount((int) viewModel.getVideoDetailLiveData().getValue().getCount().getLike());
                if (currentLikeState == 2) {
                    viewModel.getVideoDetailLiveData().getValue().getCount().setHate(viewModel.getVideoDetailLiveData().getValue().getCount().getHate() - 1);
                    commentAdapter.getHeadView().setUnlikeCount((int) viewModel.getVideoDetailLiveData().getValue().getCount().getHate());
                }
                break;
            case 2:
                viewModel.getVideoDetailLiveData().getValue().getCount().setHate(viewModel.getVideoDetailLiveData().getValue().getCount().getHate() + 1);
                commentAdapter.getHeadView().setUnlikeCount((int) viewModel.getVideoDetailLiveData().getValue().getCount().getHate());
                if (currentLikeState == 1) {
                    viewModel.getVideoDetailLiveData().getValue().getCount().setLike(viewModel.getVideoDetailLiveData().getValue().getCount().getLike() - 1);
                    commentAdapter.getHeadView().setLikeCount((int) viewModel.getVideoDetailLiveData().getValue().getCount().getLike());
                }
                break;
            // Clearing the vote takes one off whichever count matched the previous state.
            case 0:
                if (currentLikeState == 1) {
                    viewModel.getVideoDetailLiveData().getValue().getCount().setLike(viewModel.getVideoDetailLiveData().getValue().getCount().getLike() - 1);
                    commentAdapter.getHeadView().setLikeCount((int) viewModel.getVideoDetailLiveData().getValue().getCount().getLike());
                }
                if (currentLikeState == 2) {
                    viewModel.getVideoDetailLiveData().getValue().getCount().setHate(viewModel.getVideoDetailLiveData().getValue().getCount().getHate() - 1);
                    commentAdapter.getHeadView().setUnlikeCount((int) viewModel.getVideoDetailLiveData().getValue().getCount().getHate());
                }
                break;
        }
        // The new state is stored so that the next change works out its difference from this one.
        viewModel.getVideoDetailLiveData().getValue().setLikeType(state);
    }

    private void onResolvedUrl(String url) {
        // Stored before startPlayback, which returns early until bindVideo has also set the video
        // URL.
        resolvedUrl = url;
        startPlayback();
    }

    private void showNetworkError(BaseResp error) {
        // Adds a holder over rootLayout. Retry removes it and reloads, and close finishes the
        // page.
        BaseContentHolderView holderView = new BaseContentHolderView(hostActivity);
        holderView.setDesByResId(R.string.watch_holder_base_network_err);
        holderView.setImgByResId(R.drawable.post_icon_empty_network);
        holderView.setListener(new ContentHolderUtil.OnHolderActionListener() {
            @Override
            public void onClick(String text, String id) {
                if (text.equals("retry")) {
                    ContentHolderUtil.removeHolderView(rootLayout);
                    loadVideoData();
                } else if (text.equals("close")) {

                    VideoDetailActivity.this.finish();
                }
            }
        });
        holderView.setCloseVisible(true);
        ContentHolderUtil.addHolderView(rootLayout, holderView);
    }

    private void onFullScreenSubscription(String detailName) {
        PremiereHelper.openSubscriptionList(hostContext, albumId, getEmptyString());
    }

    private void onFullScreenSpinWin(String url) {
        onLotteryClick();
    }

    private void onPrePaySubmitted(PrePayStateReq submitResp) {
        // Only a successful result with balance source 0 unlocks the video here.
        if (submitResp.isOk()) {
            // 支付成功
            if (submitResp.getBalanceSource() == 0) {
                onSubscribeSuccess();
            }
        }
    }

    private void updateRecommendList(List<HomeVideoListResultEntity> result) {
        commentAdapter.setRecommendedVideos(result);
    }

    private void shareTextNow(String url) {
        shareText(url, 0);
    }

    private void shareTextForResult(String url) {
        shareText(url, 1);
    }

    private void onSpinWinLoaded(SpinWinResultEntity entity) {
        // Ignored unless the entity has a positive view time and a URL. Otherwise spinWinResult
        // keeps its previous value.
        if (entity != null && entity.getViewTimeSecond() > 0 && StringUtils2.isNotEmpty(entity.getUrl())) {
            spinWinResult = entity;
            videoPlayer.applySpinWinResult(true, entity);
        }
    }

    private void onWatchWinResult(BaseResp baseResp) {
        // A null response is ignored. Code 504 offers to route to the wallet activation screen,
        // and any other failure shows the server message.
        if (baseResp == null) {
            return;
        }
        if (baseResp.isOk()) {
            onWinResponse(baseResp.getData(WatchWinResponse.class));
        } else if (baseResp.getCode() == 504) {
            DialogHelper.showDialog(this,
                    0,
                    StringUtils2.getString(com.belvelio.sasa.common.R.string.chat_txt_activate_fendano_wallet),
                    StringUtils2.getString(R.string.chat_txt_gift_hints_tip),
                    StringUtils2.getString(R.string.chat_txt_gift_hints_continue),
                    StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            RouteNavigator.toMainWalletActivated();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else {
            ToastUtil.showCustomToastText(baseResp.getMsg());
        }
    }

    private void onSpinWinResult(BaseResp baseResp) {
        // Same handling as onWatchWinResult, plus code 10003, which offers to share the content
        // returned with the response.
        if (baseResp.isOk()) {
            onWinResponse(baseResp.getData(WatchWinResponse.class));
        } else if (baseResp.getCode() == 504) {
            DialogHelper.showDialog(this,
                    0,
                    StringUtils2.getString(com.belvelio.sasa.common.R.string.chat_txt_activate_fendano_wallet),
                    StringUtils2.getString(R.string.chat_txt_gift_hints_tip),
                    StringUtils2.getString(R.string.chat_txt_gift_hints_continue),
                    StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            RouteNavigator.toMainWalletActivated();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (baseResp.getCode() == 10003) {
            // Show invite-friends share dialog
            WatchWinResponse shareData = baseResp.getData(WatchWinResponse.class);
            // The share content is read when the user confirms, from the data parsed before the
            // dialog opened.
            DialogHelper.showDialog(this,
                    0,
                    StringUtils2.getString(R.string.dialog_txt_title_invite_friends),
                    baseResp.getMsg(),
                    StringUtils2.getString(R.string.common_ctrl_share),
                    StringUtils2.getString(R.string.common_ctrl_cancel),
                    new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            ShareUtil.share(hostContext, "", shareData.getShareContent());
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            ToastUtil.showCustomToastText(baseResp.getMsg());
        }
    }

    private void onLiveEntered(Boolean success) {
        // Sends the enter-room chat message once per successful join, and not after onResume has
        // marked the page joined.
        if (success && !joinedLive) {
            enteredLive = true;
            Log.i("ldw", "进入了直播间");
            viewModel.sendLiveMessage(StringUtils2.getString(com.belvelio.sasa.live.R.string.live_root_chat_into), 3);
        }
    }

    private void onNotifyChanged(Integer state) {
        if (state != null) {
            // Stores the notify state on the cached detail only. Null values are skipped.
            viewModel.getVideoDetailLiveData().getValue().setIsNotify(state);
        }
    }

    private void openRecommended(HomeVideoListResultEntity video) {
        // Finishes this page and opens the other video with its screen size and proId, so the new
        // instance can fetch its token from initViews.
        finish();
        startWithScreen(hostContext, video.getScreenWide(), video.getScreenHigh(), video.getId(), video.getProId());
    }


    private static final String WATCH_VIDEO_FULL_SCREEN_SUBSCRIPTION = "watch_video_full_screen_subscription";
    private static final String WATCH_VIDEO_FULL_SCREEN_SPIN_AND_WIN = "watch_video_full_screen_spin_and_win";

    private void joinLiveChannel() {
        // Only runs for a live page. When the manager has no renderer to detach, a new one is
        // created and added to the container.
        if (liveContainer != null) {
            if (LiveEngineManager.getInstance().detachLocalView() == null) {
                SurfaceView localSurfaceView = RtcEngine.CreateRendererView(hostContext.getApplicationContext());
                LiveEngineManager.getInstance().setLocalView(localSurfaceView);
                liveContainer.addView(localSurfaceView);
            }

            // If the container's first child is a SurfaceView, it is registered with the manager
            // and the messaging channel is released.
            View localView = liveContainer.getChildAt(0);
            if (localView instanceof SurfaceView) {
                LiveEngineManager.getInstance().setLocalView((SurfaceView) localView);
                releaseRtc();
            }
        }
    }

    public void shareText(String text, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // A which value of 0 opens a plain chooser and 1 opens it for a result with request code
        // 4. Any other value does nothing.
        if (which == 0) {
            startActivity(Intent.createChooser(intent, ""));
        } else if (which == 1) {
            startActivityForResult(Intent.createChooser(intent, ""), 4);
        }
    }





    public void onLiveChatMessage(String message, int uid) {

        LiveChatBean liveChatBean = new LiveChatBean(message, uid);

        // Message type 5 aimed at the current user saves a type "6" comment, closes every
        // registered detail page and finishes this one. Types 7 and 8 turn speaking off and on.
        if (liveChatBean.messageType == 5 && liveChatBean.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.live.R.string.live_dialog_fragment_blocked_video));
            viewModel.saveLiveComment(viewModel.buildCommentBean(liveChatBean, "6", "" + uid, new ArrayList<>()));
            ActivityRegistry.finishActivities("VideoDetailActivity");
            finish();
        } else if (liveChatBean.messageType == 7) {
            LiveAudienceActivity.canSpeak = false;
        } else if (liveChatBean.messageType == 8) {
            LiveAudienceActivity.canSpeak = true;
        }
    }

    private void startPlayback() {
        // Returns until both URLs are set. bindVideo and onResolvedUrl both call this method, so
        // whichever arrives second starts playback.
        if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(resolvedUrl)) return;
        // is break point play
        if (!WatchSp.getInstance().isBreakPointPlay() || subscribeRequired) {
            // Playback starts from the beginning when resume is off in settings, or while only a
            // preview may be watched.
            historyProgress = 0L;
        }

        playVideo(videoUrl, resolvedUrl, historyProgress, videoId2, coverUrl2, videoTitle2, duration, screenWide2, screenHigh2, videoSize, proId2, payCondition2, expireTime2, preDuration);

        // Subscription required: apply the preview state
        if (subscribeRequired) {
            // Puts the player into preview mode for preDuration seconds.
            videoPlayer.applySubscribeState(true, preDuration);
        }
        PremiereHelper.isPremiere(payCondition2);
    }

    /**
     * Runs only for a live video that is still in state 0 and whose container exists. isLive is
     * set only in bindVideo after a non-null entity, so videoEntity is not null past the first
     * check. Each resume swaps in a new renderer for the last remote uid and marks the page as
     * joined. Failures are logged and ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isLive || liveContainer == null || videoEntity.getLiveState() != 0) {
            return;
        }
        try {
            createLiveHandler();
            liveHandler.postDelayed(pollRunnable, 1000);
            SurfaceView remoteSurfaceView = RtcEngine.CreateRendererView(hostContext.getApplicationContext());
            LiveEngineManager.getInstance().setLocalView(remoteSurfaceView);
            // Clears the container first so that it holds only the new renderer.
            liveContainer.removeAllViews();
            liveContainer.addView(remoteSurfaceView);
            LiveEngineManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(remoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, this.remoteUid));
            joinedLive = true;
            // Logs in to messaging after the renderer is bound. An exception from any of these
            // steps is logged and the rest is skipped.
            viewModel.loginRtm();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Cancels anything queued on the old handler before replacing both the handler and the
     * runnable, so each call leaves only one poll chain.
     */
    private void createLiveHandler() {
        if (liveHandler != null) {
            liveHandler.removeCallbacksAndMessages(null);
        }
        liveHandler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {

                // While the stream has not ended, the status is fetched and the next run is queued
                // one second later. Once liveEnded is set, the chain stops.
                if (!liveEnded) {
                    viewModel.fetchLiveStatus();
                    liveHandler.postDelayed(pollRunnable, 1000);
                }
            }
        };
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reports the watch count before the views are released.
        reportWatchCount();
        if (emojiPopup != null && emojiPopup.isShowing()) { // Dismiss the keyboard height popup
            emojiPopup.dismiss();
        }
        emojiPopup = null;
        if (this.commentInputView != null) {
            this.commentInputView.release();
            this.commentInputView = null;
        }

        if (videoPlayer != null) {
            videoPlayer.release();
        }

        if (loadingSkeleton != null) {
            loadingSkeleton.clearAllPlaceholders();
            loadingSkeleton = null;
        }
        // Live pages also leave the channel, clear the static source tag and cancel the poll.
        if (isLive) {
            leaveLiveChannel();
            sourceTag = null;
            if (liveHandler != null) {
                liveHandler.removeCallbacksAndMessages(null);
                liveHandler = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isLive) {
            // Leaving the screen quits the live room.
            viewModel.quitLive(1, 3);
        }
    }

    private void leaveLiveChannel() {
        // Leaves the media channel when an engine exists, then releases messaging.
        if (LiveEngineManager.getInstance().getEngine() != null) {
            LiveEngineManager.getInstance().getEngine().leaveChannel();
        }
        releaseRtc();
    }

    private void releaseRtc() {
        // Leaves the messaging channel only when both the client and the channel exist. The client
        // itself is released whenever it exists, even if the leave is still pending.
        if (LiveMessageClientManager.getInstance().getClient() != null && viewModel.getRtmChannel() != null) {
            viewModel.getRtmChannel().leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    Log.i("ldw", "onSuccess: 离开成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.i("ldw", "onFailure: 离开失败");
                }
            });
        }

        if (LiveMessageClientManager.getInstance().getClient() != null) {
            LiveMessageClientManager.getInstance().getClient().release();
        }

    }


    /**
     * Report watch count for current video
     */
    private void reportWatchCount() {
        // Posts nothing without a detail or with a watch count of 0 or less. Otherwise the id and
        // count go out on LiveBus.
        if (videoEntity == null || videoEntity.getCount().getWatch() <= 0) {
            return;
        }
        WatchViewCountInfoBean infoBean = new WatchViewCountInfoBean(videoEntity.getId(), (int) videoEntity.getCount().getWatch());
        LiveBus.get().post("WATCH_VIEW_COUNT_UPDATE", infoBean);
    }

    @Override
    public void onDownloadStart() {
        // Start and create show the same downloading snackbar.
        VideoDownloadSnackbar.showSnackbar(
                StringUtils2.getString(R.string.watch_tip_downloading_channel),
                coordinatorLayout,
                hostActivity
        ).show();
    }

    @Override
    public void onDownloadCreate() {
        VideoDownloadSnackbar.showSnackbar(
                StringUtils2.getString(R.string.watch_tip_downloading_channel),
                coordinatorLayout,
                hostActivity
        ).show();
    }

    /**
     * Adjust player size according to video aspect ratio
     * Portrait: 3:4 | Landscape: 16:9 | Live: 4:3
     */
    private void adjustPlayerSize() {
        // For a 1080 px width, portrait gives 1440, landscape gives 607 (9720 / 16, rounded down)
        // and live gives 810.
        int screenWidth = hubert.guide.util.ScreenUtils.getScreenWidth(hostContext);
        // This local variable hides the field of the same name, so the emoji panel height stays
        // unchanged.
        int playerHeight;

        if (screenWide2 != 0 && screenHigh2 != 0 && screenWide2 <= screenHigh2) {
            playerHeight = screenWidth * 4 / 3;
        } else {
            playerHeight = screenWidth * 9 / 16;
        }

        if (isLive) {
            playerHeight = screenWidth * 3 / 4;
        }
        videoPlayer.getLayoutParams().height = playerHeight;
        videoPlayer.getLayoutParams().width = screenWidth;
        mobileDataTips.getLayoutParams().height = playerHeight;
        mobileDataTips.getLayoutParams().width = screenWidth;
        collapsingLayout.getLayoutParams().height = playerHeight;
        collapsingLayout.getLayoutParams().width = screenWidth;
        // Lets the header collapse down to a 16:9 height, for example 607 for a 1080 px width.
        collapsingLayout.setMinimumHeight(screenWidth * 9 / 16);
        liveView.getLayoutParams().height = playerHeight;
    }

    /************************************** Subscribe / Spin and Win **************************************/

    private String getEmptyString() {
        return "";
    }

    public void onSubscribeSuccess() {
        // Re-queries the video's activity, marks the page subscribed, leaves preview mode and
        // resumes playback.
        viewModel.fetchHaveActivity(videoId2);
        subState = 1;
        commentAdapter.getHeadView().setResultSubscribe(true);
        // 解开预告片模式
        subscribeRequired = false;
        videoPlayer.applySubscribeState(false, 0);
        videoPlayer.setSubscribeTipView(false);
        videoPlayer.onVideoResume(); // 播放视频
    }

    private void onLotteryClick() {
        // Spin and Win takes priority. When neither flag is set, nothing happens.
        if (spinWinResult.isSpinAndWin()) {
            openSpinAndWin();
        } else if (spinWinResult.isWatchAndWin()) {
            openWatchAndWin();
        }
    }

    private void openSpinAndWin() {
        ShareParamsBean shareParamsBean = new ShareParamsBean();
        shareParamsBean.setVideoId(videoId2);
        shareParamsBean.setType(0);
        // Opens the activity URL in the in-app web view, passing the video id with type 0 and the
        // uid/RSA token cookie flag.
        InnerWebViewActivity.launch(hostContext, WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.common_ctrl_spin_and_win))
                .setSupportUidAndRSATokenCookie(true)
                .setGeneralField(shareParamsBean)
                .setLoadUrl(spinWinResult.getUrl()));
        videoPlayer.hideLotteryTip();
    }

    private void openWatchAndWin() {
        videoPlayer.hideLotteryWatchTip();
        // Claims the reward for this activity id. The outcome arrives through the reward LiveData
        // and onSpinWinResult.
        viewModel.claimSpinWinReward(spinWinResult.getActivityId());
    }

    private void showWinDialog(String prizeName) {
        if (winDialog == null) {
            winDialog = createBottomDialog(hostContext, R.style.BottomDialogStyle, R.layout.dialog_watch_and_win_winning, Gravity.CENTER, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Relies on dialogView from the createBottomDialog call above, which runs only once.
        TextView prizeNameView = dialogView.findViewById(R.id.tv_prizeName);
        prizeNameView.setText(prizeName);
        dialogView.findViewById(R.id.tv_lottery).setOnClickListener(this::closeWinDialog);
        // Shows the dialog only when it is not already showing, so repeated wins reuse one dialog.
        if (winDialog != null && !winDialog.isShowing()) {
            winDialog.show();
        }
    }

    private void closeWinDialog(View view) {
        winDialog.dismiss();
    }

    private void onWinResponse(WatchWinResponse response) {
        if (response == null) {
            return;
        }
        // A win opens the prize dialog, and a loss shows the returned prize name as a toast.
        if (response.isWin()) {
            showWinDialog(response.getPrizeName());
        } else {
            ToastUtil.showCustomToastText(response.getPrizeName());
        }
    }


    /**
     * The dialog can be cancelled by a touch outside it. The window fills the width and uses the
     * given height. As a side effect, the inflated layout is stored in dialogView.
     */
    public Dialog createBottomDialog(Context context, int windowAnim, int layout, int gravity, int height) {
        final Dialog dialog = new Dialog(context, windowAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        dialogView = View.inflate(context, layout, null);
        window.setContentView(dialogView);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);

        return dialog;
    }

    private void onLiveEnded() {
        leaveLiveChannel();
        // The toast is posted to the UI thread. The live view then shows its tip view.
        hostActivity.runOnUiThread(() -> showLiveEndedToast());
        liveView.showTipView();
    }

    /**
     * Static, because it only needs the string resource.
     */
    private static void showLiveEndedToast() {
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_live_has_ended));
    }
}

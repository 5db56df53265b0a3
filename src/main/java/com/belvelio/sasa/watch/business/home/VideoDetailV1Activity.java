/*
 * Shows one video's detail page, either as on-demand playback or, when the loaded detail marks a
 * stream as live, as a live-room view. initViews reads the intent extras, wires the views and
 * starts the detail and comment requests. observeViewModel routes every later result through
 * LiveData and LiveBus observers into the on… handlers. The fields below are the page state those
 * handlers share: resolved play URL, subscription gate, reply target, attached picture or GIF, and
 * live polling. Playback starts only once both the detail URL and the token-resolved URL are
 * known, whichever arrives last. The live branch polls status every second and releases RTC/RTM
 * resources on stop, destroy or live end.
 */
package com.belvelio.sasa.watch.business.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.ShareParamsBean;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.watch.WatchFileHttpUtil;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.GiphyDialogHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ShareUtil;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.live.activtiy.LiveAudienceActivity;
import com.belvelio.sasa.live.bean.BelvelioLiveConfig;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.rtc.LiveMessageClientManager;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.adapter.AlbumListAdapter;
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
import com.belvelio.sasa.watch.business.view.VideoScrollView;
import com.belvelio.sasa.watch.business.view.WatchVideoLiveView;
import com.belvelio.sasa.watch.business.view.pilelayout.FlowLayout;
import com.belvelio.sasa.watch.view.AlbumItemDecoration;
import com.belvelio.sasa.watch.view.CommentInputView;
import com.belvelio.sasa.watch.view.WatchVideoPlayer;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.belvelio.sasa.watch.dialog.VideoDownloadSnackbar;
import com.belvelio.sasa.watch.util.PremiereHelper;
import com.belvelio.sasa.post.business.view.KeyboardHeightPopup;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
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
 * 视频详情页
 */
public class VideoDetailV1Activity extends VideoDetailPlayerActivity<VideoDetailViewModel> implements VideoDetailPlayerActivity.DownloadActionListener, OnLoadMoreListener {

    /**
     * Static, so it outlives any single instance; onDestroy sets it back to null for live pages.
     */
    private static String liveTag;
    private EditText commentEditText;
    private ImageButton emojiSwitchButton;
    private TextView commentCountText;
    private CommentInputView commentInputView;
    /**
     * Set only for the span of scrollView.scrollBy in scrollToView, so the scroll listener can
     * tell a programmatic scroll from a user drag.
     */
    private boolean scrollingToComment;
    private InputKeyboardHelper keyboardHelper;
    private ImageButton addCommentButton;


    private TextView descText;

    private TextView viewCountText;
    private TextView uploadTimeText;

    private TextView likeText;
    private TextView unlikeText;
    private TextView shareButton;
    private TextView wishListText;
    private ImageButton descFoldButton;
    /**
     * Tracks whether the title is shown expanded (10 lines) or folded (1 line); onVideoLoaded
     * resets it to folded for each new detail.
     */
    private boolean descExpanded;
    /**
     * Current video id; a click in the album row can replace it in place before loadVideoData runs
     * again.
     */
    private String videoId;


    private String albumId;
    private String videoUrl;
    private String coverUrl;
    private String videoTitle;
    /**
     * Source video dimensions, first from the intent and later from the detail; adjustPlayerSize
     * only compares them to choose the aspect ratio.
     */
    private int screenWide, screenHigh;
    private String proId;

    /**
     * URL delivered by aesTokenLiveData; startPlayback needs this and videoUrl both non-empty.
     */
    private String resolvedUrl;
    /**
     * Cached keyboard height, reused to size the emoji panel so that opening it does not shift the
     * layout.
     */
    public int playerHeight;
    private Dialog winDialog;
    /**
     * True when the detail has subType 1 and liveState other than 2; it decides the live path in
     * onResume, onStop and onDestroy.
     */
    private boolean isLive;
    private String liveId;
    private FrameLayout liveContainer;
    private WatchVideoLiveView liveView;
    private TextView liveThemeTag;
    private TextView liveThemeName;
    private TextView liveUploadTimeText;
    private FlowLayout tagFlowLayout;
    private int remoteUid;
    /**
     * Set in onResume once the renderer is bound, after which onJoinResult no longer sends the
     * room-entry chat message.
     */
    private boolean joinedLive;
    private LinearLayout connectingLayout;
    /**
     * Set when live status 1 arrives; pollRunnable stops rescheduling itself once it is true.
     */
    private boolean liveEnded;
    private int viewerCount;
    private Handler liveHandler;
    private Runnable pollRunnable;
    private long videoSize;
    private long duration;
    private boolean enteredLive;
    private ReplyTempBean replyTarget;
    private KeyboardHeightPopup keyboardPopup;

    private Broccoli broccoli;
    /**
     * Resume position in milliseconds (history proc seconds × 1000); startPlayback forces it to 0
     * when resuming is off or a subscription is required.
     */
    private long historyProgress;
    /**
     * True while the album needs a premiere subscription and subState is not 1; it gates playback
     * to the preDuration preview.
     */
    private boolean subscribeRequired;
    private int payCondition;
    /**
     * 1 means subscribed; onSubscribeChanged keeps it in step with the subscribed LiveData.
     */
    private int subState;
    /**
     * Preview length in seconds; the full-screen handler compares it × 1000 against the player
     * position in milliseconds.
     */
    private int preDuration;
    private String expireTime;

    private HomeVideoListResultEntity videoEntity;
    // 发送图片评论时
    private CardView imgGifCard;
    /**
     * Together with imgGifCard, shows a preview of the image attached to the pending comment.
     */
    private ImageView imgGifView;
    /**
     * Image attached to the next comment: type 1 is a local path from the picker that must be
     * uploaded first, type 2 is a Giphy URL sent as is; null means no image.
     */
    private EmoticonImageBean emoticonImage;

    /**
     * Set only by onSpinWinLoaded, so handleLotteryAction works only after a valid activity with a
     * positive view time and a URL has arrived.
     */
    private SpinWinResultEntity spinWinResult;
    LiveAnchorBeginBean anchorBean;

    /**
     * Content view of the last dialog built by createDialog; showWinDialog looks up the prize text
     * and close button inside it.
     */
    public View dialogView;

    private LinearLayout rootLayout;
    private SmartRefreshLayout refreshLayout;
    private VideoScrollView scrollView;
    private FrameLayout videoRoot;
    private ImageView userIcon;
    private TextView userNameText;
    private TextView signText;
    private TextView workCountText;
    private TextView albumCountText;
    private TextView followButton;
    private TextView subscribeButton;
    private TextView albumNameText;
    private RecyclerView albumRecycler;
    private AlbumListAdapter albumAdapter;
    private RecyclerView recommendRecycler;
    private AlbumListAdapter recommendAdapter;
    private RecyclerView commentRecycler;
    private VideoCommentAdapter2 commentAdapter;
    private EmojiView emojiView;

    /**
     * Builds the attachment from the chosen picture or GIF, reveals the preview card and tells the
     * input view an image is attached, so a comment can be sent without text.
     */
    private void setEmoticonImage(String url, int width, int height, int imageType, String fileType) {
        emoticonImage = new EmoticonImageBean();
        emoticonImage.setWidth(width);
        emoticonImage.setHeight(height);
        emoticonImage.setUrl(url);
        emoticonImage.setType(imageType);

        imgGifCard.setVisibility(View.VISIBLE);
        emoticonImage.setFileType(fileType);
        ImageLoadHelper.loadEmoticon(imgGifView, emoticonImage);
        commentInputView.setAddEmoticonImage(true);
    }

    /**
     * Drops the attachment and hides its preview; runs when the delete icon is tapped and after a
     * comment or reply is posted.
     */
    private void clearEmoticonImage() {
        emoticonImage = null;
        imgGifCard.setVisibility(View.GONE);
        imgGifView.setImageDrawable(null);
        commentInputView.setAddEmoticonImage(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    /**
     * Runs on create and again from onNewIntent; the adapter, decoration, broccoli and
     * keyboard-popup steps are guarded so a second pass reuses what exists instead of stacking
     * duplicates.
     */
    @Override
    public void initViews() {
        super.initViews();
        initPlayer();

        liveView = (WatchVideoLiveView) findViewById(R.id.watch_video_live_view);

        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");
        screenWide = intent.getIntExtra("videoScreenWide", 0);
        screenHigh = intent.getIntExtra("videoScreenHigh", 0);
        proId = intent.getStringExtra("videoProId");
        // Starts the token request right away when the launcher passed a proId, so the resolved
        // URL may already be present when the detail arrives.
        if (!TextUtils.isEmpty(proId)) {
            viewModel.fetchAesToken(proId);
        }

        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        descText = findViewById(R.id.tv_video_desc);
        descFoldButton = findViewById(R.id.iv_video_desc_fold);
        viewCountText = findViewById(R.id.tv_view_count);
        uploadTimeText = findViewById(R.id.tv_upload_time);
        liveThemeTag = findViewById(R.id.tv_is_live_theme);
        liveThemeName = findViewById(R.id.tv_is_live_theme_name);
        tagFlowLayout = findViewById(R.id.tag_user_flowLayout);
        liveUploadTimeText = findViewById(R.id.tv_upload_time_live);
        likeText = findViewById(R.id.tv_like);
        unlikeText = findViewById(R.id.tv_unlike);
        shareButton = findViewById(R.id.tv_share);
        wishListText = findViewById(R.id.tv_wish_list);
        setDrawableWithTint(shareButton, R.drawable.watch_share_icon, 0, 1, 25, 25);
        setDrawableWithTint(likeText, R.drawable.watch_like_icon, 0, 1, 25, 25);
        setDrawableWithTint(unlikeText, R.drawable.watch_unlike_icon, 0, 1, 25, 25);
        setDrawableWithTint(wishListText, R.drawable.watch_wish_list_icon, 0, 1, 25, 25);

        userIcon = findViewById(R.id.img_user_icon);
        userNameText = findViewById(R.id.tv_user_name);
        signText = findViewById(R.id.tv_video_details_sign);
        workCountText = findViewById(R.id.tv_work_count);
        albumCountText = findViewById(R.id.tv_album_count);
        followButton = findViewById(R.id.tv_follow);
        subscribeButton = findViewById(R.id.tv_subscribe);
        albumNameText = findViewById(R.id.tv_album_name);

        Debuger.enable();

        commentInputView = findViewById(R.id.ll_input);

        commentCountText = findViewById(R.id.tv_comment);
        scrollView = findViewById(R.id.sl_content);
        videoRoot = findViewById(R.id.fl_video_root);
        // Returns at once when the intent gave no dimensions; onVideoLoaded calls it again after
        // copying the detail's dimensions.
        adjustPlayerSize();
        scrollView.bindVideoView(videoRoot, videoPlayer);
        emojiView = findViewById(R.id.emoji_view_container);
        commentEditText = findViewById(R.id.post_comment_input);
        commentEditText.setOnKeyListener(keyListener);

        imgGifCard = findViewById(R.id.card_view_img_gif);
        imgGifView = findViewById(R.id.iv_img_gif);
        findViewById(R.id.iv_delete_gif).setOnClickListener(this);
        findViewById(R.id.btn_switch_image).setOnClickListener(this);    // 图片
        findViewById(R.id.btn_switch_gif).setOnClickListener(this);    // gif

        emojiSwitchButton = findViewById(com.belvelio.sasa.post.R.id.btn_switch_emoji);
        addCommentButton = findViewById(R.id.btn_add_comment);
        addCommentButton.setOnClickListener(this);

        // Despite its name, this only installs the emoji panel adapter; it must run after
        // emojiView is found above.
        checkNetworkAndPlay();

        albumRecycler = findViewById(R.id.recyclerView_album);
        // Horizontal row with vertical scrolling turned off, so vertical drags go to the outer
        // scroll view.
        LinearLayoutManager albumManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        albumManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        albumRecycler.setLayoutManager(albumManager);

        // One decoration instance is shared by both rows; the count checks stop a second initViews
        // pass from adding it again.
        AlbumItemDecoration decoration = new AlbumItemDecoration();
        if (albumRecycler.getItemDecorationCount() == 0) {
            albumRecycler.addItemDecoration(decoration);
        }

        if (albumAdapter == null) {
            albumAdapter = new AlbumListAdapter(null);
            albumRecycler.setAdapter(albumAdapter);
        }

        recommendRecycler = findViewById(R.id.rv_recommended);
        LinearLayoutManager recommendManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recommendManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(recommendManager);
        if (recommendRecycler.getItemDecorationCount() == 0) {
            recommendRecycler.addItemDecoration(decoration);
        }

        if (recommendAdapter == null) {
            recommendAdapter = new AlbumListAdapter(null);
            recommendRecycler.setAdapter(recommendAdapter);
        }

        commentRecycler = findViewById(R.id.recyclerView_comment);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        // Pull-to-refresh is off; only load-more is used, to page comments through onLoadMore.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);
        LinearLayoutManager commentManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(commentManager);
        commentAdapter = new VideoCommentAdapter2(this);
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.setNestedScrollingEnabled(false);

        // The detail and comments are requested before the observers from observeViewModel can run
        // their handlers, so results arrive through LiveData instead of direct returns.
        loadVideoData();
        setupListeners();

        playerHeight = KeyboardHeightCache.getInstance().getHeight();
        // Falls back to 40% of the screen height when the cached keyboard height is below the
        // AppConfig.refreshIntervalSec threshold; for example a 2000 px tall screen gives 800 px.
        if (playerHeight < AppConfig.refreshIntervalSec) {
            playerHeight = (int) (ScreenUtil.getScreenHeight() * 0.4f);
        }
        setPlayerHeight(playerHeight);

        if (null == keyboardPopup) {
            keyboardPopup = new KeyboardHeightPopup(hostActivity);
        }
        // The popup reports the soft keyboard height as it changes, and updatePlayerHeight caches
        // and applies each positive value.
        keyboardPopup.show().setListener((height) -> updatePlayerHeight(height));

        // The helper coordinates the keyboard and the emoji panel around the scroll view; the
        // scroll listener, back handling and video-touch handler query it later.
        keyboardHelper = InputKeyboardHelper.with(this)
                .bindContentView(scrollView)
                .bindEditText(commentEditText)
                .bindEmojiView(emojiView)
                .bindEmojiButton(emojiSwitchButton)
                .build();

        // Shows skeleton placeholders over the info views until onVideoLoaded removes them.
        if (null == broccoli) {
            broccoli = new Broccoli();
            broccoli.addPlaceholders(descText, viewCountText, userIcon, userNameText, signText, workCountText, albumCountText, followButton, commentCountText);
            broccoli.show();
        }
        setDownloadListener(this);
        // Kids mode hides every social element: reactions, album and recommendation rows, uploader
        // info, comments and the input bar.
        if (KidsGuidePrefs.getInstance().isKidsMode()) {
            likeText.setVisibility(View.GONE);
            unlikeText.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            wishListText.setVisibility(View.GONE);
            findViewById(R.id.line_info).setVisibility(View.GONE);
            findViewById(R.id.cl_video_album_layout).setVisibility(View.GONE);
            findViewById(R.id.cl_video_recommended_layout).setVisibility(View.GONE);

            userIcon.setVisibility(View.GONE);
            userNameText.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            workCountText.setVisibility(View.GONE);
            albumCountText.setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
            commentCountText.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            commentInputView.setVisibility(View.GONE);
            emojiView.setVisibility(View.GONE);
        }

    }

    /**
     * Ignores non-positive heights, so a zero report does not overwrite the cached value or
     * collapse the panel.
     */
    private void updatePlayerHeight(int height) {
        if (height > 0) {
            playerHeight = height;
            KeyboardHeightCache.getInstance().saveHeight(playerHeight);
            setPlayerHeight(playerHeight);
        }
    }

    // 设置表情面板的适配器
    protected void checkNetworkAndPlay() {
        emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(hostContext, emoticonClickListener));
    }

    /**
     * Despite the name, this sizes the emoji panel, not the video player.
     */
    protected void setPlayerHeight(int playerHeight) {
        if (playerHeight > 0) {
            emojiView.getLayoutParams().height = playerHeight;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        videoPlayer.setSubscribeListener(this);
        // Any touch on the video closes the keyboard and the emoji panel through
        // onVideoAreaTouched.
        videoPlayer.setOnInterceptOnTouchListener(view -> onVideoAreaTouched(view));

        //修改全屏的布局
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orientationUtils.resolveByClick();
                // Opens a separate full-screen player instance, so subscribe and spin-and-win
                // state are copied onto it before it starts.
                WatchVideoPlayer videoPlayerFullView = (WatchVideoPlayer) videoPlayer.startWindowFullscreen(hostContext, true, true);
                videoPlayerFullView.applySubscribeState(videoPlayer.checkSubscribed(), videoPlayer.getPreDuration());
                videoPlayerFullView.applySpinWinResult(videoPlayer.isSpinAndWin(), videoPlayer.getSpinWinResultEntity());

                videoPlayerFullView.setSubscribeListener(VideoDetailV1Activity.this);

                //设置当前视频的播放进度情况
                videoPlayerFullView.setGSYVideoProgressListener(new GSYVideoProgressListener() {
                    @Override
                    public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                        videoPlayerFullView.onPlayProgress(progress, secProgress, currentPosition, duration);
                    }
                });
                // When checkSubscribed() is true, playback resumes only while the position in ms
                // is below preDuration × 1000; for example, with preDuration 30 a position of
                // 25000 resumes and 31000 stays paused. When it is false, playback always resumes.
                if (videoPlayer.checkSubscribed() && videoPlayer.getCurrentPositionWhenPlaying() < videoPlayer.getPreDuration() * 1000) {
                    videoPlayerFullView.onVideoResume();
                }
                if (!videoPlayer.checkSubscribed()) {
                    videoPlayerFullView.onVideoResume();
                }
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each user scroll closes the keyboard, hides the emoji panel, and loads more
                // comments on reaching the bottom; the scrollingToComment guard skips all three
                // during scrollToView.
                if (!scrollingToComment && keyboardHelper.isSoftInputShown()) {
                    EmoticonsKeyboardUtils.closeSoftKeyboard(commentEditText);
                }


                if (!scrollingToComment && emojiView.getVisibility() == View.VISIBLE) {
                    switchToFloatPlayer();
                }

                // The bottom is reached when scrollY equals content height minus viewport height;
                // for example content 3000 and viewport 1800 trigger at scrollY 1200.
                if (!scrollingToComment && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    refreshLayout.autoLoadMore();
                }
            }
        });


        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switchToFloatPlayer();
                }
            }
        });

        // Reply taps open the keyboard, then after 200 ms scroll so the tapped reply sits just
        // above the input bar, giving the keyboard time to change the layout first.
        commentAdapter.setReplyClickListener(new VideoCommentAdapter2.OnReplyClickListener() {
            @Override
            public void onReplyClick(ReplyTempBean t, View replyLayout) {
                switchToFloatPlayer();
                EmoticonsKeyboardUtils.openSoftKeyboard(commentEditText);
                commentInputView.postDelayed(() -> scrollToReplyView(replyLayout), 200);
                commentEditText.setHint("@" + t.getReplyName());
                // The stored target makes sendComment post a reply instead of a top-level comment
                // until clearReply drops it.
                replyTarget = t;
            }

            private void scrollToReplyView(View view) {
                scrollToView(view);
            }
        });

        // Taps in the album row go to onRecommendedClick and taps in the recommended row go to
        // onAlbumItemClick; the handler names are the reverse of the rows they serve.
        albumAdapter.setOnItemClickListener((adapter, view, position) -> onRecommendedClick(adapter, view, position));
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> onAlbumItemClick(adapter, view, position));
    }

    private void onVideoAreaTouched(View v) {
        if (keyboardHelper.isSoftInputShown()) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(commentEditText);
        }
        if (emojiView.getVisibility() == View.VISIBLE) {
            switchToFloatPlayer();
        }
    }

    /**
     * Swaps this page to the tapped video in place, but only when its access is 0 and its state is
     * not 4; otherwise the tap does nothing. The page counter is reset first so the new comments
     * replace the old list.
     */
    private void onRecommendedClick(BaseQuickAdapter adapter, View view, int position) {
        HomeVideoListResultEntity videoListEntity = (HomeVideoListResultEntity) adapter.getItem(position);
        assert videoListEntity != null;
        if (videoListEntity.getAccess() == 0 && videoListEntity.getState() != 4) {
            videoId = videoListEntity.getId();
            viewModel.setPage(0);
            loadVideoData();
        }
    }

    /**
     * Closes this page and opens a new one for the tapped video, passing its dimensions and proId
     * so the token request starts early.
     */
    private void onAlbumItemClick(BaseQuickAdapter adapter, View view, int position) {
        HomeVideoListResultEntity videoListEntity = (HomeVideoListResultEntity) adapter.getItem(position);
        assert videoListEntity != null;
        finish();
        start(hostContext, videoListEntity.getScreenWide(), videoListEntity.getScreenHigh(), videoListEntity.getId(), videoListEntity.getProId());
    }

    /**
     * Scroll distance is the view's bottom on screen, minus the input bar's top, minus the status
     * bar height; for example bottom 1500, bar top 1200 and status bar 60 give a 240 px scroll.
     */
    private void scrollToView(View view) {
        if (view != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            int screenHeight = viewTopOnScreen(view) + view.getMeasuredHeight();
            int offset = screenHeight - commentInputView.getTop() - statusBarHeight;
            // The flag is raised around the scroll so the scroll listener does not close the
            // keyboard just opened for the reply.
            scrollingToComment = true;
            scrollView.scrollBy(0, offset);
            scrollingToComment = false;
        }

    }

    /**
     * Returns the view's Y position on screen, or 0 for null.
     */
    private int viewTopOnScreen(View view) {
        if (view == null) {
            return 0;
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location[1];
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        viewModel.setPage(0);
        initViews();
    }

    /**
     * Shows the loading state, then asks for the detail and the current comment page; the results
     * arrive through onVideoLoaded and onCommentsLoaded.
     */
    private void loadVideoData() {
        viewModel.getLoadingLiveData().postValue(true);
        viewModel.fetchVideoDetail(videoId);
        viewModel.fetchComments(videoId);
    }

    /**
     * Returns without changes on null.
     */
    private void showUserInfo(VideoDetailsUserBean userInfo) {
        if (null == userInfo) {
            return;
        }
        ImageUtils.loadAvatar(userIcon, userInfo.getFendanoId(), userInfo.getHead());
        userNameText.setText(userInfo.getName());
        signText.setText(userInfo.getSigt());
        workCountText.setText(StringUtils2.formatString(R.string.watch_video_details_video_count, StringUtils2.formatCount(userInfo.getVideoCount())));
        albumCountText.setText(StringUtils2.formatString(R.string.watch_video_details_album_count, StringUtils2.formatCount(userInfo.getAlbumCount())));
        // A null owner id or the signed-in user's own id hides follow (INVISIBLE, keeping its
        // space) and subscribe (GONE); otherwise the follow relation is posted to LiveData and
        // onFollowChanged styles the button.
        if (userInfo.getFendanoId() == null || userInfo.getFendanoId().equals(UserCookies.getUserInfo().getUserId())) {
            followButton.setVisibility(View.INVISIBLE);
            subscribeButton.setVisibility(View.GONE);
        } else {
            viewModel.getFollowTypeLiveData().postValue(userInfo.getFollowRelation());
        }
    }

    private void setCountText(TextView textView, int count) {
        textView.setText(StringUtils2.formatCount(count));
    }

    /**
     * Does nothing when videoId is empty; the other extras are read back by initViews under the
     * same keys.
     */
    public static void start(Context context, int screenWide, int screenHigh, String videoId, String videoProId) {
        if (StringUtils2.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailV1Activity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoScreenWide", screenWide);
        intent.putExtra("videoScreenHigh", screenHigh);
        intent.putExtra("videoProId", videoProId);
        context.startActivity(intent);
    }

    /**
     * Detail-dependent branches read the detail and album LiveData values directly, so they expect
     * a loaded detail.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.img_user_icon) {// 照片
            WatchPersonalCenterActivity.start(this, viewModel.getVideoDetailLiveData().getValue().getUserInfo().getFendanoId());
        } else if (v.getId() == R.id.tv_follow) {   // 关注
            // Follow type 0 needs a confirmation dialog before followUser; any other value calls
            // followUser at once.
            if (viewModel.getFollowType() == 0) {
                DialogHelper.showDialog(hostContext, 0, "", StringUtils2.getString(R.string.watch_tip_unfollow),
                        StringUtils2.getString(R.string.common_ctrl_confirm), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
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
            // Premiere albums: when subscribed, the dialog's cancel callback toggles the
            // subscription and its OK does nothing; when not subscribed, the subscription list
            // opens. Non-premiere albums toggle directly.
            if (PremiereHelper.isPremiere(payCondition)) {
                if (subState == 1) {
                    PremiereHelper.showUnsubscribeDialog(hostContext, new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {
                            viewModel.toggleSubscribe(albumId);
                        }
                    });
                } else {
                    PremiereHelper.openSubscriptionList(hostContext, albumId, getAlbumTitle());
                }
            } else {
                viewModel.toggleSubscribe(albumId);
            }
        } else if (v.getId() == R.id.tv_subscribe_now) {
            PremiereHelper.openSubscriptionList(hostContext, albumId, getAlbumTitle());
        } else if (v.getId() == R.id.tv_subscribe_tips) {
            PremiereHelper.openSubscriptionList(hostContext, albumId, getAlbumTitle());
        } else if (v.getId() == R.id.btn_add_comment) {

            // A picked local image (type 1) is uploaded first and its path is replaced by the
            // returned master URL before sending; GIFs and text-only comments are sent directly.
            if (emoticonImage != null && emoticonImage.getType() == 1) {
                viewModel.getLoadingLiveData().postValue(true);
                File file = new File(emoticonImage.getUrl());
                WatchFileHttpUtil.uploadImage(file, new FileUploadCallback() {
                    @Override
                    public void onMainFailure(int code, String err) {
                        ToastUtil.showCustomToastRes(R.string.common_tip_upload_fail);
                        viewModel.getLoadingLiveData().postValue(false);
                    }

                    @Override
                    public void onMainProgress(long uploadByte, long totalByte, boolean done) {

                    }

                    @Override
                    public void onMainResponse(FileUploadBean result) {
                        if (result != null) {
                            emoticonImage.setUrl(result.getMaster());
                            sendComment();
                        }
                    }
                });
            } else {
                sendComment();
            }


        } else if (v.getId() == R.id.tv_like) {
            viewModel.likeVideo(videoId);
        } else if (v.getId() == R.id.tv_unlike) {
            viewModel.dislikeVideo(videoId);
        } else if (v.getId() == R.id.tv_share) {
            // With this flag set, sharing goes through the view model, whose result comes back via
            // the share-code or share-link LiveData; otherwise the detail's shareUrl goes straight
            // to a text-share chooser.
            if (AppConfig.enableVideoCall) {

                viewModel.shareVideo(videoId, 0);
            } else {
                String shareUrl = viewModel.getVideoDetailLiveData().getValue().getShareUrl();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, ""));
            }
        } else if (v.getId() == R.id.tv_wish_list) {
            viewModel.toggleWish(videoId);
        } else if (v.getId() == R.id.tv_album_name) {
            AlbumContentListActivity.start(hostContext, viewModel.getAlbumDetailLiveData().getValue().getId());
        } else if (v.getId() == R.id.btn_switch_image) {
            // Request code 20 is the one onActivityResult matches to take the picked image.
            ImagePickerHelper.pickImage(hostActivity, 20);
        } else if (v.getId() == R.id.btn_switch_gif) {
            GiphyDialogHelper.show(hostActivity, new GiphyDialogFragment.GifSelectionListener() {
                @Override
                public void onGifSelected(@NonNull Media media, @Nullable String contentType, @NonNull GPHContentType selectedContentType) {
                    // Uses the fixed-width rendition of the GIF; a Giphy media without one
                    // attaches nothing.
                    Image image = media.getImages().getFixedWidth();
                    if (image != null) {
                        setEmoticonImage(image.getGifUrl(), image.getWidth(), image.getHeight(), 2, "gif");
                    }
                }

                @Override
                public void onDismissed(@NonNull GPHContentType selectedContentType) {

                }

                @Override
                public void didSearchTerm(@NonNull String term) {

                }
            });
        } else if (v.getId() == R.id.iv_delete_gif) {
            clearEmoticonImage();
        } else if (v.getId() == R.id.tv_lottery || v.getId() == R.id.tv_lottery_watch) {
            handleLotteryAction();
        }
    }

    /**
     * Does nothing when there is neither text nor an image.
     */
    private void sendComment() {
        String commentContent = commentEditText.getText().toString();
        if (!TextUtils.isEmpty(commentContent) || emoticonImage != null) {
            if (replyTarget != null) {
                // Marks the reply as in flight so clearReply keeps the target until onReplyPosted
                // clears the flag.
                replyTarget.setHttpIng(true);
                viewModel.addReply(replyTarget.getReplyId(), commentContent, emoticonImage);
            } else {
                viewModel.addComment(videoId, commentContent, emoticonImage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected path is used. Glide decodes it as a bitmap just to read its
        // pixel size for the attachment.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            List<String> imagePaths = Matisse.obtainPathResult(data);
            final String finalImagePath = imagePaths.get(0);
            Glide.with(hostContext).asBitmap().load(finalImagePath).apply(new RequestOptions().fitCenter().placeholder(com.belvelio.sasa.post.R.drawable.aurora_picture_not_found)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int emoticonWidth = resource.getWidth();
                    int emoticonHeight = resource.getHeight();
                    setEmoticonImage(finalImagePath, emoticonWidth, emoticonHeight, 1, MediaUtil.getFileType(finalImagePath));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // When the keyboard helper reports the press as handled, the activity stays open.
        if (!keyboardHelper.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the playback position with the detail's duration each time the page pauses;
        // skipped until a detail has loaded.
        if (viewModel == null) {
            return;
        }
        if (viewModel.getVideoDetailLiveData().getValue() == null) {
            return;
        }
        viewModel.reportWatchProgress(videoId, viewModel.getVideoDetailLiveData().getValue().getDuration(), getPlaybackSeconds());
    }

    /**
     * Despite the name, this only hides the emoji panel.
     */
    public void switchToFloatPlayer() {
        emojiView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewModel.fetchComments(videoId);
    }

    /**
     * Resets only when no reply request is in flight, so a pending reply keeps its target for
     * onReplyPosted.
     */
    private void clearReply() {
        if (replyTarget != null && !replyTarget.isHttpIng()) {
            replyTarget = null;
            commentEditText.setText("");
            commentEditText.setHint(StringUtils2.getString(R.string.watct_hint_comment));
        }
    }

    /**
     * 0 is neutral, 1 liked (red text), 2 disliked; other values leave the icons unchanged.
     */
    private void updateLikeState(int likeType) {
        switch (likeType) {
            case 0:
                setDrawableWithTint(likeText, R.drawable.watch_like_icon, 0, 1, 25, 25);
                setDrawableWithTint(unlikeText, R.drawable.watch_unlike_icon, 0, 1, 25, 25);
                break;
            case 1:
                setDrawableWithTint(likeText, R.drawable.watch_liked_icon, R.color.text_color_red2, 1, 25, 25);
                setDrawableWithTint(unlikeText, R.drawable.watch_unlike_icon, 0, 1, 25, 25);
                break;
            case 2:
                setDrawableWithTint(likeText, R.drawable.watch_like_icon, 0, 1, 25, 25);
                setDrawableWithTint(unlikeText, R.drawable.watch_unliked_icon, 0, 1, 25, 25);
                break;
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Despite the LiveData's name, the value is handled as a LiveAnchorBeginBean carrying
        // live-room permissions and tokens.
        viewModel.getExpireTimeLiveData().observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLiveBegin((LiveAnchorBeginBean) o);
            }

            public void onLiveBegin(LiveAnchorBeginBean beginBean) {

                // A null value closes the page. allowWatch "0" shows the blocked toast and calls
                // finish, but the rest of the block still runs.
                if (beginBean == null) {
                    finish();
                } else {

                    if (beginBean.getAllowWatch().equals("0")) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.live.R.string.live_dialog_fragment_blocked_video));
                        finish();
                    }

                    // The static canSpeak flag is shared with LiveAudienceActivity, so it also
                    // holds if the user moves to the full live screen.
                    if (beginBean.getAllowSpeak().equals("1")) {
                        LiveAudienceActivity.canSpeak = true;
                    } else {
                        LiveAudienceActivity.canSpeak = false;
                    }
                    VideoDetailV1Activity.this.anchorBean = beginBean;
                    // liveId and the RTC/RTM tokens are saved to PrefsStore under these keys for
                    // code that reads them later.
                    PrefsStore.getInstance().put("liveId", beginBean.getLiveId());
                    PrefsStore.getInstance().put("rtcToken", beginBean.getRtcToken());
                    PrefsStore.getInstance().put("rtmToken", beginBean.getRtmToken());
                    PrefsStore.getInstance().put("isAdmin", beginBean.getIsAdmin());
                    Log.i("TAG", "onChanged: LIVE_ID:" + beginBean.getLiveId());
                    TextView liveTextName = VideoDetailV1Activity.this.liveView.getLiveTextName();
                    // Stream type 1 shows the waiting-for-anchor text; any other type shows the
                    // generic waiting text.
                    if (beginBean.getStreamType() == 1) {
                        liveTextName.setText(StringUtils2.getString(R.string.live_common_waiting_stream_anchor));
                    } else {
                        liveTextName.setText(StringUtils2.getString(R.string.live_common_waiting_stream));
                    }

                }

            }
        });
        viewModel.getMessageLiveData().observe(VideoDetailV1Activity.this, (RtmMessage message) -> VideoDetailV1Activity.this.onRtmMessage(message));
        //直播状态
        viewModel.getLiveStatusLiveData().observe(hostContext, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLiveStatusChanged((Integer) o);
            }

            public void onLiveStatusChanged(Integer state) {
                Log.i("ldw", "onChanged: 直播状态" + state);
                // Status 4 shows the connecting overlay and 0 hides it. Status 1 sets liveEnded,
                // which stops polling, and posts watch_live_end, which this page also observes and
                // handles in onLiveEnded.
                if (state == 4) {
                    connectingLayout.setVisibility(View.VISIBLE);
                } else if (state == 0) {
                    connectingLayout.setVisibility(View.GONE);
                } else if (state == 1) {  //结束
                    LiveBus.get().post("watch_live_end", 0);
                    liveEnded = true;
                }
            }
        });
        viewModel.getVideoDetailLiveData().observe(this, (HomeVideoListResultEntity videoDetailData) -> onVideoLoaded(videoDetailData));
        viewModel.getAlbumDetailLiveData().observe(this, (AlbumDetailsResultEntity albumDetailData) -> onAlbumLoaded(albumDetailData));
        viewModel.getCommentListLiveData().observe(this, (BaseListRespond listData) -> onCommentsLoaded(listData));
        viewModel.getCommentLiveData().observe(this, (VideoCommentData commentData) -> onCommentPosted(commentData));
        viewModel.getReplyLiveData().observe(this, (VideoCommentData replyData) -> onReplyPosted(replyData));
        viewModel.getFollowTypeLiveData().observe(this, (Integer followType) -> onFollowChanged(followType));
        viewModel.getSubscribedLiveData().observe(this, (Boolean isSubscribed) -> onSubscribeChanged(isSubscribed));
        viewModel.getWishTypeLiveData().observe(this, (Integer wishType) -> onWishChanged(wishType));
        viewModel.getLikeTypeLiveData().observe(this, (Integer likeType) -> onLikeChanged(likeType));
        viewModel.aesTokenLiveData.observe(this, (String resolvedUrl) -> onResolvedUrl(resolvedUrl));
        viewModel.getRespLiveData().observe(this, (BaseResp respData) -> showNetworkError(respData));

        // Both full-screen events ignore their payload and act on this page's current album or
        // spin-and-win state.
        LiveBus.get().with("watch_video_full_screen_subscription", String.class).observe(this, (String onBuySubscribe) -> onFullScreenSubscription(onBuySubscribe));
        LiveBus.get().with("watch_video_full_screen_spin_and_win", String.class).observe(this, (String onFullScreenSpinAndWin) -> onFullScreenSpinWin(onFullScreenSpinAndWin));

        LiveBus.get().with("watch_pay_pay_submit_order", PrePayStateReq.class).observe(VideoDetailV1Activity.this, (PrePayStateReq state) -> onPrePaySubmitted(state));
        // getSpinWinLiveData has two observers, this one and a second further down, and both call
        // onSpinWinLoaded.
        viewModel.getSpinWinLiveData().observe(VideoDetailV1Activity.this, this::onSpinWinLoaded);
        viewModel.getRecommendLiveData().observe(VideoDetailV1Activity.this, (List recommendList) -> updateRecommendList(recommendList));
        viewModel.getShareCodeLiveData().observe(VideoDetailV1Activity.this, (String url) -> shareTextNow(url));
        viewModel.getShareLinkLiveData().observe(VideoDetailV1Activity.this, (String url) -> shareTextForResult(url));
        viewModel.getSpinWinLiveData().observe(VideoDetailV1Activity.this, (SpinWinResultEntity entity) -> onSpinWinLoaded(entity));
        viewModel.getUpdateResultLiveData().observe(VideoDetailV1Activity.this, (BaseResp resp) -> onWatchWinResult(resp));
        viewModel.getRewardResultLiveData().observe(VideoDetailV1Activity.this, (BaseResp resp) -> onSpinWinResult(resp));
        LiveBus.get().with("post_modify_live_broadcast", String.class).observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLiveBroadcastModified((String) o);
            }

            public void onLiveBroadcastModified(String msg) {

                Log.i("ldw", "onChanged: 接收到广播  修改标题" + msg);
                viewModel.fetchVideoDetail(videoId);
            }
        });
        LiveBus.get().with("watch_refresh_follow", Integer.class).observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFollowRefresh((Integer) o);
            }

            public void onFollowRefresh(Integer follow) {
                viewModel.getFollowTypeLiveData().postValue(follow);
            }
        });
        //直播结束
        LiveBus.get().with("watch_live_end", Integer.class).observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onLiveEndEvent((Integer) o);
            }

            public void onLiveEndEvent(Integer t) {
                Log.i("ldw", "onChanged: 直播结束通知");
                VideoDetailV1Activity.this.onLiveEnded();
            }
        });
        //接收第一帧画面
        LiveEngineManager.getInstance().getFirstFrameLiveData().observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFirstFrame((Integer) o);
            }

            public void onFirstFrame(Integer uid) {

                // The uid is kept so onResume can bind the remote video again after the page
                // returns.
                remoteUid = uid;
                // The live container exists only after onVideoLoaded took the live branch; before
                // that the frame is only recorded.
                if (liveContainer != null) {
                    VideoDetailV1Activity.this.createLiveHandler();
                    // Starts the one-second status polling as soon as the first remote frame
                    // arrives.
                    liveHandler.postDelayed(pollRunnable, 1000);
                    SurfaceView localView = RtcEngine.CreateRendererView(hostContext.getApplicationContext());

                    LiveEngineManager.getInstance().setLocalView(localView);

                    liveContainer.addView(localView);
                    LiveEngineManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    Log.i("ldw", "onChanged: 加载远程试图成功");
                }
            }
        });
        viewModel.getMemberCountLiveData().observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onViewerCountChanged((Integer) o);
            }

            public void onViewerCountChanged(Integer count) {
                // The count is kept for handing over to LiveAudienceActivity in onLiveClick.
                if (VideoDetailV1Activity.this.liveView != null) {
                    viewerCount = count;
                    liveView.setLiveNumber(count);
                }
            }
        });

        viewModel.getJoinStateLiveData().observe(VideoDetailV1Activity.this, (Boolean aBoolean) -> onJoinResult(aBoolean));
        //接收订阅的通知
        LiveBus.get().with("watch_sub_pay_result", MyNotice.class).observe(VideoDetailV1Activity.this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onSubPayResult((MyNotice) o);
            }

            // Unlocks only when the notice's albumId matches this page's album and its state is 1.
            public void onSubPayResult(MyNotice myNotice) {
                JSONObject jsonObject = myNotice.getJSONObject();
                String albumId = jsonObject.optString("albumId");
                int state = jsonObject.optInt("state");
                if (StringUtils2.isNotEmpty(albumId) && TextUtils.equals(albumId, VideoDetailV1Activity.this.albumId) && state == 1) {
                    VideoDetailV1Activity.this.onSubscriptionUnlocked();
                }
            }
        });
        //通知修改
        viewModel.getNotifyStatusLiveData().observe(VideoDetailV1Activity.this, (Integer notify) -> onNotifyChanged(notify));

    }

    /**
     * Every RTM text is handled with permission state 100.
     */
    private void onRtmMessage(RtmMessage message) {
        VideoDetailV1Activity.this.onLiveChatMessage(message.getText(), 100);
    }

    /**
     * 实体类数据加载完成
     *
     * @param videoEntity
     */
    private void onVideoLoaded(HomeVideoListResultEntity videoEntity) {
        this.videoEntity = videoEntity;
        // A null detail closes the page; state 4 posts watch_video_deleted with the id, shows a
        // toast and closes; access 1 shows a toast and closes.
        if (videoEntity != null) {
            if (videoEntity.getState() == 4) {
                LiveBus.get().post("watch_video_deleted", videoId);
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_video_toast_delete));
                finish();
                return;
            }
            if (videoEntity.getAccess() == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_access_cannot));
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        if (!KidsGuidePrefs.getInstance().isKidsMode()) {
            viewModel.fetchRecommendVideos(videoEntity.getVideoType());
        }
        findViewById(R.id.tv_horizontal_see_all).setOnClickListener((View v) -> onSeeAllClick(videoEntity, v));

        payCondition = videoEntity.getPayCondition();
        preDuration = videoEntity.getPreDuration();
        expireTime = videoEntity.getExpireTime();

        subState = videoEntity.getSubState();
        // Example: a premiere payCondition with subState 0 makes subscribeRequired true, so
        // playback is gated until onSubscriptionUnlocked.
        subscribeRequired = PremiereHelper.isPremiere(payCondition) && subState != 1;

        broccoli.removeAllPlaceholders();
        // Measures the whole title as one line against the text view's width; a title 500 px wide
        // in a 400 px view shows the fold button.
        TextPaint paint = descText.getPaint();
        paint.setTextSize(descText.getTextSize());
        int width = (int) paint.measureText(videoEntity.getTitle());
        descText.setText(videoEntity.getTitle());
        descExpanded = false;
        descFoldButton.setImageDrawable(hostContext.getResources().getDrawable(R.drawable.watch_icon_txt_unfold));
        if (width > descText.getWidth()) {
            descFoldButton.setVisibility(View.VISIBLE);
        } else {
            descFoldButton.setVisibility(View.INVISIBLE);
        }
        // Each tap flips between 10 lines and 1 line, swapping the icon to match.
        descFoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!descExpanded) {
                    descExpanded = true;
                    descFoldButton.setImageDrawable(hostContext.getResources().getDrawable(R.drawable.watch_icon_txt_fold));
                    descText.setMaxLines(10);
                    descText.setText(videoEntity.getTitle());
                } else {
                    descExpanded = false;
                    descFoldButton.setImageDrawable(hostContext.getResources().getDrawable(R.drawable.watch_icon_txt_unfold));
                    descText.setMaxLines(1);
                    descText.setText(videoEntity.getTitle());
                }
            }
        });
        if (videoEntity.getCount() != null) {
            viewCountText.setText(StringUtils2.formatString(R.string.watch_video_item_view_count_new, StringUtils2.formatViewCount(videoEntity.getCount().getWatch())));
            likeText.setText(StringUtils2.formatCount(videoEntity.getCount().getLike()));
            unlikeText.setText(StringUtils2.formatCount(videoEntity.getCount().getHate()));
            commentCountText.setText(StringUtils2.formatString(R.string.watch_video_details_title_comments, videoEntity.getCount().getComment()));
        }
        uploadTimeText.setText(TimeUtil.formatSmart(String.valueOf(videoEntity.getTime()), false));

        updateLikeState(videoEntity.getLikeType());

        if (videoEntity.getUserInfo() != null) {
            showUserInfo(videoEntity.getUserInfo());
        }
        liveId = videoEntity.getLiveId();
        // Live means subType 1 with any liveState other than 2.
        isLive = videoEntity.getSubType() == 1 && videoEntity.getLiveState() != 2;
        if (isLive) {
            // The tag lets onLiveChatMessage close all live detail pages at once when the user is
            // blocked.
            ActivityRegistry.registerActivity(this, "VideoDetailActivity");
            liveUploadTimeText.setVisibility(View.VISIBLE);
            liveUploadTimeText.setText(TimeUtil.formatSmart(String.valueOf(videoEntity.getTime()), false));
            liveThemeTag.setVisibility(View.VISIBLE);
            liveThemeTag.setText(videoEntity.getUserInfo().getName() + " " + StringUtils2.getString(R.string.post_txt_live_is_live));
            liveThemeName.setVisibility(View.VISIBLE);
            liveThemeName.setText(videoEntity.getTheme());

            List<VideoDetailsUserBean> users = videoEntity.getTagUsers();
            if (users != null && users.size() > 0) {
                tagFlowLayout.setVisibility(View.VISIBLE);
                tagFlowLayout.setUrls(videoEntity.getTagUsers());
                tagFlowLayout.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onRapidClick(View v) {
                    }

                    @Override
                    protected void onClickAccepted(View v) {
                    }
                });
            } else {
                tagFlowLayout.setVisibility(View.GONE);
            }
            // Hides the on-demand player and shows the live view; the connecting overlay stays up
            // until live status 0 arrives.
            videoPlayer.setVisibility(View.GONE);
            uploadTimeText.setVisibility(View.GONE);
            liveContainer = liveView.getLiveFrameLayout();
            connectingLayout = liveView.getLiveConnectingFrameLayout();
            liveView.setVisibility(View.VISIBLE);
            connectingLayout.setVisibility(View.VISIBLE);


            liveView.setOnBackIconClick((v) -> onBackClick(v));

            liveView.setOnFullScreenClick((v) -> onLiveClick(videoEntity, v));

            liveView.setOnMoreIconClick((v) -> onMoreClick(v));
            liveView.updateLiveState(videoEntity);
            // The room is joined from here only when liveState is 0; other live states show the
            // view without entering.
            if (videoEntity.getLiveState() == 0) {
                viewModel.setLiveConfig(new BelvelioLiveConfig.RoleTwoBuilder().type(1).build());
                viewModel.enterLive(1, liveId);
            }
        } else {
            liveUploadTimeText.setVisibility(View.GONE);
            liveThemeTag.setVisibility(View.GONE);
            liveThemeName.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.GONE);
            liveView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            uploadTimeText.setVisibility(View.VISIBLE);

            // Stores the history position in seconds for the base player's progress reporting;
            // historyProgress below keeps the same value in milliseconds for playVideo.
            if (videoEntity.getVideoHistory() != null) {
                setPlaybackSeconds((int) videoEntity.getVideoHistory().getProc());
            }
            albumId = videoEntity.getAlbumId();
            videoUrl = videoEntity.getUrl();
            coverUrl = videoEntity.getCover();
            videoTitle = videoEntity.getTitle();
            duration = videoEntity.getDuration();
            screenWide = videoEntity.getScreenWide();
            screenHigh = videoEntity.getScreenHigh();
            videoSize = videoEntity.getSize();
            proId = videoEntity.getProId();
            if (videoEntity.getVideoHistory() != null) {
                historyProgress = videoEntity.getVideoHistory().getProc() * 1000L;
            }
            // Album and activity requests are skipped in kids mode, and those sections stay
            // hidden.
            if (!KidsGuidePrefs.getInstance().isKidsMode()) {
                viewModel.fetchAlbumDetail(albumId, videoId);
                viewModel.fetchHaveActivity(videoId);
            }
            adjustPlayerSize();
            // Playback starts now if the token URL is already here; otherwise the token request
            // starts and onResolvedUrl starts playback once it arrives.
            if (TextUtils.isEmpty(resolvedUrl)) {
                viewModel.fetchAesToken(videoEntity.getProId());
            } else {
                startPlayback();
            }
        }
    }

    private void onSeeAllClick(HomeVideoListResultEntity videoEntity, View v) {
        HomeSeeAllActivity.start(hostContext, "", videoEntity.getVideoType(), "");
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Polling stops and the renderer surface is passed to LiveEngineManager before the full live
     * screen opens with the current join state, anchor data and viewer count.
     */
    private void onLiveClick(HomeVideoListResultEntity videoEntity, View v) {
        if (liveHandler != null) {
            liveHandler.removeCallbacksAndMessages(null);

        }
        prepareLiveView();
        LiveAudienceActivity.startFromVideo(hostContext, videoId, liveId, videoEntity.getUserInfo().getHead(),
                videoEntity.getUserInfo().getName(), videoEntity.getDesc(), videoEntity.getUserInfo().getFendanoId(), enteredLive, anchorBean, viewerCount);
    }

    private void onMoreClick(View v) {
        showMoreMenu();
    }

    /**
     * 专辑数据获取完成
     *
     * @param albumDetailData
     */
    private void onAlbumLoaded(AlbumDetailsResultEntity albumDetailData) {
        if (KidsGuidePrefs.getInstance().isKidsMode()) {
            return;
        }
        if (albumDetailData != null) {
            albumNameText.setText(albumDetailData.getTitle());
        }
        if (albumDetailData == null || albumDetailData.getVideos() == null || albumDetailData.getVideos().size() == 0) {
            return;
        } else {
            findViewById(R.id.cl_video_album_layout).setVisibility(View.VISIBLE);
        }
        // A premiere album the user has not subscribed to always posts false; otherwise the
        // album's own subscribe flag is posted to drive onSubscribeChanged.
        if (PremiereHelper.isPremiere(payCondition) && subState != 1) {
            if (subscribeRequired) {
                subscribeButton.setText(StringUtils2.getString(R.string.watch_ctrl_subscribe_premium_access));
            }
            viewModel.getSubscribedLiveData().postValue(false);
        } else {
            viewModel.getSubscribedLiveData().postValue(albumDetailData.isSubscribeFlag());
        }

        albumNameText.setText(albumDetailData.getTitle());
    }

    /**
     * Page 0 replaces the list and later pages append; the page counter advances only when a page
     * has items, so an empty page makes the next load-more ask for the same page again.
     */
    private void onCommentsLoaded(BaseListRespond listData) {
        refreshLayout.finishLoadMore();
        if (!KidsGuidePrefs.getInstance().isKidsMode()) {
            commentInputView.setVisibility(View.VISIBLE);
        }
        if (viewModel.getPage() == 0) {
            commentAdapter.setComments(listData.getList());
        } else {
            commentAdapter.appendComments(listData.getList());
        }
        if (listData.getList() != null && listData.getList().size() > 0) {
            viewModel.nextPage();
        }
    }

    private void onCommentPosted(VideoCommentData commentData) {
        clearEmoticonImage();
        // Inserts the new comment at adapter position 1, then increments the comment count kept in
        // the loaded detail and redraws the header from it.
        commentAdapter.addComment(1, commentData);
        commentEditText.setText("");
        viewModel.getVideoDetailLiveData().getValue().getCount().setComment(viewModel.getVideoDetailLiveData().getValue().getCount().getComment() + 1);
        commentCountText.setText(StringUtils2.formatString(R.string.watch_video_details_title_comments, viewModel.getVideoDetailLiveData().getValue().getCount().getComment()));

    }

    /**
     * Clearing the in-flight flag before clearReply lets it drop the target, empty the input and
     * restore the default hint.
     */
    private void onReplyPosted(VideoCommentData replyData) {
        clearEmoticonImage();
        commentAdapter.addReply(replyTarget, replyData);
        replyTarget.setHttpIng(false);
        viewModel.getVideoDetailLiveData().getValue().getCount().setComment(viewModel.getVideoDetailLiveData().getValue().getCount().getComment() + 1);
        commentCountText.setText(StringUtils2.formatString(R.string.watch_video_details_title_comments, viewModel.getVideoDetailLiveData().getValue().getCount().getComment()));
        clearReply();
    }

    private void onFollowChanged(Integer followType) {
        // Types 0 and 3 get the not-followed style; every other value gets the followed style.
        if (followType == 0 || followType == 3) {
            followButton.setBackgroundResource(R.drawable.watch_subscribe_bg);
            followButton.setTextColor(getResources().getColor(R.color.white));
            setDrawableWithTint(followButton, R.drawable.icon_follow, R.color.text_color_white, 0, 0, 0);
        } else {
            followButton.setBackgroundResource(R.drawable.watch_subscribed_bg);
            followButton.setTextColor(getResources().getColor(R.color.bg_gray1));
            setDrawableWithTint(followButton, R.drawable.icon_followed, 0, 0, 0, 0);
        }
    }

    private void onSubscribeChanged(Boolean isSubscribed) {
        subState = isSubscribed ? 1 : 0;
        if (isSubscribed) {
            subscribeButton.setText(StringUtils2.getString(R.string.watch_ctrl_subscribed));
        } else {
            if (PremiereHelper.isPremiere(payCondition)) {
                subscribeButton.setText(StringUtils2.getString(R.string.watch_ctrl_subscribe_premium_access));
            } else {
                subscribeButton.setText(StringUtils2.getString(R.string.watch_txt_subscribe));
            }
        }
        subscribeButton.setBackgroundResource(isSubscribed ? R.drawable.watch_subscribed_bg : R.drawable.watch_subscribe_bg);
        subscribeButton.setTextColor(isSubscribed ? getResources().getColor(R.color.bg_gray1) : getResources().getColor(R.color.white));
        // Subscribed uses a 14×10 dp check icon; not subscribed uses a 14×16 dp album icon.
        setLeftDrawable(subscribeButton, isSubscribed ? R.drawable.icon_followed : R.drawable.watch_icon_album_sub, 14, isSubscribed ? 10 : 16);
    }

    private void onWishChanged(Integer wishType) {
        // 0 shows the plain wish-list icon in the default color; any other value shows the added
        // icon in yellow.
        setDrawableWithTint(wishListText, wishType == 0 ? R.drawable.watch_wish_list_icon : R.drawable.watch_wish_list_added_icon, wishType == 0 ? 0 : R.color.text_color_yellow, 1, 25, 25);
    }

    private void onLikeChanged(Integer likeType) {
        updateLikeState(likeType);
        if (viewModel == null) {
            return;
        }
        if (viewModel.getVideoDetailLiveData().getValue() == null) {
            return;
        }
        // The previous reaction is read before the new one is written at the end; the pair decides
        // which counters move.
        int oldLikeType = viewModel.getVideoDetailLiveData().getValue().getLikeType();

        // Example: going from disliked (2) to liked (1) adds 1 to likes and subtracts 1 from
        // dislikes; going from liked to neutral (0) only subtracts 1 from likes.
        switch (likeType) {
            case 0: // 重置
                if (oldLikeType == 1) {  // like -1
                    viewModel.getVideoDetailLiveData().getValue().getCount().setLike(viewModel.getVideoDetailLiveData().getValue().getCount().getLike() - 1);
                    setCountText(likeText, (int) viewModel.getVideoDetailLiveData().getValue().getCount().getLike());
                }
                if (oldLikeType == 2) {    // hate -1
                    viewModel.getVideoDetailLiveData().getValue().getCount().setHate(viewModel.getVideoDetailLiveData().getValue().getCount().getHate() - 1);
                    setCountText(unlikeText, (int) viewModel.getVideoDetailLiveData().getValue().getCount().getHate());
                }
                break;
            case 1: // like +1
                viewModel.getVideoDetailLiveData().getValue().getCount().setLike(viewModel.getVideoDetailLiveData().getValue().getCount().getLike() + 1);
                setCountText(likeText, (int) viewModel.getVideoDetailLiveData().getValue().getCount().getLike());
                if (oldLikeType == 2) {    // hate -1
                    viewModel.getVideoDetailLiveData().getValue().getCount().setHate(viewModel.getVideoDetailLiveData().getValue().getCount().getHate() - 1);
                    setCountText(unlikeText, (int) viewModel.getVideoDetailLiveData().getValue().getCount().getHate());
                }
                break;
            case 2: // hate +1
                viewModel.getVideoDetailLiveData().getValue().getCount().setHate(viewModel.getVideoDetailLiveData().getValue().getCount().getHate() + 1);
                setCountText(unlikeText, (int) viewModel.getVideoDetailLiveData().getValue().getCount().getHate());
                if (oldLikeType == 1) {
                    viewModel.getVideoDetailLiveData().getValue().getCount().setLike(viewModel.getVideoDetailLiveData().getValue().getCount().getLike() - 1);
                    setCountText(likeText, (int) viewModel.getVideoDetailLiveData().getValue().getCount().getLike());
                }
                break;
        }
        viewModel.getVideoDetailLiveData().getValue().setLikeType(likeType);
    }

    /**
     * Always called after the token request; startPlayback still waits until videoUrl is known.
     */
    private void onResolvedUrl(String url) {
        resolvedUrl = url;
        startPlayback();
    }

    /**
     * Each error response adds a full error placeholder over the root layout. Retry removes it and
     * reloads; close finishes the page.
     */
    private void showNetworkError(BaseResp respData) {
        BaseContentHolderView contentHolderView = new BaseContentHolderView(hostActivity);
        contentHolderView.setDesByResId(R.string.watch_holder_base_network_err);
        contentHolderView.setImgByResId(R.drawable.post_icon_empty_network);
        contentHolderView.setListener(new ContentHolderUtil.OnHolderActionListener() {
            @Override
            public void onClick(String action, String extra) {
                if (action.equals("retry")) {
                    ContentHolderUtil.removeHolderView(rootLayout);
                    loadVideoData();
                } else if (action.equals("close")) {
                    finish();
                }
            }
        });
        contentHolderView.setCloseVisible(true);
        ContentHolderUtil.addHolderView(rootLayout, contentHolderView);
    }

    private void onFullScreenSubscription(String albumId) {
        PremiereHelper.openSubscriptionList(hostContext, this.albumId, getAlbumTitle());
    }

    private void onFullScreenSpinWin(String activityId) {
        handleLotteryAction();
    }

    private void onPrePaySubmitted(PrePayStateReq state) {
        // Only a successful prepay with balance source 0 unlocks here; other sources are left to
        // the subscription-notice path.
        if (state.isOk() && state.getBalanceSource() == 0) {
            onSubscriptionUnlocked();
        }
    }

    /**
     * An empty or null list leaves the recommended section hidden.
     */
    private void updateRecommendList(List recommendList) {
        if (recommendList != null && recommendList.size() > 0) {
            findViewById(R.id.cl_video_recommended_layout).setVisibility(View.VISIBLE);
            recommendAdapter.setNewData(recommendList);
        }
    }

    private void shareTextNow(String url) {
        shareText(url, 0);
    }

    private void shareTextForResult(String url) {
        shareText(url, 1);
    }

    /**
     * Only activities with a positive view time and a non-empty URL are kept and shown on the
     * player; anything else is ignored.
     */
    private void onSpinWinLoaded(SpinWinResultEntity entity) {
        if (entity != null && entity.getViewTimeSecond() > 0 && StringUtils2.isNotEmpty(entity.getUrl())) {
            spinWinResult = entity;
            videoPlayer.applySpinWinResult(true, entity);
        }
    }

    /**
     * 504 offers a dialog whose OK goes to wallet activation; any other failure shows the server
     * message as a toast.
     */
    private void onWatchWinResult(BaseResp resp) {
        if (resp == null) {
            return;
        }
        if (resp.isOk()) {
            onWinResponse(resp.getData(WatchWinResponse.class));
        } else if (resp.getCode() == 504) {
            DialogHelper.showDialog(VideoDetailV1Activity.this, 0, StringUtils2.getString(com.belvelio.sasa.common.R.string.chat_txt_activate_fendano_wallet), StringUtils2.getString(R.string.chat_txt_gift_hints_tip), StringUtils2.getString(R.string.chat_txt_gift_hints_continue), StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    RouteNavigator.toMainWalletActivated();
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }

    }

    /**
     * Result of claiming the watch-and-win reward. Like onWatchWinResult, plus code 10003, which
     * shows an invite dialog that shares the returned share content.
     */
    private void onSpinWinResult(BaseResp resp) {
        if (resp.isOk()) {
            onWinResponse(resp.getData(WatchWinResponse.class));
        } else if (resp.getCode() == 504) {
            DialogHelper.showDialog(VideoDetailV1Activity.this, 0, StringUtils2.getString(com.belvelio.sasa.common.R.string.chat_txt_activate_fendano_wallet), StringUtils2.getString(R.string.chat_txt_gift_hints_tip), StringUtils2.getString(R.string.chat_txt_gift_hints_continue), StringUtils2.getString(R.string.cancel), new DialogHelper.OkCancelCallback() {
                @Override
                public void onOk() {
                    RouteNavigator.toMainWalletActivated();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (resp.getCode() == 10003) {
            WatchWinResponse winResponse = resp.getData(WatchWinResponse.class);
            DialogHelper.showDialog(VideoDetailV1Activity.this, 0,
                    StringUtils2.getString(R.string.dialog_txt_title_invite_friends), resp.getMsg(), StringUtils2.getString(R.string.common_ctrl_share), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            ShareUtil.shareText(hostContext, "", winResponse.getShareContent());
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    private void onJoinResult(Boolean aBoolean) {
        // Sends the room-entry chat message on a successful join, unless onResume has already
        // marked the page as joined.
        if (aBoolean && !joinedLive) {
            enteredLive = true;
            Log.i("ldw", "进入了直播间");
            viewModel.sendLiveMessage(StringUtils2.getString(com.belvelio.sasa.live.R.string.live_root_chat_into), 3);
        }
    }


    private void onNotifyChanged(Integer notify) {
        if (notify != null) {
            viewModel.getVideoDetailLiveData().getValue().setIsNotify(notify);
        }
    }


    /**
     * rtc视图复用准备操作
     */
    private void prepareLiveView() {
        if (liveContainer != null) {
            if (LiveEngineManager.getInstance().detachLocalView() == null) {
                SurfaceView localView = RtcEngine.CreateRendererView(hostContext.getApplicationContext());
                LiveEngineManager.getInstance().setLocalView(localView);
                liveContainer.addView(localView);
            }
            View childAt = liveContainer.getChildAt(0);
            if (childAt instanceof SurfaceView) {
                LiveEngineManager.getInstance().setLocalView((SurfaceView) childAt);
                releaseRtc();
            }
        }
    }


    /**
     * 直播间聊天信息
     *
     * @param msg      内容
     * @param msgState 权限状态
     */
    public void onLiveChatMessage(String msg, int msgState) {
        LiveChatBean liveChatBean = new LiveChatBean(msg, msgState);
        // Message type 5 aimed at the current user: shows the blocked toast, saves a type "6"
        // comment record, then closes every registered live detail page and this one. Types 7 and
        // 8 turn the static speak permission off and on.
        if (liveChatBean.messageType == 5) {
            //用户ID相等,
            if (liveChatBean.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.live.R.string.live_dialog_fragment_blocked_video));

                viewModel.saveLiveComment(viewModel.buildCommentBean(liveChatBean, "6", "" + msgState, new ArrayList()));
                ActivityRegistry.finishActivities("VideoDetailActivity");
                finish();
            }
        } else if (liveChatBean.messageType == 7) {
            //禁言
            LiveAudienceActivity.canSpeak = false;
        } else if (liveChatBean.messageType == 8) {
            //解除禁言
            LiveAudienceActivity.canSpeak = true;
        }
    }


    /**
     * Needs both the detail URL and the resolved URL; the second of onVideoLoaded and
     * onResolvedUrl to arrive starts playback.
     */
    private void startPlayback() {
        if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(resolvedUrl)) {
            // Playback starts from 0 when resume-from-history is off in WatchSp or when only the
            // preview may be watched.
            if (!WatchSp.getInstance().isBreakPointPlay() || subscribeRequired) {
                historyProgress = 0;
            }
            playVideo(videoUrl, resolvedUrl, historyProgress, videoId, coverUrl, videoTitle, duration, screenWide, screenHigh, videoSize, proId, payCondition, expireTime, preDuration);
            if (subscribeRequired) {
                videoPlayer.applySubscribeState(true, preDuration);
            }
            if (PremiereHelper.isPremiere(payCondition)) {
                setPremiereIcon();
            }
        }
    }

    /**
     * gravity 0 puts the icon left and 1 puts it on top; any other value clears both. A width or
     * height of 0 uses the drawable's minimum size, otherwise the value is in dp. tintResId colors
     * the text, and 0 means the default gray.
     */
    private void setDrawableWithTint(TextView textView, int resId, int tintResId, int gravity, int w, int h) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, w == 0 ? drawable.getMinimumWidth() : ScreenUtil.dpToPx(w), h == 0 ? drawable.getMinimumHeight() : ScreenUtil.dpToPx(h));
        textView.setCompoundDrawables(gravity == 0 ? drawable : null, gravity == 1 ? drawable : null, null, null);
        if (tintResId != 0) {
            textView.setTextColor(getResources().getColor(tintResId));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_color_gray2));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // liveContainer is set only by a live detail, so this branch runs on later resumes,
        // building a fresh renderer for the remembered remote uid and logging in to RTM again.
        if (isLive && liveContainer != null) {
            try {
                createLiveHandler();
                liveHandler.postDelayed(pollRunnable, 1000);
                SurfaceView localView = RtcEngine.CreateRendererView(hostContext.getApplicationContext());
                LiveEngineManager.getInstance().setLocalView(localView);
                liveContainer.removeAllViews();
                liveContainer.addView(localView);
                LiveEngineManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid));
                joinedLive = true;
                viewModel.loginRtm();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any earlier poll loop before making a new one, so only one loop runs. The runnable
     * checks status and reposts itself every second until liveEnded is true.
     */
    private void createLiveHandler() {
        if (liveHandler != null) {
            liveHandler.removeCallbacksAndMessages(null);
        }
        liveHandler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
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
        // Posts the final watch count before the rest of the teardown.
        reportWatchCount();
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            keyboardPopup.dismiss();
        }
        keyboardPopup = null;
        if (commentInputView != null) {
            commentInputView.release();
            commentInputView = null;
        }
        if (null != videoPlayer) {
            videoPlayer.release();
        }
        if (null != broccoli) {
            broccoli.clearAllPlaceholders();
            broccoli = null;
        }
        // Live pages also leave the RTC channel and stop polling so no callback runs after
        // destroy.
        if (isLive) {
            leaveLiveChannel();
            liveTag = null;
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
            viewModel.quitLive(1, 3);
        }
    }

    private void leaveLiveChannel() {
        if (LiveEngineManager.getInstance().getEngine() != null) {
            LiveEngineManager.getInstance().getEngine().leaveChannel();
        }
        releaseRtc();
    }

    /**
     * Leaves the RTM channel when both a client and a channel exist, logging the result, then
     * releases the client whenever one exists.
     */
    private void releaseRtc() {
        if (LiveMessageClientManager.getInstance().getClient() != null && viewModel.getRtmChannel() != null) {
            viewModel.getRtmChannel().leave(new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    onLeftChannel((Void) o);
                }

                public void onLeftChannel(Void v) {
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
     * 发送watchCount更新事件
     */
    private void reportWatchCount() {
        if (videoEntity != null && videoEntity.getCount().getWatch() > 0) {
            WatchViewCountInfoBean watchViewCountInfoBean = new WatchViewCountInfoBean(videoEntity.getId(), (int) videoEntity.getCount().getWatch());
            LiveBus.get().post("WATCH_VIEW_COUNT_UPDATE", watchViewCountInfoBean);
        }
    }

    @Override
    public void onDownloadStart() {
        VideoDownloadSnackbar.showSnackbar(StringUtils2.getString(R.string.watch_tip_downloading_channel), scrollView, hostActivity).show();
    }

    @Override
    public void onDownloadCreate() {
        VideoDownloadSnackbar.showSnackbar(StringUtils2.getString(R.string.watch_tip_downloading_channel), scrollView, hostActivity).show();
    }

    /**
     * Width is the screen width; height is 9/16 of it, or 4/3 when the source is not wider than
     * tall. For example a 1080 px screen gives 607 px for landscape sources and 1440 px for
     * portrait ones.
     */
    private void adjustPlayerSize() {
        if (screenWide == 0 || screenHigh == 0) {
            return;
        }
        int screenWide = hubert.guide.util.ScreenUtils.getScreenWidth(hostContext);
        int screenHigh = screenWide * 9 / 16;
        if (this.screenWide <= this.screenHigh) {
            screenHigh = screenWide * 4 / 3;
        }
        videoPlayer.getLayoutParams().height = screenHigh;
        videoPlayer.getLayoutParams().width = screenWide;

        videoRoot.getLayoutParams().height = screenHigh;
        videoRoot.getLayoutParams().width = screenWide;
    }

    private void setPremiereIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.watch_icon_premiere);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        albumNameText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Lifts the subscription gate on the current player: refreshes activity data, marks the album
     * subscribed, hides the subscribe tip and resumes playback.
     */
    public void onSubscriptionUnlocked() {
        viewModel.fetchHaveActivity(videoId);
        subState = 1;
        viewModel.getSubscribedLiveData().postValue(true);
        subscribeRequired = false;
        videoPlayer.applySubscribeState(false, 0);
        videoPlayer.setSubscribeTipView(false);
        videoPlayer.onVideoResume();
    }

    private String getAlbumTitle() {
        return albumNameText.getText().toString();
    }

    private void setLeftDrawable(TextView textView, int resId, int w, int h) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, w == 0 ? drawable.getMinimumWidth() : ScreenUtil.dpToPx(w), h == 0 ? drawable.getMinimumHeight() : ScreenUtil.dpToPx(h));
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Expects onSpinWinLoaded to have set spinWinResult. Spin-and-win opens the activity web page
     * and watch-and-win claims the reward directly.
     */
    private void handleLotteryAction() {
        if (spinWinResult.isSpinAndWin()) {
            openSpinAndWinWeb();
        } else if (spinWinResult.isWatchAndWin()) {
            openWatchAndWin();
        }
    }

    private void openSpinAndWinWeb() {
        ShareParamsBean paramsBean = new ShareParamsBean();
        paramsBean.setVideoId(videoId);
        paramsBean.setType(0);


        // The web page gets this video's id and uid/RSA-token cookie support so it can identify
        // the user and the video.
        InnerWebViewActivity.launch(hostContext, WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.common_ctrl_spin_and_win)).setSupportUidAndRSATokenCookie(true).setGeneralField(paramsBean).setLoadUrl(spinWinResult.getUrl()));
        videoPlayer.hideLotteryTip();
    }

    private void openWatchAndWin() {
        videoPlayer.hideLotteryWatchTip();
        // The claim result comes back through getRewardResultLiveData and onSpinWinResult.
        viewModel.claimSpinWinReward(spinWinResult.getActivityId());
    }

    /**
     * The dialog is built once and reused; each call only replaces the prize text and the close
     * handler.
     */
    private void showWinDialog(String prizeName) {
        if (winDialog == null) {
            winDialog = createDialog(hostContext, R.style.BottomDialogStyle, R.layout.dialog_watch_and_win_winning, Gravity.CENTER, -1);
        }
        TextView prizeNameText = (TextView) dialogView.findViewById(R.id.tv_prizeName);
        prizeNameText.setText(prizeName);
        dialogView.findViewById(R.id.tv_lottery).setOnClickListener((v) -> onWinDialogClose(v));
        if (winDialog != null && !winDialog.isShowing()) {
            winDialog.show();
        }
    }

    private void onWinDialogClose(View v) {
        winDialog.dismiss();
    }


    /**
     * A win shows the prize dialog; a loss shows the returned prize name as a toast.
     */
    private void onWinResponse(WatchWinResponse winResponse) {
        if (winResponse != null) {
            if (winResponse.isWin()) {
                showWinDialog(winResponse.getPrizeName());
            } else {
                ToastUtil.showCustomToastText(winResponse.getPrizeName());
            }
        }
    }

    /**
     * Code 0 opens the chooser plainly and 1 opens it for a result with request code 4; any other
     * code does nothing.
     */
    public void shareText(String linkUrl, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, linkUrl);
        intent.setType("text/plain");
        if (requestCode == 0) {
            startActivity(Intent.createChooser(intent, ""));
        } else if (requestCode == 1) {
            startActivityForResult(Intent.createChooser(intent, ""), 4);
        }
    }


    /**
     * @param context       上下文
     * @param styleId       style文件
     * @param layoutId      布局Id
     * @param dialogGravity Gravity BOTTOM 或者 CENTER
     * @param height        dialog高度
     * @return
     */
    public Dialog createDialog(Context context, int styleId, int layoutId, int dialogGravity, int height) {
        // Gravity and height are chosen by the caller; showWinDialog passes -1, which is
        // MATCH_PARENT.
        Dialog dialog = new Dialog(context, styleId);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(dialogGravity);
        // The inflated view is stored in dialogView so showWinDialog can find its children.
        dialogView = View.inflate(context, layoutId, null);
        window.setContentView(dialogView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        return dialog;
    }

    /**
     * The toast is posted to the UI thread and the live view shows its ended tip after the channel
     * is left.
     */
    private void onLiveEnded() {
        leaveLiveChannel();
        hostActivity.runOnUiThread(() -> VideoDetailV1Activity.showLiveEndedToast());
        liveView.showTipView();
    }

    private static void showLiveEndedToast() {
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_live_has_ended));
    }

    private EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                SimpleCommonUtils.delClick(commentEditText);
            } else {
                if (o == null) {
                    return;
                }
                // Big-image clicks are ignored; emoji and emoticon text is inserted at the cursor,
                // and empty content is skipped.
                if (actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                } else {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    int index = commentEditText.getSelectionStart();
                    Editable editable = commentEditText.getText();
                    editable.insert(index, content);
                }
            }
        }

    };
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Delete on an already empty input drops the reply target; returning false lets the
            // text field still handle the key.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (commentEditText != null && TextUtils.isEmpty(commentEditText.getText())) {
                        clearReply();
                    }
                }
            }
            return false;
        }
    };

}

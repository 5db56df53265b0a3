/*
 * Drives a podcast playback detail screen: it shows album and audio details, controls a shared GSY
 * player singleton through a bound playback service, and hosts a comment section with emoji,
 * picked images, Giphy GIFs, @-mentions and label suggestions. View-model results arrive through
 * LiveData observers registered in observeViewModel, while playback state arrives as broadcasts
 * that AudioStateReceiver turns into seek-bar, icon and current-index updates. audioList and
 * currentIndex are the state shared by almost every handler, and many handlers return early while
 * audioList is null. The play list is requested only after the service connects (onServiceReady),
 * and onResume moves the player view into this page. A spin-and-win or watch-and-win prompt is
 * armed from the view model's result and shown by onPlayProgress when playback reaches the
 * configured second.
 */
package com.belvelio.fendano.podcast.home.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.imui.chatinput.emoji.Constants;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.emoji.EmojiView;
import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;
import cn.jiguang.imui.chatinput.emoji.data.EmoticonEntity;
import cn.jiguang.imui.chatinput.emoji.listener.EmoticonClickListener;
import cn.jiguang.imui.chatinput.utils.SimpleCommonUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.RecordsBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.ShareParamsBean;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.PlayPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.GiphyDialogHelper;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.ShareUtil;
import com.belvelio.sasa.common.util.StatusBarHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.post.adapter.PostAtListAdapter;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.post.business.view.KeyboardHeightPopup;
import com.belvelio.sasa.watch.business.bean.SpinWinResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchWinResponse;
import com.belvelio.sasa.watch.business.util.InputKeyboardHelper;
import com.belvelio.sasa.watch.view.CommentInputView;
import com.belvelio.fendano.podcast.PodCastAudioPlaySerVice;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.dialog.DownloadSnackbar;
import com.belvelio.fendano.podcast.dialog.PodCastSelectAudioDialog;
import com.belvelio.fendano.podcast.dialog.PodCastVolumeIncreaseDialog;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsInfoBean;
import com.belvelio.fendano.podcast.home.bean.PodCastAudioListBean;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentBean;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentRequest;
import com.belvelio.fendano.podcast.home.bean.QueryCommentSwitchBean;
import com.belvelio.fendano.podcast.home.play.adapter.PodCastVideoCommentAdapter2;
import com.belvelio.fendano.podcast.home.play.notice.NoticeController;
import com.belvelio.fendano.podcast.profile.createalbum.adapter.PodCastLabelListAdapter;
import com.belvelio.fendano.podcast.util.KeyboardHelper;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 播客播放详情页
 */
public class PodCastPlayerDetailsActivity extends BasePodCastActivity<PodCastPlayerDetailsViewModel>
        implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    private View view_line;
    private ConstraintLayout cl_titleLL;
    private TextView tv_follow;
    private CircleImageView iv_user_head;
    private TextView titleNameTv;
    private ImageView iv_play_start;
    private ImageView playModeView;
    private ProgressBar pgb_play_start;
    private SeekBar seek_bar_progress;
    private TextView tv_time_start;
    private TextView tv_time_end;
    private ImageView iv_cover;
    private TextView tv_name;
    private TextView tv_album_subscribers;
    private TextView tv_view_count;
    private TextView tv_create_time;
    private TextView tv_like;
    private TextView tv_wish_list;
    private TextView tv_album_name;
    private TextView tv_comment;
    private NestedScrollView sl_content;
    private RecyclerView rv_at_list;
    private String albumId;
    private String audioId;
    private LinearLayout ll_player_root;
    private ConstraintLayout cl_root;
    private EmojiView emoji_view_container;
    private EditText post_comment_input;
    private ImageButton btn_switch_emoji;
    private LinearLayout ll_no_content;
    private ConstraintLayout cl_comm_root;
    private TextView titleLeftTv;
    //成员变量区
    private boolean serviceBound;//是否绑定了播放服务
    /**
     * Created once per instance, so bindService and unbindService receive the same connection
     * object, which Android requires to match a binding with its unbinding.
     */
    private final ServiceConnection serviceConnection = createServiceConnection();//服务绑定回调
    /**
     * Stays null until onAudioListLoaded fills it, and is set back to null when the audio is
     * reported deleted, so handlers that index into it check for null first.
     */
    private List<RecordsBean> audioList;//音频实体集合
    private PodCastVideoCommentAdapter2 commentAdapter;
    private PodCastLabelListAdapter labelAdapter;
    private PodCastAudioPlaySerVice.PodCastBinder playBinder;
    /**
     * When true, the send button updates the comment described by editArgs instead of posting a
     * new one; set by onCommentEvent for "edits" and cleared in onCommentEditData.
     */
    private boolean editingComment = false;
    private SmartRefreshLayout refreshLayout;
    /**
     * Mention spans inserted into the input: added when an @-list row is picked, removed through
     * onAtPartRemoved, and sent along with both comments and replies.
     */
    private List<PostMomentBean.AtPart> atParts = new ArrayList<>();
    /**
     * Seeded from the server total in onCommentsLoaded, then moved by one locally on post, delete
     * and hide so the counter changes without reloading the list.
     */
    private int commentTotal;
    /**
     * Local copy of the album's subscriber count, set in loadAlbumInfo and incremented or
     * decremented before being written back into albumInfo on subscribe and unsubscribe.
     */
    private int subscriberCount;
    private String[] editArgs; //编辑内容
    private PostAtListAdapter atAdapter;
    private PodCastCommentBean replyComment; //回复的评论信息
    private CardView card_view_img_gif;
    private ImageView iv_img_gif;
    private CommentInputView commentInputView;
    /**
     * Popup that measures the soft keyboard height for the emoji panel; dismissed and released in
     * onDestroy.
     */
    private KeyboardHeightPopup menuDialog;
    /**
     * Used only to delay the scroll to the comment section after a new comment is posted.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Length of the current audio in seconds: the seek bar's max is set to it, and a dragged
     * seek-bar value is multiplied by 1000 before seekTo.
     */
    private int duration = 0;
    /**
     * 是否正在拖动进度条
     */
    private boolean seeking = false;
    /**
     * 播放的进度
     */
    private int currentProgress = 0;
    /**
     * 当前播放的音频索引
     */
    private int currentIndex = 0;
    private AlbumDetailsInfoBean albumInfo;
    private InputKeyboardHelper keyboardHelper;
    private PodCastGsyPlayer gsyPlayer;
    private PodCastPrefs playManager;
    /**
     * Created lazily by getHandler and used to debounce @-user and label searches.
     */
    private Handler handler;
    private AudioStateReceiver audioReceiver;
    /**
     * Set only while adjustViewForStatusBar scrolls programmatically, so the scroll listener does
     * not close the keyboard, hide the emoji panel or trigger load-more for that scroll.
     */
    private boolean ignoreScroll;
    /**
     * Attachment for the next comment; null means none. Type 1 is a locally picked image that must
     * be uploaded first, type 2 is a Giphy GIF sent by URL.
     */
    private EmoticonImageBean emoticonImageBean;
    /**
     * Armed by onSpinWinReady and cleared by onPlayProgress right after the win dialog is shown,
     * so the dialog appears once per armed result.
     */
    private boolean shouldSeek;
    /**
     * Playback second at which the win dialog appears; onPlayProgress skips the check when it is
     * -1.
     */
    private int seekStartTime;
    /**
     * Set only by onSpinWinResult once a usable result arrives; the win dialog methods read it
     * directly, so they depend on that call having happened.
     */
    private SpinWinResultEntity spinWinResult;

    /**
     * Read and written by onPlayProgress and onSpinWinReady to decide when the win dialog fires.
     */
    public boolean getShouldSeek() {
        return shouldSeek;
    }

    public void setShouldSeek(boolean shouldSeek) {
        this.shouldSeek = shouldSeek;
    }

    public int getSeekStartTime() {
        return seekStartTime;
    }

    public void setSeekStartTime(int seekStartTime) {
        this.seekStartTime = seekStartTime;
    }

    /**
     * 界面展示
     */
    private void showGifImage(String url, int width, int height, int type, String fileType) {
        // A new bean replaces any previous attachment; the preview card is shown and
        // CommentInputView is told an image is attached.
        emoticonImageBean = new EmoticonImageBean();
        emoticonImageBean.setWidth(width);
        emoticonImageBean.setHeight(height);
        emoticonImageBean.setUrl(url);
        emoticonImageBean.setType(type);
        card_view_img_gif.setVisibility(View.VISIBLE);
        emoticonImageBean.setFileType(fileType);
        ImageLoadHelper.bindEmoticon(iv_img_gif, emoticonImageBean);
        commentInputView.setAddEmoticonImage(true);
    }

    /**
     * Reverses showGifImage: drops the attachment, hides and clears the preview and tells the
     * input view no image is attached; called on the delete icon and after a post, reply or edit
     * completes.
     */
    private void hideGifImage() {
        emoticonImageBean = null;
        card_view_img_gif.setVisibility(View.GONE);
        iv_img_gif.setImageDrawable(null);
        commentInputView.setAddEmoticonImage(false);
    }

    /**
     * Passes album ID, audio ID and whether to play a downloaded file as extras, and uses a
     * bottom-up slide that finish() reverses.
     */
    public static void start(Activity activity, String albumId, String audioId, boolean isDownload) {
        Intent intent = new Intent(activity, PodCastPlayerDetailsActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("audioId", audioId);
        intent.putExtra("isDownload", isDownload);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_bottom_in_up, R.anim.activity_bottom_no);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the page a white status bar with dark icons; the scroll listener later switches
        // between light and dark modes.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_player;
    }

    @Override
    public void initView() {
        // Both are singletons, so the player view and play preferences outlive this activity and
        // are shared with other pages.
        gsyPlayer = PodCastGsyPlayer.getInstance();
        playManager = PodCastPrefs.getInstance();
        albumId = getIntent().getStringExtra("albumId");
        audioId = getIntent().getStringExtra("audioId");
        ((TextView) findViewById(R.id.tv_empty))
                .setText(StringUtils2.getString(R.string.pod_cast_no_content_new).replace("\\n", "\n"));
        // The download flag is kept in PodCastPrefs, where onServiceReady and startDownload read
        // it.
        playManager.setDownloaded(getIntent().getBooleanExtra("isDownload", false));
        ll_player_root = findViewById(R.id.ll_player_root);
        seek_bar_progress = findViewById(R.id.seek_bar_progress);
        rv_at_list = findViewById(R.id.rv_at_list);
        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_end = findViewById(R.id.tv_time_end);
        iv_cover = findViewById(R.id.iv_cover);
        tv_name = findViewById(R.id.tv_audio_name);
        cl_root = findViewById(R.id.cl_root);
        iv_user_head = findViewById(R.id.iv_user_head);
        titleNameTv = findViewById(R.id.titleNameTv);
        iv_play_start = findViewById(R.id.iv_play_start);
        playModeView = findViewById(R.id.iv_play_mode);
        pgb_play_start = findViewById(R.id.pgb_play_start);
        tv_album_subscribers = findViewById(R.id.tv_album_subscribers);
        tv_view_count = findViewById(R.id.tv_view_count);
        tv_like = findViewById(R.id.tv_like);
        tv_wish_list = findViewById(R.id.tv_wish_list);
        tv_follow = findViewById(R.id.tv_follow);
        tv_album_name = findViewById(R.id.tv_album_name_title);
        ll_no_content = findViewById(R.id.ll_no_content);
        view_line = findViewById(R.id.view_line);
        commentInputView = findViewById(R.id.ll_input);
        tv_comment = findViewById(R.id.tv_comment);
        sl_content = findViewById(R.id.sl_content);
        cl_root = findViewById(R.id.cl_root);
        titleLeftTv = findViewById(R.id.titleLeftTv);
        tv_create_time = findViewById(R.id.tv_create_time);
        emoji_view_container = findViewById(R.id.emoji_view_container);
        post_comment_input = findViewById(R.id.post_comment_input);
        // Lets a delete key press on an empty input cancel the pending reply target.
        post_comment_input.setOnKeyListener(keyListener);
        btn_switch_emoji = findViewById(R.id.btn_switch_emoji);
        ImageButton addCommentButton = findViewById(R.id.btn_add_comment);
        card_view_img_gif = findViewById(R.id.card_view_img_gif);
        iv_img_gif = findViewById(R.id.iv_img_gif);
        // These controls route through this activity's onClick.
        findViewById(R.id.iv_delete_gif).setOnClickListener(this);
        findViewById(R.id.btn_switch_image).setOnClickListener(this);
        findViewById(R.id.btn_switch_gif).setOnClickListener(this);
        cl_titleLL = findViewById(R.id.cl_titleLL);
        cl_comm_root = findViewById(R.id.cl_comm_root);
        RecyclerView commentRecyclerView = findViewById(R.id.recyclerView_comment);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Location 1 places each 25x25 dp icon above its label.
        setDrawableIcon((TextView) findViewById(R.id.tv_share), R.drawable.podcast_video_share, 0, 1, 25, 25);
        setDrawableIcon(tv_like, R.drawable.podcast_like_icon, 0, 1, 25, 25);
        setDrawableIcon((TextView) findViewById(R.id.tv_play_list), R.drawable.podcast_play_list, 0, 1, 25, 25);
        setDrawableIcon(tv_wish_list, R.drawable.podcast_video_wish_list, 0, 1, 25, 25);
        addCommentButton.setOnClickListener(this);
        // Pull-to-refresh is off; the layout is used only for paging comments through onLoadMore.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new PodCastVideoCommentAdapter2(this);
        commentRecyclerView.setAdapter(commentAdapter);
        // With nested scrolling off, the comment list scrolls as part of the NestedScrollView,
        // whose bottom detection in initListeners drives paging.
        commentRecyclerView.setNestedScrollingEnabled(false);
        rv_at_list.setLayoutManager(new LinearLayoutManager(this));
        // Data requests start first; their results arrive later through the LiveData observers,
        // while the play list itself waits for the service connection in onServiceReady.
        initData();
        initEmoticons();
        initKeyboard();
        // bindService returns at once; the play list is requested only when onServiceConnected
        // delivers the binder.
        bindPlayService();
        // Registered before playback starts so the first state broadcasts from the service are not
        // missed.
        registerAudioReceiver();
        initSeekBar();
        initListeners();
        initAdapters();
        initPlayMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ll_player_root != null) {
            // The player is one view shared between pages, and an Android view can have only one
            // parent, so it is removed from its previous container before being added here.
            LinearLayout viewParent = (LinearLayout) gsyPlayer.getParent();
            if (viewParent != null) {
                viewParent.removeAllViews();
            }
            ll_player_root.addView(gsyPlayer);
            // When the player reports CURRENT_STATE_PLAYING, that state is set again so the controls in the new
            // parent match it.
            if (gsyPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                gsyPlayer.setStateAndUi(GSYVideoView.CURRENT_STATE_PLAYING);
            }
        }
    }

    private void initData() {
        // The mobile-data approval is cleared every time the page initialises, so togglePlay and
        // loadPlayList can warn again.
        playManager.setTraffic(false);
        if (StringUtils2.isNotEmpty(albumId)) {
            // albumId can be empty when the page is opened with only an audio ID; album settings
            // are then skipped.
            viewModel.loadAlbumSettings(albumId);
        }
        loadAudio(audioId);
    }

    private void loadAudio(String audioId) {
        // Three requests for the same audio: its details, the spin-and-win check, and the first
        // page of comments (append false).
        if (StringUtils2.isNotEmpty(audioId)) {
            viewModel.loadAudioDetail(audioId);
            viewModel.checkSpinWinActivity(audioId);
            viewModel.loadComments(audioId, false);
        }
    }

    private void initKeyboard() {
        // Held in an AtomicInteger so the height listener lambda can update a value declared in
        // this method.
        AtomicInteger keyboardHeight = new AtomicInteger(KeyboardHeightCache.getInstance().getKeyboardHeight());
        // A cached height below AppConfig.refreshIntervalSec is replaced by 40% of the screen
        // height, e.g. a 2000 px screen gives 800 px for the emoji panel.
        if (keyboardHeight.get() < AppConfig.refreshIntervalSec) {
            keyboardHeight.set((int) (ScreenUtil.getScreenHeight() * 0.4f));
        }
        setEmojiHeight(keyboardHeight.get());
        if (menuDialog == null) menuDialog = new KeyboardHeightPopup(activity);
        // Only positive heights from the popup are cached and applied to the emoji panel.
        menuDialog.show().setListener(height -> {
            if (height > 0) {
                keyboardHeight.set(height);
                KeyboardHeightCache.getInstance().setKeyboardHeight(height);
                setEmojiHeight(keyboardHeight.get());
            }
        });
        // The helper coordinates the input, emoji panel and switch button, and later decides in
        // onBackPressed whether back only closes them.
        keyboardHelper = InputKeyboardHelper.with(this)
                .bindContentView(sl_content)
                .bindEditText(post_comment_input)
                .bindEmojiView(emoji_view_container)
                .bindEmojiButton(btn_switch_emoji)
                .build();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The instance is reused: the new intent replaces the old one, initView re-reads its
        // extras, and onServiceReady is called directly because an existing binding does not
        // deliver onServiceConnected again.
        super.onNewIntent(intent);
        this.setIntent(intent);
        initView();
        onServiceReady();
    }

    /**
     * 界面点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Account actions such as follow, more, like, wish list, comment, share and download first
        // check getKyc() against "0"; in that case they post MAIN_TO_LOGIN_VISITOR and stop.
        super.onClick(v);
        if (v.getId() == R.id.tv_follow) {//关注
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            followAlbum();
        } else if (v.getId() == R.id.titleLeftTv) {//返回
            finish();
        } else if (v.getId() == R.id.titleRightTv) {//更多
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            showMoreMenu();
        } else if (v.getId() == R.id.tv_like) {//喜欢
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // The toggle applies to the item at currentIndex; the new state comes back through
            // getLikedState into onLikeChanged.
            if (audioList != null)
                viewModel.likeAudio(audioList.get(currentIndex).getAudioId());
        } else if (v.getId() == R.id.tv_wish_list) {//心愿单
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (audioList != null)
                viewModel.favoriteAudio(audioList.get(currentIndex).getAudioId());
        } else if (v.getId() == R.id.btn_add_comment) {//提交评论
            //未登录默认跳游客模式
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // Sending needs either text or an attachment; with neither, the tap does nothing.
            if (post_comment_input.getText().length() > 0 || emoticonImageBean != null) {
                // In edit mode the trimmed text, the event arguments and the current attachment go
                // to updateComment instead of a new post.
                if (editingComment) {
                    viewModel.updateComment(post_comment_input.getText().toString().trim(), editArgs, emoticonImageBean);
                } else {
                    if (emoticonImageBean != null && emoticonImageBean.getType() == 1) {
                        // A type 1 attachment holds a local file path, so the file is uploaded
                        // first with the loading indicator shown.
                        viewModel.getLoadingLiveData().postValue(true);
                        //上传图片
                        PodCastFileHttpUtil.uploadImage(new File(emoticonImageBean.getUrl()), 2, new PodCastFileUploadCallback() {
                            @Override
                            public void onMainFailure(int code, String msg) {
                                ToastUtil.showCustomToastRes(R.string.podcast_txt_create_up_img_tip);
                                // On upload failure the loading indicator is cleared and the
                                // attachment stays, so the user can send again.
                                viewModel.getLoadingLiveData().postValue(false);
                            }

                            @Override
                            public void onMainResponse(PodCastFileUploadBean response) {
                                if (response != null) {
                                    // The local path is replaced by the uploaded URL before
                                    // sendComment, so the posted comment carries the remote image.
                                    emoticonImageBean.setUrl(response.getUrl());
                                    sendComment(audioList.get(currentIndex).getAudioId(), post_comment_input.getText().toString());
                                }
                            }

                            @Override
                            public void onMainProgress(long currentBytes, long contentLength, boolean done) {
                            }
                        });
                    } else {
                        // Text-only comments and GIF attachments (type 2, already a URL) are sent
                        // without uploading.
                        sendComment(audioList.get(currentIndex).getAudioId(), post_comment_input.getText().toString());
                    }
                }
            }
        } else if (v.getId() == R.id.btn_switch_image) {
            // The picked image returns with request code 20 in onActivityResult.
            ImagePickerHelper.pickImagesWithGifLimit(activity, 20);
        } else if (v.getId() == R.id.btn_switch_gif) {
            GiphyDialogHelper.show(activity, new GiphyDialogFragment.GifSelectionListener() {
                @Override
                public void onGifSelected(Media media, String s, GPHContentType gphContentType) {
                    // Uses the fixed-width rendition; when the media has none, nothing is
                    // attached.
                    Image fi = media.getImages().getFixedWidth();
                    if (fi != null) {
                        showGifImage(fi.getGifUrl(), fi.getWidth(), fi.getHeight(), 2, "gif");
                    }
                }

                @Override
                public void onDismissed(GPHContentType gphContentType) {
                }

                public void didSearchTerm(String s) {
                }
            });
        } else if (v.getId() == R.id.iv_delete_gif) {
            hideGifImage();
        } else if (v.getId() == R.id.tv_share) {//分享
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // With AppConfig.enableVideoCall on, sharing goes through the view model, whose result
            // reaches shareAudioLink; otherwise a plain text chooser shares a link carrying the
            // current audio ID.
            if (AppConfig.enableVideoCall) {
                viewModel.shareAudio(audioId, 0);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "http://www.podcastapp.example?key=sasaipodcast&audioId=" + audioList.get(currentIndex).getAudioId());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, ""));
            }
        } else if (v.getId() == R.id.tv_download) {//下载
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // No network shows a message and stops; Wi-Fi downloads at once; any other connection
            // asks for confirmation before using mobile data.
            if (!NetInfoUtil.isNetworkConnected(context)) {
                DialogHelper.showMessage(context, StringUtils2.getString(R.string.watch_tip_no_network_connection_now));
                return;
            }
            if (NetInfoUtil.isWifiConnected(context)) {
                startDownload();
            } else {
                DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.podcast_download_traffic_title), StringUtils2.getString(R.string.podcast_download_traffic_tips), StringUtils2.getString(R.string.post_ctrl_confirm), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        startDownload();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else if (v.getId() == R.id.iv_play_start) {//状态控制
            togglePlay();
        } else if (v.getId() == R.id.iv_bt_on_a) {//上一首
            // Previous and next are handled by the service; the resulting index change reaches
            // this page as a broadcast in AudioStateReceiver.
            playBinder.playOne();
        } else if (v.getId() == R.id.iv_bt_next_song) {//下一首
            playBinder.playNext();
        } else if (v.getId() == R.id.tv_play_list) {//播放列表
            showSelectAudioDialog();
        } else if (v.getId() == R.id.iv_volume_enhance) {//音量
            // Opens the volume boost dialog; no state on this page changes.
            PodCastVolumeIncreaseDialog volumeIncreaseDialog = new PodCastVolumeIncreaseDialog(this);
            volumeIncreaseDialog.show();
        } else if (v.getId() == R.id.iv_play_mode) {//切换播放模式
            switchPlayMode();
        }
    }

    private void switchPlayMode() {
        int position = playManager.getPlayMode();
        // Cycles the stored mode 0 to 2 to 1 and back to 0, showing the list, random and single
        // icons; e.g. stored 0 shows the random icon and saves 2.
        if (position == 0) {
            playModeView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.podcast_icon_play_mode_random));
            position = 2;
        } else if (position == 2) {
            playModeView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.podcast_icon_play_mode_single));
            position = 1;
        } else if (position == 1) {
            position = 0;
            playModeView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.podcast_icon_play_mode_list));
        }
        // The new mode is saved, the service is told to reread it, and the current item is played
        // again through the player.
        playManager.setPlayMode(position);
        playBinder.updatePlayMode();
        gsyPlayer.playSelectAudio(currentIndex);
    }

    private void initPlayMode() {
        // Only sets the icon for the stored mode; values other than 0, 1 and 2 leave the layout's
        // default icon.
        int playMode = playManager.getPlayMode();
        if (playMode == 2) {
            playModeView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.podcast_icon_play_mode_random));
        } else if (playMode == 1) {
            playModeView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.podcast_icon_play_mode_single));
        } else if (playMode == 0) {
            playModeView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.podcast_icon_play_mode_list));
        }
    }

    /**
     * Callers pass the current audio ID first and the raw input text second, so the early return
     * fires only when the text is empty and no attachment exists.
     */
    private void sendComment(String albumId, String audioId) {
        //添加评论
        if (TextUtils.isEmpty(audioId) && emoticonImageBean == null) {
            return;
        }
        // A pending reply target sends a reply with trimmed text, the target's creator and comment
        // IDs, the attachment and mentions; otherwise a top-level comment is posted for the
        // current item and its album.
        if (replyComment != null) {
            String content = post_comment_input.getText().toString().trim();
            viewModel.postReply(albumId, content, replyComment.getCreatorId(), replyComment.getId(),
                    emoticonImageBean, atParts);
        } else {
            viewModel.postComment(audioList.get(currentIndex).getAudioId(), post_comment_input.getText().toString(),
                    audioList.get(currentIndex).getAlbumId(), emoticonImageBean, atParts);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 comes from the image picker: only the first path is used, decoded as a bitmap
        // to learn its size, then attached as type 1 with the local path.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            String path = (String) com.zhihu.matisse.Matisse.obtainPathResult(data).get(0);
            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .apply(new RequestOptions()
                            .dontAnimate()
                            .error(com.belvelio.sasa.post.R.drawable.aurora_picture_not_found))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            showGifImage(path, resource.getWidth(), resource.getHeight(), 1, MediaUtil.getFileType(path));
                        }
                    });
        }
        // Request 5 is the chooser opened for a type 0 share; when it returns, the share is
        // recorded for the current audio ID.
        if (requestCode == 5) {
            //走到这里说明分享已经执行结束，接下来添加分享记录。
            viewModel.markAudioShared(audioId);
        }
    }

    //开始下载
    private void startDownload() {
        // Nothing to download until the play list has loaded.
        if (audioList == null) {
            return;
        }
        RecordsBean info = audioList.get(currentIndex);
        boolean taskExists = Aria.download(this).taskExists(info.getAudioUrl());
        // An existing task for this URL or a page opened in downloaded mode shows the "already
        // downloading" toast instead of a second task.
        if (taskExists || playManager.isDownloaded()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.text_audio_downloading_now));
            return;
        }
        // The extension is everything from the last dot of the URL, e.g. ".../ep1.mp3" gives
        // ".mp3", and the file is named after the audio title.
        String aftName = info.getAudioUrl().substring(info.getAudioUrl().lastIndexOf("."));
        List<DownloadEntity> downloads = Aria.download(this).getDRunningTask();
        // If other downloads are running the task is added to the queue with add(); otherwise
        // create() makes and starts it. In both cases the record is stored as JSON in the task's
        // extended field.
        if (downloads != null && downloads.size() > 0) {
            Aria.download(this)
                    .load(info.getAudioUrl())     //读取下载地址
                    .setFilePath(FileUtils2.getDownloadDir() + "/" + info.getAudioTitle() + aftName)
                    .setExtendField(GsonProvider.getGson().toJson(info))
                    .add();                      //启动下载
        } else {
            Aria.download(this)
                    .load(info.getAudioUrl())     //读取下载地址
                    .setFilePath(FileUtils2.getDownloadDir() + "/" + info.getAudioTitle() + aftName)
                    .setExtendField(GsonProvider.getGson().toJson(info))
                    .create();                      //创建并启动下载
        }
        // The snackbar is anchored to the scroll view and shown for both paths.
        DownloadSnackbar.createDownloadSnackbar(StringUtils2.getString(R.string.watch_tip_downloading_channel), sl_content, activity).show();
    }

    /**
     * Subscribes to or unsubscribes from the album; does nothing before albumInfo loads or when
     * the album belongs to the signed-in user.
     */
    private void followAlbum() {
        //关注
        if (albumInfo != null) {
            if (albumInfo.getFendanoUserId().equals(UserCookies.getUserInfo().getUserId())) {
                return;
            }
            // The result comes back through onSubscribed or onUnsubscribed, which update the count
            // and button.
            if (albumInfo.isIsSubscriber()) {
                viewModel.unsubscribeAlbum(albumId);
            } else {
                viewModel.subscribeAlbum(albumId);
            }
        }
    }

    private void showMoreMenu() {
        //更多菜单
        final ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        // Extra 0 is the report entry and extra 1 the follow or unfollow entry, chosen by the
        // author's current isFollow state.
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_report), 0, R.drawable.post_icon_dialog_report));
        if (albumInfo.isFollow()) {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_unfollow_author), 1, R.drawable.post_icon_dialog_unfollow));
        } else {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_follow_author), 1, R.drawable.post_icon_dialog_follow));
        }
        final DialogBottom bottomDialog = new DialogBottom(activity, items);
        bottomDialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int position) {
                // Report opens an in-app web page whose signed URL carries the reported user, the
                // audio and the current user; only this branch dismisses the sheet.
                if ((int) item.extra == 0) {
                    InnerWebViewActivity.launch(PodCastPlayerDetailsActivity.this, WebParamsBuilder.getInstance()
                            .setTitle(StringUtils2.getString(R.string.chat_txt_add_to_report))
                            .setLoadUrl(PodCastUtils.signUrl(AppConfig.imageCacheDir + "/#/report?defendantId=" + albumInfo.getFendanoUserId() + "&defendantAudioId=" + albumInfo.getAudioId() + "&userId=" + UserCookies.getUserInfo().getUserId())));
                    if (bottomDialog.isShowing()) {
                        bottomDialog.dismiss();
                    }
                } else if ((int) item.extra == 1) {
                    // The result sets albumInfo's follow flag in onFollowed or onUnfollowed, so
                    // the next menu shows the matching label.
                    if (albumInfo.isFollow()) {
                        viewModel.unfollowUser(albumInfo.getAuthorId());
                    } else {
                        viewModel.followUser(albumInfo.getAuthorId());
                    }
                }
            }
        });
        bottomDialog.show();
    }

    private void showSelectAudioDialog() {
        //音频列表选择
        if (albumInfo != null) {
            // Shown only after album details have loaded.
            final PodCastSelectAudioDialog selectAudioDialog = new PodCastSelectAudioDialog();
            selectAudioDialog.show(getSupportFragmentManager(), "PodCastSelectAudioDialog");
            selectAudioDialog.setListener(index -> {
                selectAudioDialog.dismiss();
                // The picked index becomes currentIndex; playback starts only when
                // isCurrentAudioPlaying reports that item is not already the active one.
                if (audioList.size() > 0 && audioList.get(index) != null) {
                    currentIndex = index;
                    if (!isCurrentAudioPlaying()) {
                        gsyPlayer.playSelectAudio(currentIndex);
                    }
                }
            });
        }
    }

    /**
     * 判断当前播放音频是否为同一个
     *
     * @return
     */
    private boolean isCurrentAudioPlaying() {
        // True only when the selected item belongs to this page's album, is the index the player
        // holds, and GSYVideoManager.instance().getPlayer() returns an object. As a side effect it syncs the play button for
        // CURRENT_STATE_PLAYING and CURRENT_STATE_PAUSE.
        if (TextUtils.equals(albumId, audioList.get(currentIndex).getAlbumId()) && currentIndex == gsyPlayer.getPlayPosition()
                && GSYVideoManager.instance().getPlayer() != null) {
            if (gsyPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                iv_play_start.setImageResource(R.drawable.podcast_icon_play_pause);
            } else if (gsyPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE) {
                iv_play_start.setImageResource(R.drawable.podcast_icon_play_start);
            }
            return true;
        }
        return false;
    }

    /**
     * 绑定播放服务
     */
    private void bindPlayService() {
        // serviceBound records the result of bindService, so later calls such as the one from
        // onNewIntent do not bind again.
        if (!serviceBound) {
            serviceBound = bindService(new Intent(getBaseContext(), PodCastAudioPlaySerVice.class),
                    serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * 取消服务绑定
     */
    private void unbindPlayService() {
        // Unbinds only if binding succeeded earlier.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    /**
     * 服务是否已连接可用
     */
    private void onServiceReady() {
        // Downloaded mode plays the stored file from the download directory by audio ID; otherwise
        // the album's play list is fetched and arrives in onAudioListLoaded.
        if (playManager.isDownloaded()) {
            if (StringUtils2.isNotEmpty(audioId)) {
                viewModel.playAudio(FileUtils2.getDownloadDir().getPath(), audioId);
            }
        } else {
            if (StringUtils2.isNotEmpty(albumId)) {
                loadPlayList();
            }
        }
    }

    public void togglePlay() {
        // The warning is considered only on non-Wi-Fi connections once the list has loaded, when
        // the current item belongs to another album and mobile data has not been approved.
        if (!NetInfoUtil.isWifiConnected(context) && audioList != null) {
            if (!TextUtils.equals(audioList.get(currentIndex).getAlbumId(), albumId)) {
                if (!PodCastPrefs.getInstance().isTraffic()) {
                    showTrafficWarning();
                }
            }
        }
        // Play or pause is toggled even when the warning dialog was shown.
        playBinder.togglePlay();
    }

    /**
     * 处理音频播放进度
     *
     * @param position
     * @param duration
     */
    public void onPlayProgress(long currPosition, int position, int duration) {
        // currPosition is a percentage from durationToPercent, position and duration are seconds;
        // the fields are stored before the null check so seek math keeps the latest values.
        this.duration = duration;
        this.currentProgress = position;
        if (audioList == null)
            return;
        //控制滑动条进度
        if (!seeking) {
            // Left alone while the user drags, so incoming progress does not pull the thumb away.
            seek_bar_progress.setMax(this.duration);
            seek_bar_progress.setProgress(this.currentProgress);
        }
        tv_time_start.setText(TimeUtil.formatDuration(this.currentProgress));
        tv_time_end.setText(TimeUtil.formatDuration(this.duration));
        // At 99% or at the end the stored progress drops to 0, so a finished item restarts; e.g.
        // 199 of 200 seconds gives 99% and stores 0.
        if (currPosition >= 99 || this.currentProgress >= this.duration) {
            this.currentProgress = 0;
        }
        // Keeps per-item progress in the record, which savePlayProgress and showAudioInfo later
        // read.
        audioList.get(currentIndex).setPlayProgress(this.currentProgress);

        // With integer seconds the range check means position equals seekStartTime, e.g. 30; the
        // dialog shows once because shouldSeek is cleared right after.
        if (getShouldSeek() && getSeekStartTime() != -1 && position >= getSeekStartTime() && position < getSeekStartTime() + 1) {
            showSpinWinDialog();
            setShouldSeek(false);
        }
    }

    public void hideEmoticons() {
        emoji_view_container.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Paging needs the current item's audio ID, so nothing loads before the list exists.
        if (audioList == null) {
            return;
        }
        // Requests the next page for the current audio with append true, which onCommentsLoaded
        // appends.
        viewModel.loadComments(audioList.get(currentIndex).getAudioId(), true);
    }

    private void initEmoticons() {
        //表情适配器
        emoji_view_container.setAdapter(SimpleCommonUtils.getCommonAdapter(context, emoticonListener));
    }

    private void setEmojiHeight(int keyboardHeight) {
        // Non-positive heights are ignored and the panel keeps its current height.
        if (keyboardHeight > 0) {
            emoji_view_container.getLayoutParams().height = keyboardHeight;
        }
    }

    private void initSeekBar() {
        seek_bar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the start label here; playback updates come through
                // onPlayProgress.
                if (fromUser) {
                    //拖动进度条时动态显示
                    tv_time_start.setText(TimeUtil.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //进度条拖动开始
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //进度条拖动结束
                seeking = false;
                // Seek-bar progress is seconds, converted to milliseconds, e.g. 45 becomes 45000;
                // 0 seeks to 1 ms.
                gsyPlayer.seekTo(seekBar.getProgress() > 0 ? seekBar.getProgress() * 1000L : 1L);
                // Refreshes labels and stored progress at once with the dragged value rather than
                // waiting for the next broadcast.
                onPlayProgress(percentToDuration(seekBar.getProgress()), seekBar.getProgress(), duration);
                // Shows the progress spinner until a playback broadcast restores the play button.
                setPlayingState(false);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        sl_content.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // A user scroll closes the soft keyboard and emoji panel; programmatic scrolls flagged
            // by ignoreScroll skip this.
            if (!ignoreScroll && keyboardHelper.isSoftInputShown()) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(post_comment_input);
            }
            if (!ignoreScroll && emoji_view_container.getVisibility() == View.VISIBLE) {
                hideEmoticons();
            }
            if (!ignoreScroll) {
                // Bottom is reached when scrollY equals content height minus viewport height, e.g.
                // 3000 - 1800 = 1200, and then the next comment page loads.
                View contentView = v.getChildAt(0);
                int contentSize = contentView.getMeasuredHeight();
                if (scrollY == (contentSize - v.getMeasuredHeight())) {//滑动到底部，加载更多评论
                    refreshLayout.autoLoadMore();
                }
            }
            // Once the scroll comes within 200 px of the comment section's top, the title bar
            // turns solid white with a playing or paused label, a dark back icon, a play-state
            // icon in the avatar slot and a light status bar.
            if (scrollY > cl_comm_root.getTop() - 200) {
                cl_titleLL.setBackgroundColor(Color.WHITE);
                // The label reflects whether the GSY player exists and is playing at this moment.
                boolean isPlaying = GSYVideoManager.instance().getPlayer() != null && GSYVideoManager.instance().getPlayer().isPlaying();
                String s = isPlaying ? StringUtils2.getString(R.string.podcast_txt_playing) : StringUtils2.getString(R.string.podcast_txt_paused);
                setTitleBar(getResources().getColor(R.color.text_color_purple_deep), s, View.VISIBLE);

                Drawable dra_back = getResources().getDrawable(R.drawable.podcast_back);
                dra_back.setBounds(0, 0, dra_back.getMinimumWidth(), dra_back.getMinimumHeight());
                titleLeftTv.setCompoundDrawables(dra_back, null, null, null);

                updatePlayIcon(isPlaying);
                applyLightStatusBar();
            } else {
                // Above the threshold the bar turns transparent and shows the author's avatar and
                // name again, or empty text before album details load.
                cl_titleLL.setBackgroundColor(Color.TRANSPARENT);
                ImageUtils.loadImageWithPlaceholder(iv_user_head, albumInfo != null ? albumInfo.getHeadUrl() : "", R.drawable.icon_default_he);
                final int colorId = getResources().getColor(R.color.white);
                setTitleBar(colorId, albumInfo != null ? albumInfo.getAuthor() : "", View.GONE);

                Drawable dra_back = getResources().getDrawable(R.drawable.icon_podcast_pal_back);
                dra_back.setBounds(0, 0, dra_back.getMinimumWidth(), dra_back.getMinimumHeight());
                titleLeftTv.setCompoundDrawables(dra_back, null, null, null);
                applyDarkStatusBar();
            }
        });

        post_comment_input.setOnFocusChangeListener((v, hasFocus) -> {
            // Focusing the text input hides the emoji panel so only one input surface is open.
            if (hasFocus) {
                hideEmoticons();
            }
        });

        commentAdapter.setReplyListener((data, view) -> replyToComment(data, view));

        // Label and @ triggers open the shared suggestion list and schedule a debounced search:
        // message 1 searches labels, message 0 searches followed users.
        commentInputView.setOnAtChangeListener(new CommentInputView.OnAtChangeListener() {
            @Override
            public void onAtCleared() {
                hideLabelList();
            }

            @Override
            public void onLabelTriggered(String label) {
                showLabelList();
                sendDelayedMessage(label, 1);
            }

            @Override
            public void onAtTriggered(String searchKey) {
                showAtList();
                sendDelayedMessage(searchKey, 0);
            }

            @Override
            public void onAtPartRemoved(PostMomentBean.AtPart atPart) {
                // Keeps atParts matching the spans still present in the input.
                atParts.remove(atPart);
            }

            @Override
            public void onAtDismissed() {
                hideAtList();
            }
        });
    }

    /**
     * Opens the keyboard, scrolls the tapped comment above the input after 200 ms so layout has
     * settled, and stores the target for the next send; the hint shows "@" and the commenter's
     * name.
     */
    private void replyToComment(PodCastCommentBean data, View view) {
        hideEmoticons();
        EmoticonsKeyboardUtils.openSoftKeyboard(post_comment_input);
        commentInputView.postDelayed(() -> scrollToView(view), 200);
        post_comment_input.setHint("@" + data.getName());
        replyComment = data;
    }

    private void scrollToView(View view) {
        adjustViewForStatusBar(view);
    }

    private void applyLightStatusBar() {
        if (activity != null) {
            com.jaeger.library.StatusBarUtil.setLightMode(activity);
        }
    }

    private void applyDarkStatusBar() {
        if (activity != null) {
            com.jaeger.library.StatusBarUtil.setDarkMode(activity);
        }
    }

    private void updatePlayIcon(boolean isPlaying) {
        iv_user_head.setImageResource(isPlaying ? R.drawable.icon_title_paly : R.drawable.icon_title_pause);
    }

    private void setTitleBar(int colorId, String txt, int visibility) {
        titleNameTv.setTextColor(colorId);
        titleNameTv.setText(txt);
        view_line.setVisibility(visibility);
    }

    private void adjustViewForStatusBar(View view) {
        if (view != null) {
            int statusH = StatusBarHelper.getStatusBarHeight(this);
            // Scrolls so the view's bottom meets the input's top after the status bar; e.g. view
            // at y 900, height 100, input top 700, status bar 50 gives a 250 px scroll.
            int toShowTop = getViewScreenY(view) + view.getMeasuredHeight() - commentInputView.getTop() - statusH;
            // ignoreScroll brackets scrollBy so the scroll listener treats this as programmatic.
            ignoreScroll = true;
            sl_content.scrollBy(0, toShowTop);
            ignoreScroll = false;
        }
    }

    private int getViewScreenY(View view) {
        if (view == null) {
            return 0;
        }
        // Returns the view's y on screen, as compared with the input's top in
        // adjustViewForStatusBar.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * 服务连接调起
     *
     * @return
     */
    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                // The cast assumes the service returns its PodCastBinder; once present, the play
                // list or downloaded file is loaded.
                playBinder = (PodCastAudioPlaySerVice.PodCastBinder) iBinder;
                if (playBinder != null) {
                    onServiceReady();
                }
            }

            // Disconnection leaves playBinder and serviceBound unchanged.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    /**
     * 百分比计算时长
     *
     * @param percent
     * @return
     */
    private int percentToDuration(int percent) {
        // Integer math scales duration by a percentage, e.g. duration 200 and 25 give 50.
        return duration * percent / 100;
    }

    /**
     * 时长计算百分比
     *
     * @param duration
     * @return
     */
    private long durationToPercent(int duration) {
        // Uses the record's duration, with 0 replaced by 1 to avoid dividing by zero; e.g. 30 of
        // 60 gives 50. The 100L keeps the multiply in long.
        return duration * 100L / (getCurrentDuration() == 0 ? 1 : getCurrentDuration());
    }

    /**
     * 获取当前音频时长
     *
     * @return
     */
    private int getCurrentDuration() {
        // Requires a loaded audioList and a valid currentIndex.
        return audioList.get(currentIndex).getDuration();
    }

    /**
     * 毫秒到秒
     *
     * @param dur
     */
    private int millisToSeconds(int dur) {
        // Rounds up, so 30500 ms becomes 31 and 30000 ms stays 30.
        dur = (int) Math.ceil(dur / 1000.0);
        return dur;
    }

    private void applySeekOnStart(int seekTime) {
        boolean seek = PlayPrefs.getInstance().isShootSwitchOn();
        // Resumes at the stored second only when the pref switch is on and the time is positive,
        // e.g. 90 becomes 90000 ms; otherwise playback starts at 0.
        gsyPlayer.setSeekOnStart(seek && seekTime > 0 ? seekTime * 1000L : 0L);
    }

    /**
     * 接收播放服务发出的音频状态广播
     */
    class AudioStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1 for the state, -22 for the position and 0 for
            // currentPosition, which is in milliseconds.
            int audioState = intent.getIntExtra("audioState", -1);
            int position = intent.getIntExtra("position", -22);
            int currentDuration = intent.getIntExtra("currentPosition", 0);
            switch (audioState) {
                // States 290 and 296 show the spinner; 291, 292, 294 and any unlisted state
                // restore the play button.
                case 290:
                    setPlayingState(false);
                    break;
                case 291:
                    iv_play_start.setImageResource(R.drawable.podcast_icon_play_pause);
                    setPlayingState(true);
                    // On state 291 the pause icon is shown and the current list is handed to the
                    // service to keep.
                    playBinder.savePlayList(audioList);
                    break;
                case 292:
                    iv_play_start.setImageResource(R.drawable.podcast_icon_play_start);
                    setPlayingState(true);
                    break;
                case 294:
                    //音频播放失败
                    iv_play_start.setImageResource(R.drawable.podcast_icon_play_start);
                    // The seek bar stays disabled until showAudioInfo re-enables it for the next
                    // item.
                    seek_bar_progress.setEnabled(false);
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_txt_sorry_play_failed));
                    setPlayingState(true);
                    break;
                case 295:
                    //音频播放进度更新
                    if (audioList == null) {
                        // Progress broadcasts before the list loads only reset the controls.
                        seek_bar_progress.setEnabled(false);
                        iv_play_start.setImageResource(R.drawable.podcast_icon_play_start);
                        return;
                    }
                    // Milliseconds become seconds and a percentage; e.g. 30500 ms of a 61 s record
                    // gives 31 s and 31*100/61 = 50%.
                    onPlayProgress(durationToPercent(millisToSeconds(currentDuration)),
                            millisToSeconds(currentDuration), duration);
                    break;
                case 296:
                    setPlayingState(false);
                    if (audioList == null)
                        return;

                    // The outgoing item keeps its progress only when the pref switch is on, and
                    // its history is saved before showAudioInfo overwrites audioId.
                    audioList.get(currentIndex).setPlayProgress(PlayPrefs.getInstance().isShootSwitchOn() ? currentProgress : 0);
                    savePlayProgress();
                    // The broadcast position becomes currentIndex; the new item's details and
                    // first comment page then load.
                    currentIndex = position;
                    showAudioInfo(currentIndex);
                    viewModel.loadComments(audioList.get(currentIndex).getAudioId(), false);
                    break;
                // Unlisted states restore the play button.
                default:
                    setPlayingState(true);
                    break;
            }
        }
    }

    private void savePlayProgress() {
        // Records the current audioId with its progress in seconds, or 0 when the resume switch is
        // off.
        viewModel.addViewHistory(audioId, PlayPrefs.getInstance().isShootSwitchOn() ? currentProgress : 0);
    }

    /**
     * 显示音频信息，切换时使用
     *
     * @param index
     */
    public void showAudioInfo(int index) {
        // Throws if index is outside the loaded list; callers pass currentIndex or a service
        // position.
        RecordsBean info = audioList.get(index);
        updateLikeFavorite(info);
        tv_name.setText(info.getAudioTitle());
        // playCount is a string parsed as an int before formatting.
        tv_view_count.setText(StringUtils2.formatCount(Integer.parseInt(info.getPlayCount())));
        tv_create_time.setVisibility(StringUtils2.isNotEmpty(info.getPublishDate()) ? View.VISIBLE : View.GONE);
        tv_create_time.setText(info.getPublishDate());
        // albumId, audioId and duration follow the shown record, so later actions target it.
        albumId = info.getAlbumId();
        audioId = info.getAudioId();
        duration = info.getDuration();
        // Re-enabled here after a failure or empty-list state disabled it.
        seek_bar_progress.setEnabled(true);
        viewModel.applyAlbumInfo(audioList, albumInfo);
        viewModel.passThrough(1);
        // Stored progress is seconds; applySeekOnStart decides whether the next start seeks to it.
        applySeekOnStart(info.getPlayProgress());
        playManager.setAudioId(audioId);
    }

    private void loadPlayList() {
        // Without network a message offers to close the page and nothing loads.
        if (!NetInfoUtil.isNetworkConnected(context)) {
            DialogHelper.showMessageWithCallback(context,
                    StringUtils2.getString(R.string.watch_tip_no_network_connection_now),
                    new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            PodCastPlayerDetailsActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            return;
        }
        if (!NetInfoUtil.isWifiConnected(context)) {
            // On mobile data, if the currently loaded list's item belongs to another album, the
            // traffic warning runs instead and decides whether to load.
            if (audioList != null && audioList.size() > 0
                    && !TextUtils.equals(audioList.get(PodCastUtils.indexOfAudio(audioList, audioId)).getAlbumId(), albumId)) {
                showTrafficWarning();
                return;
            }
        }
        // The list arrives through getAudioList into onAudioListLoaded.
        viewModel.loadAlbumAudios(albumId);
    }

    private void showTrafficWarning() {
        // When the break-point play pref is off the album's audio list loads without asking.
        if (!PlayPrefs.getInstance().isBreakPointPlay()) {
            viewModel.loadAlbumAudios(albumId);
            return;
        }
        // OK loads the list and records mobile-data approval; Cancel resets the player, zeroes
        // both time labels and the seek bar, and clears the approval.
        DialogHelper.showConfirmWithCallback(activity, StringUtils2.getString(R.string.podcast_download_traffic_tips), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                viewModel.loadAlbumAudios(albumId);
                playManager.setTraffic(true);
            }

            @Override
            public void onCancel() {
                gsyPlayer.onVideoReset();
                tv_time_start.setText("00:00");
                tv_time_end.setText("00:00");
                seek_bar_progress.setProgress(0);
                playManager.setTraffic(false);
            }
        });
    }

    private void updateLikeFavorite(RecordsBean info) {
        // Maps the record's booleans to icon states 1 and 0.
        setLikeIcon(info.isIsLike() ? 1 : 0);
        setWishIcon(info.isIsFavorites() ? 1 : 0);
    }

    private void initAdapters() {
        // Both adapters are created once, so repeated initView calls reuse them.
        if (labelAdapter == null) {
            labelAdapter = new PodCastLabelListAdapter(null);
            labelAdapter.setOnItemClickListener((adapter, view, position) -> {
                String item = (String) adapter.getItem(position);
                // A picked label is inserted into the input and the shared list is hidden.
                if (item != null) {
                    commentInputView.insertText(null, item);
                    rv_at_list.setVisibility(View.GONE);
                }
            });
            // Each adapter gets its own inflated empty view.
            View emptyView = LayoutInflater.from(context).inflate(R.layout.view_podcast_rv_empty, null);
            labelAdapter.setEmptyView(emptyView);
        }
        if (atAdapter == null) {
            atAdapter = new PostAtListAdapter(null);
            // Scrolling to the list's end loads more followed users through requestMoreAtUsers.
            atAdapter.setOnLoadMoreListener(PodCastPlayerDetailsActivity.this::requestMoreAtUsers, rv_at_list);
            atAdapter.setOnItemClickListener((adapter, view, position) -> {
                RemindBean item = (RemindBean) adapter.getItem(position);
                if (item != null) {
                    // The text watcher is paused around the insert so adding the span is not
                    // handled as new typing.
                    commentInputView.getmComment_input().setPauseTextWatcher(true);
                    PostMomentBean.AtPart atPart = commentInputView.getmComment_input().insertAtPart(item.getFollowId(), item.getFollowName(), item.getUserType());
                    atParts.add(atPart);
                    hideAtList();
                    commentInputView.getmComment_input().setPauseTextWatcher(false);
                }
            });
            View emptyView = LayoutInflater.from(context).inflate(R.layout.view_podcast_rv_empty, null);
            atAdapter.setEmptyView(emptyView);
        }
        // Hiding the keyboard also hides any open label list.
        KeyboardHelper.with(this).setKeyboardListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardHide() {
                hideLabelList();
            }

            @Override
            public void onKeyboardShow() {
            }
        });
    }

    /**
     * 表情点击
     */
    private final EmoticonClickListener emoticonListener = (o, actionType, isDelBtn) -> {
        // The delete button is handled by the emoji library; big-image emoticons are ignored.
        if (isDelBtn) {
            SimpleCommonUtils.delClick(post_comment_input);
        } else {
            if (o == null) {
                return;
            }
            // Emoji and emoticon entities supply their text; empty text inserts nothing.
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
                // Inserts at the cursor start, replacing no selected text.
                int index = post_comment_input.getSelectionStart();
                Editable editable = post_comment_input.getText();
                editable.insert(index, content);
            }
        }
    };

    /**
     * 输入框为空时按删除键清除回复对象
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down of delete on an empty input clears the reply target.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (post_comment_input != null && TextUtils.isEmpty(post_comment_input.getText())) {
                    clearReplyTarget();
                }
            }
            // Returns false so the delete key still reaches the EditText.
            return false;
        }
    };

    private void requestMoreAtUsers() {
        // Fetches the next page (append true) with an empty search key.
        viewModel.searchFollowing(true, "");
    }

    private void hideAtList() {
        // Both lists share rv_at_list, so hiding either one hides the view whichever adapter is
        // attached.
        if (atAdapter != null && atAdapter.getData().size() > 0) {
            atAdapter.getData().clear();
        }
        rv_at_list.setVisibility(View.GONE);
    }

    private void hideLabelList() {
        if (labelAdapter != null && labelAdapter.getData().size() > 0) {
            labelAdapter.getData().clear();
        }
        rv_at_list.setVisibility(View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void showLabelList() {
        // Swaps the shared RecyclerView to labels and empties it until debounced results arrive in
        // showLabels.
        rv_at_list.setAdapter(labelAdapter);
        labelAdapter.getData().clear();
        labelAdapter.notifyDataSetChanged();
        rv_at_list.setVisibility(View.VISIBLE);
    }

    public void showAtList() {
        // Swaps the shared RecyclerView to followed users and empties it until results arrive in
        // showAtData.
        rv_at_list.setAdapter(atAdapter);
        atAdapter.getData().clear();
        atAdapter.notifyDataSetChanged();
        rv_at_list.setVisibility(View.VISIBLE);
    }

    private void showLabels(List<String> labelList) {
        // Reattaches the label adapter if the user list replaced it, then appends the results.
        if (rv_at_list.getAdapter() != labelAdapter) {
            rv_at_list.setAdapter(labelAdapter);
        }
        rv_at_list.setVisibility(View.VISIBLE);
        labelAdapter.addData(labelList);
    }

    private void showAtData(RemindListLiveData atListData) {
        // Append batches add rows; a replace sets the list anew.
        List<RemindBean> records = atListData.getDatas();
        if (rv_at_list.getAdapter() != atAdapter) {
            rv_at_list.setAdapter(atAdapter);
        }
        // A non-empty batch is added and load-more completes; an empty batch or isHasMoreData()
        // true tells the adapter loading has ended.
        if (atListData.isAppend()) {
            if (records.size() > 0) {
                atAdapter.addData(records);
                atAdapter.loadMoreComplete();
            }
            if (records.size() == 0 || atListData.isHasMoreData()) {
                atAdapter.loadMoreEnd();
            }
            // A failed request marks the load-more row as failed.
            if (!atListData.isRequestSuccess()) {
                atAdapter.loadMoreFail();
            }
        } else {
            // A first page replaces the rows; when it is empty or null the shared list view is
            // hidden through hideLabelList.
            atAdapter.setNewData(records);
            if (atListData.isHasMoreData()) {
                atAdapter.loadMoreEnd();
            }
            if (records == null || records.size() == 0) {
                hideLabelList();
            }
        }
    }

    /**
     * 点击回复后评论框显示提示与清除
     */
    private void clearReplyTarget() {
        // Does nothing when no reply is pending; otherwise the input text is cleared and the
        // default hint restored.
        if (replyComment == null) {
            return;
        }
        replyComment = null;
        post_comment_input.setText("");
        post_comment_input.setHint(StringUtils2.getString(R.string.watct_hint_comment));
    }

    /**
     * 喜欢按钮更新
     */
    private void setLikeIcon(int like_flag) {
        // Values other than 1 and 0 leave the icon unchanged.
        switch (like_flag) {  //底部喜欢按钮
            case 1:
                setDrawableIcon(tv_like, R.drawable.podcast_like_icon_true, 0, 1, 25, 25);
                break;
            case 0:
                setDrawableIcon(tv_like, R.drawable.podcast_like_icon, 0, 1, 25, 25);
                break;
        }
    }

    /**
     * Same mapping as setLikeIcon for the wish-list button.
     */
    private void setWishIcon(int favorite_flag) {
        switch (favorite_flag) {
            //底部心愿单按钮
            case 1:
                setDrawableIcon(tv_wish_list, R.drawable.podcast_video_wish_list_true, 0, 1, 25, 25);
                break;
            case 0:
                setDrawableIcon(tv_wish_list, R.drawable.podcast_video_wish_list, 0, 1, 25, 25);
                break;
        }
    }

    private void setDrawableIcon(TextView textView, int iconResourceId, int colorId, int location, int width, int height) {
        // Width and height are dp converted to pixels, e.g. 25 becomes dpToPx(25); 0 keeps the
        // drawable's own size.
        Drawable dw = getResources().getDrawable(iconResourceId);
        //这一步必须要做,否则不会显示.
        dw.setBounds(0, 0, width == 0 ? dw.getMinimumWidth() : ScreenUtil.dpToPx(width), height == 0 ? dw.getMinimumHeight() : ScreenUtil.dpToPx(height));
        //0表示左,1表示上
        textView.setCompoundDrawables(location == 0 ? dw : null, location == 1 ? dw : null, null, null);
        // A colorId of 0 falls back to text_color_gray2, which every caller here gets.
        if (colorId != 0) {
            final int color = getResources().getColor(colorId);
            textView.setTextColor(color);
        } else {
            final int color = getResources().getColor(R.color.text_color_gray2);
            textView.setTextColor(color);
        }
    }

    @Override
    public void onBackPressed() {
        // The helper consumes back when it closes the keyboard or emoji panel; only otherwise does
        // the activity go back.
        if (!keyboardHelper.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without a loaded list there is nothing to save.
        if (audioList == null)
            return;
        // Saves view history, the list and the current item's download record each time the page
        // pauses.
        savePlayProgress();
        playManager.saveAudioList(audioList);
        viewModel.downloadAudioRecord(currentIndex, audioList.get(currentIndex));
    }

    @Override
    protected void observeViewModel() {
        // Observers are tied to this activity's lifecycle, so results arriving after destruction
        // are dropped.
        super.observeViewModel();
        viewModel.getAlbumDetails().observe(this, this::onAlbumLoaded);
        viewModel.getPositionLiveData().observe(this, this::onPlayerStateChanged);
        viewModel.getAudioList().observe(this, this::onAudioListLoaded);
        viewModel.getFollowed().observe(this, this::onFollowed);
        viewModel.getUnfollowed().observe(this, this::onUnfollowed);
        viewModel.getCommentRequest().observe(this, this::onCommentsLoaded);
        viewModel.getNewComment().observe(this, this::onCommentPosted);
        viewModel.getReplyComment().observe(this, this::onReplyPosted);
        viewModel.getAlbumSubscribed().observe(this, this::onSubscribed);
        viewModel.getAlbumUnsubscribed().observe(this, this::onUnsubscribed);
        viewModel.getFavoriteState().observe(this, this::onFavoriteChanged);
        viewModel.getLikedState().observe(this, this::onLikeChanged);
        // Other views post on these LiveBus keys: a comment view to focus, and a String[] comment
        // action handled by onCommentEvent.
        LiveBus.getInstance().with("pod_cast_comment_item_view", View.class).observe(this, v -> focusCommentAt(v));
        LiveBus.getInstance().with("pod_cast_comment_delete_an_update_by_app", String[].class).observe(this, this::onCommentEvent);
        viewModel.getEditCommentResult().observe(this, this::onCommentEditData);
        viewModel.getDeletedCommentId().observe(this, this::removeComment);
        viewModel.getShieldedCommentId().observe(this, this::hideComment);
        viewModel.getCommentSwitch().observe(this, this::setCommentSwitch);
        viewModel.getKeywordSuggestions().observe(this, this::onLabelsLoaded);
        viewModel.getRemindList().observe(this, this::onAtListLoaded);
        viewModel.getShareUrl().observe(this, this::shareAudioLink);
        viewModel.getShareText().observe(this, this::shareAudioText);
        viewModel.getSpinWinResult().observe(this, this::onSpinWinResult);
        viewModel.getRewardClaimResult().observe(this, this::handleWatchWinResponse);
        viewModel.getRewardClaimEvent().observe(this, this::handleBaseResponse);
    }

    private void onAlbumLoaded(@NonNull AlbumDetailsInfoBean infoBean) {
        // The button is drawn from the new bean before albumInfo is replaced, then header views
        // and the view model get it.
        updateSubscribeButton(infoBean);
        albumInfo = infoBean;
        loadAlbumInfo(infoBean);
    }

    private void onAudioListLoaded(PodCastAudioListBean playList) {
        // currentIndex is the position of audioId in the new list as returned by
        // PodCastUtils.indexOfAudio.
        audioList = playList.getRecords();
        currentIndex = PodCastUtils.indexOfAudio(audioList, audioId);
        // Opened without an audio ID, the page takes the first item and requests its details and
        // comments.
        if (StringUtils2.isEmpty(audioId)) {
            audioId = audioList.get(0).getAudioId();
            loadAudio(audioId);
        }
        // The service receives the list and index first, then the page shows that item and its
        // stored progress.
        playBinder.playList(audioList, currentIndex);
        playAudioAt(audioList, currentIndex);
    }

    private void onFollowed(Boolean success) {
        // Success flag is ignored; the menu reads albumInfo's follow state next time.
        albumInfo.setFollow(true);
    }

    private void onUnfollowed(Boolean success) {
        albumInfo.setFollow(false);
    }

    private void onCommentsLoaded(PodCastCommentRequest request) {
        // Failed requests change nothing on screen.
        if (request.isRequestSuccess()) {
            // A deleted audio pauses playback, clears the saved list, sets audioList to null,
            // notifies other pages and shows a dialog whose OK closes this page.
            if (request.getPodCastCommentBean().isAudioDeleted()) {
                NoticeController.getInstance().pauseTrack();
                playManager.clearAudioList();
                audioList = null;
                LiveBus.getInstance().post("pod_cast_del_notice", Boolean.valueOf(true));
                DialogHelper.showMessageWithCallback(context, StringUtils2.getString(R.string.podcast_tip_longer_available), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        PodCastPlayerDetailsActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
            // getTotal() is a numeric string parsed to seed commentTotal.
            commentTotal = Integer.parseInt(request.getPodCastCommentBean().getTotal());
            setCommentCount(commentTotal);
            final List<PodCastCommentBean> comments = request.getPodCastCommentBean().getRecords();
            // Append results finish the load-more spinner and add rows; a non-empty first page
            // shows the list; an empty one shows the placeholder instead.
            if (request.isAppend()) {
                refreshLayout.finishLoadMore();
                commentAdapter.appendComments(comments);
            } else if (comments != null && comments.size() != 0) {
                ll_no_content.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                commentAdapter.setData(this, comments);
            } else {
                ll_no_content.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            // Paging stays on only while the server reports more data.
            refreshLayout.setEnableLoadMore(request.isHasMoreData());
        }
    }

    private void onCommentPosted(PodCastCommentBean comment) {
        // Resets attachment, text and reply target, shows the list even if it was empty, adds the
        // comment and bumps the count.
        hideGifImage();
        post_comment_input.setText("");
        replyComment = null;
        ll_no_content.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        commentAdapter.addComment(comment);
        commentTotal += 1;
        setCommentCount(commentTotal);
        // The 200 ms delay lets the new row lay out before scrolling to the comment section's
        // bottom.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sl_content.scrollTo(0, cl_comm_root.getBottom());
            }
        }, 200);
    }

    private void onReplyPosted(PodCastCommentBean level2) {
        hideGifImage();
        // Without a reply target the list is reloaded from page one.
        if (replyComment == null) {
            viewModel.loadComments(audioId, false);
        } else {
            // Finds the parent comment by ID in the adapter's list; -1 means it is not loaded, and
            // the list reloads instead.
            final int index = viewModel.findCommentIndex(replyComment.getId(),
                    commentAdapter.getComments());
            if (index != -1) {
                final PodCastCommentBean comment = commentAdapter.getComments().get(index);
                List<PodCastCommentBean> children = comment.getChildren();
                // A parent without children gets a new list before the reply is appended at its
                // end.
                if (children == null) {
                    children = new ArrayList<>();
                    comment.setChildren(children);
                }
                children.add(level2);
                int childIndex = children.size() - 1;
                // Notifies just the new child row, then hides emoji and clears the reply target.
                commentAdapter.notifyChildInserted(index, childIndex);
                hideEmoticons();
                clearReplyTarget();
            } else {
                viewModel.loadComments(audioId, false);
            }
        }
    }

    private void onSubscribed(Boolean success) {
        // Count changes by one locally, e.g. 41 becomes 42, then the button is redrawn and other
        // pages are notified with true.
        albumInfo.setIsSubscriber(true);
        albumInfo.setAlbumSubscriberCount(++subscriberCount);
        updateSubscribeButton(albumInfo);
        LiveBus.getInstance().post("pod_cast_subscribe_notice", Boolean.valueOf(true));
    }

    private void onUnsubscribed(Boolean success) {
        albumInfo.setIsSubscriber(false);
        albumInfo.setAlbumSubscriberCount(--subscriberCount);
        updateSubscribeButton(albumInfo);
        LiveBus.getInstance().post("pod_cast_subscribe_notice", Boolean.valueOf(false));
    }

    private void onFavoriteChanged(Boolean favorite) {
        // Toast, icon and record follow the returned state; the LiveBus notice posts true in both
        // cases.
        ToastUtil.showCustomToastText(StringUtils2.getString(favorite ? R.string.post_tip_favorited : R.string.post_tip_canceled));
        setWishIcon(favorite ? 1 : 0);
        audioList.get(currentIndex).setIsFavorites(favorite);
        LiveBus.getInstance().post("pod_cast_favorite_notice", Boolean.valueOf(true));
    }

    private void onLikeChanged(Boolean like) {
        // Keeps the record in sync so switching back to this item shows the same icon.
        setLikeIcon(like ? 1 : 0);
        audioList.get(currentIndex).setIsLike(like);
    }

    private void focusCommentAt(View v) {
        // Waits 200 ms, opens the keyboard, then after another 200 ms scrolls the posted view
        // above the input.
        post_comment_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideEmoticons();
                EmoticonsKeyboardUtils.openSoftKeyboard(post_comment_input);
                commentInputView.postDelayed(() -> adjustForStatusBar(v), 200);
            }

            private void adjustForStatusBar(View v) {
                adjustViewForStatusBar(v);
            }
        }, 200);
    }

    private void onCommentEvent(String[] args) {
        // args[3] holds the action, args[2] the comment text and args[0] the ID looked up in the
        // adapter.
        if ("edits".equals(args[3])) {//编辑
            // Edit puts the text back into the input and restores any image or GIF attachment from
            // the found comment.
            post_comment_input.setText(args[2]);
            final PodCastCommentBean found = viewModel.findComment(args[0],
                    commentAdapter.getComments());
            if (found != null) {
                EmoticonImageBean emoticonBean = found.getContentInfo();
                if (emoticonBean != null && StringUtils2.isNotEmpty(emoticonBean.getUrl())) {
                    showGifImage(emoticonBean.getUrl(), emoticonBean.getWidth(), emoticonBean.getHeight(), emoticonBean.getType(), emoticonBean.getFileType());
                }
            }
            // Arms edit mode so the next send calls updateComment with these args.
            editingComment = true;
            editArgs = args;
        } else if ("delete".equals(args[3])) {//删除
            confirmDeleteComment(args);
        } else if ("hide".equals(args[3])) {//屏蔽
            viewModel.shieldComment(args);
        }
    }

    private void onCommentEditData(PodCastEditCommentLiveData editLiveData) {
        //编辑
        commentAdapter.updateComment(editLiveData);
        // Clears edit mode, text, hint and attachment after the adapter row is updated.
        post_comment_input.setText("");
        post_comment_input.setHint(StringUtils2.getString(R.string.watct_hint_comment));
        editingComment = false;
        hideGifImage();
    }

    private void removeComment(String commentId) {
        // Removes the row and lowers the counter by one.
        commentAdapter.removeComment(commentId);
        commentTotal -= 1;
        setCommentCount(commentTotal);
    }

    private void hideComment(String commentId) {
        // Hiding a comment is treated like deletion on this page: row removed, count lowered.
        commentAdapter.removeComment(commentId);
        commentTotal -= 1;
        setCommentCount(commentTotal);
    }

    private void setCommentSwitch(QueryCommentSwitchBean queryCommentSwitchBean) {
        // The input bar is hidden when the server switch disallows comments.
        commentInputView.setVisibility(queryCommentSwitchBean.isIsComment() ? View.VISIBLE : View.GONE);
    }

    private void onLabelsLoaded(List<String> labels) {
        // An empty or null label list hides the shared suggestion view.
        if (labels != null && labels.size() > 0) {
            showLabels(labels);
        } else {
            hideLabelList();
        }
    }

    private void onAtListLoaded(RemindListLiveData listLiveData) {
        // A failed @-user search hides the list.
        if (listLiveData.isRequestSuccess()) {
            showAtData(listLiveData);
        } else {
            hideAtList();
        }
    }

    private void shareAudioLink(String link) {
        // Type 0 opens the chooser with request code 5, which onActivityResult records as a share.
        shareAudioIntent(link, 0);
    }

    private void shareAudioText(String text) {
        // Type 1 uses request code 4, which onActivityResult does not act on.
        shareAudioIntent(text, 1);
    }


    private void onPlayerStateChanged(Integer event) {
        switch (event) {
            // Event 1 reloads the album's play list if an album ID is known and leaves downloaded
            // mode.
            case 1:
                if (StringUtils2.isNotEmpty(albumId)) {
                    loadPlayList();
                }
                playManager.setDownloaded(false);
                break;
            // Event 2 shows the play icon and disables seeking.
            case 2:
                iv_play_start.setImageResource(R.drawable.podcast_icon_play_start);
                seek_bar_progress.setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void setCommentCount(int commentTotal) {
        // Shows the count as plain digits.
        tv_comment.setText(String.valueOf(commentTotal));
    }

    @SuppressLint("SetTextI18n")
    private void updateSubscribeButton(@NonNull AlbumDetailsInfoBean infoBean) {
        // The owner's own album hides the more button and makes the subscribe button invisible,
        // which keeps its layout space.
        if (StringUtils2.isNotEmpty(infoBean.getFendanoUserId()) && TextUtils.equals(infoBean.getFendanoUserId(), UserCookies.getUserInfo().getUserId())) {
            findViewById(R.id.titleRightTv).setVisibility(View.GONE);
            tv_follow.setVisibility(View.INVISIBLE);
        } else {
            Drawable draSubCheck = getResources().getDrawable(R.drawable.icon_sub_check);
            Drawable draSubAdd = getResources().getDrawable(R.drawable.icon_sub_add);
            draSubCheck.setBounds(0, 0, draSubCheck.getMinimumWidth(), draSubCheck.getMinimumHeight());
            draSubAdd.setBounds(0, 0, draSubAdd.getMinimumWidth(), draSubAdd.getMinimumHeight());
            // The background, leading icon and label follow isIsSubscriber; the count is separated
            // by an ideographic space (U+3000).
            tv_follow.setBackgroundResource(infoBean.isIsSubscriber() ? R.drawable.podcast_no_sub_selector : R.drawable.podcast_sub_selector);
            tv_follow.setCompoundDrawables(!infoBean.isIsSubscriber() ? draSubAdd : draSubCheck, null, null, null);
            tv_follow.setText(StringUtils2.getString(infoBean.isIsSubscriber() ? R.string.podcast_txt_subscribed : R.string.podcast_txt_subscribe));
            tv_album_subscribers.setText(StringUtils2.getString(R.string.post_txt_subscribers) + "\u3000" + infoBean.getAlbumSubscriberCount());
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadAlbumInfo(@NonNull AlbumDetailsInfoBean info) {
        // The blurred cover becomes the page background once Glide delivers it.
        ImageUtils.loadBlurred(this, info.getAlbumCoverUrl(), new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                cl_root.setBackground(resource);
            }
        });
        ImageUtils.loadImageWithDefault(iv_user_head, info.getHeadUrl());
        // Corners of 10 dp are converted to pixels for each corner of the cover.
        int x = hubert.guide.util.ScreenUtils.dp2px(context, 10);
        ImageUtils.loadImageRounded(iv_cover, info.getAlbumCoverUrl(), x, x, x, x);
        titleNameTv.setText(info.getAuthor());
        // Seeds the local subscriber counter used by onSubscribed and onUnsubscribed.
        subscriberCount = info.getAlbumSubscriberCount();
        tv_album_name.setText(info.getAlbumName());
        // audioList may still be null here; the same call runs again in showAudioInfo once the
        // list exists.
        viewModel.applyAlbumInfo(audioList, info);
    }

    private void playAudioAt(List<RecordsBean> audioList, int index) {
        showAudioInfo(index);
        // Feeds the stored seconds as a percentage of the record's duration, e.g. 45 of 180 gives
        // 25.
        onPlayProgress(durationToPercent(audioList.get(index).getPlayProgress()),
                audioList.get(index).getPlayProgress(), getCurrentDuration());
    }

    /**
     * 初始化消息分发处理
     *
     * @return
     */
    private Handler getHandler() {
        // Created lazily under a class-level lock; later calls return the same handler.
        synchronized (PodCastPlayerDetailsActivity.class) {
            if (handler == null)
                return createHandler();
            else
                return handler;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 searches followed users from the first page with the typed key;
                // message 1 searches keywords.
                if (msg.what == 0) {
                    viewModel.searchFollowing(false, (String) msg.obj);
                } else if (msg.what == 1) {
                    viewModel.searchKeywords((String) msg.obj);
                }
            }
        };
        return handler;
    }

    private void sendDelayedMessage(String key, int what) {
        Handler mHandler = getHandler();
        // Pending searches of both kinds are dropped, so only the last key typed within one second
        // is searched.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
        }
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = key;
        // The one-second delay is the debounce; e.g. typing "ab" then "abc" quickly searches only
        // "abc".
        mHandler.sendMessageDelayed(msg, 1000);
    }

    private void registerAudioReceiver() {
        // Returns when already registered, so repeated initView calls from onNewIntent keep one
        // receiver.
        if (audioReceiver != null) {
            return;
        }
        audioReceiver = new AudioStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for the playback service's audio update action.
        intentFilter.addAction("com.belvelio.fendano.podcast.home.play.UPAUDIOMESBOX_ACTION");
        registerReceiver(audioReceiver, intentFilter);
    }

    private void unregisterAudioReceiver() {
        // Clears the field so registerAudioReceiver can register again.
        unregisterReceiver(audioReceiver);
        audioReceiver = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard popup is dismissed and released with the activity.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        menuDialog = null;
        // Removes the shared player view so its next page can adopt it without a parent conflict.
        if (ll_player_root != null) {
            ll_player_root.removeAllViews();
        }
        // Stops receiving playback broadcasts and releases the service binding.
        unregisterAudioReceiver();
        unbindPlayService();
    }

    @Override
    public void finish() {
        super.finish();
        // Slides down, reversing the animation used by start().
        overridePendingTransition(R.anim.activity_bottom_no, R.anim.activity_bottom_out_down);
    }

    private void setPlayingState(boolean isPlaying) {
        // True shows the play button and hides the progress spinner; false does the opposite.
        pgb_play_start.setVisibility(isPlaying ? View.INVISIBLE : View.VISIBLE);
        iv_play_start.setVisibility(isPlaying ? View.VISIBLE : View.INVISIBLE);
    }

    private void showSpinWinDialog() {
        // Picks the spin-and-win layout, or the watch-and-win layout when
        // AppConfig.enableBackgroundSync is on, and stores it in the static
        // BottomDialogBuilder.dialog that the dismiss methods close.
        if (spinWinResult.isSpinAndWin()) {
            BottomDialogBuilder.dialog = createDialog(R.layout.dialog_spin_and_win);
        } else if (spinWinResult.isWatchAndWin() && AppConfig.enableBackgroundSync) {
            BottomDialogBuilder.dialog = createDialog(R.layout.dialog_watch_and_win);
        }

        // The lottery and cancel buttons both close the dialog after their actions.
        BottomDialogBuilder.dialog.findViewById(R.id.tv_lottery)
                .setOnClickListener(this::onSpinWinClick);

        BottomDialogBuilder.dialog.findViewById(R.id.tv_cancel)
                .setOnClickListener(this::onSpinWinCancel);
    }

    private void onSpinWinClick(View v) {
        // Spin-and-win opens the web page; watch-and-win claims the reward directly.
        if (spinWinResult.isSpinAndWin()) {
            openSpinWinPage(v);
        } else if (spinWinResult.isWatchAndWin()) {
            claimLottery();
        }
        dismissWinDialog();
    }

    private void onSpinWinCancel(View v) {
        dismissWinDialog();
    }

    private Dialog createDialog(int layoutId) {
        // Full-screen, centred dialog that is shown as it is built.
        return new BottomDialogBuilder(context)
                .setGravity(Gravity.CENTER)
                .setLayoutRes(layoutId)
                .setWidth(LinearLayout.LayoutParams.MATCH_PARENT)
                .setHeight(LinearLayout.LayoutParams.MATCH_PARENT)
                .showDialog();
    }

    private void claimLottery() {
        // The claim result comes back through the reward observers registered in observeViewModel.
        viewModel.claimReward(spinWinResult.getActivityId());
    }

    private void dismissWinDialog() {
        // Closes whichever dialog was last stored in BottomDialogBuilder.dialog.
        BottomDialogBuilder.dialog.dismiss();
    }

    public void onSpinWinReady(boolean shouldSeek, int seekToSeconds) {
        // only spin-and-win, or watch-and-win when enabled, have a dialog to show
        if (!spinWinResult.isSpinAndWin() && !(spinWinResult.isWatchAndWin() && AppConfig.enableBackgroundSync)) {
            return;
        }
        // Once armed, onPlayProgress shows the dialog when playback reaches seekToSeconds.
        setShouldSeek(shouldSeek);
        setSeekStartTime(seekToSeconds);
    }

    private void openSpinWinPage(View v) {
        // The web page gets the audio ID, type 1 and user token cookies, and the player pauses
        // while it is open.
        ShareParamsBean generalField = new ShareParamsBean();
        generalField.setAudioId(audioId);
        generalField.setType(1);
        InnerWebViewActivity.launch(context, WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.common_ctrl_spin_and_win))
                .setSupportUidAndRSATokenCookie(true)
                .setGeneralField(generalField)
                .setLoadUrl(spinWinResult.getUrl()));
        gsyPlayer.onVideoPause();
    }

    private void onSpinWinResult(@Nullable SpinWinResultEntity result) {
        // Only results with a positive view time and a URL arm the dialog; others leave earlier
        // state as it was.
        if (result != null && result.getViewTimeSecond() > 0 && StringUtils2.isNotEmpty(result.getUrl())) {
            spinWinResult = result;
            onSpinWinReady(true, result.getViewTimeSecond());
        }
    }

    private void handleWatchWinResponse(BaseResp resp) {
        // Null responses are ignored; success shows the prize, code 504 offers wallet activation,
        // and any other code shows the server message.
        if (resp == null) {
            return;
        }
        if (resp.isOk()) {
            onWatchWinResult(resp.getData(WatchWinResponse.class));
        } else if (resp.getCode() == 504) {
            showWalletDialog(R.string.chat_txt_activate_fendano_wallet,
                    R.string.chat_txt_gift_hints_tip,
                    R.string.chat_txt_gift_hints_continue,
                    R.string.cancel);
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    private void handleBaseResponse(BaseResp resp) {
        // Code 200 shows the prize, 504 offers wallet activation, 10003 asks to share the returned
        // invite content, and other codes show the message.
        switch (resp.getCode()) {
            case 200:
                onWatchWinResult(resp.getData(WatchWinResponse.class));
                break;
            case 504:
                showWalletDialog(R.string.chat_txt_activate_fendano_wallet,
                        R.string.chat_txt_gift_hints_tip,
                        R.string.chat_txt_gift_hints_continue,
                        R.string.cancel);
                break;
            case 10003:
                DialogHelper.showDialog(this,
                        0,
                        StringUtils2.getString(R.string.dialog_txt_title_invite_friends),
                        resp.getMsg(),
                        StringUtils2.getString(R.string.common_ctrl_share),
                        StringUtils2.getString(R.string.common_ctrl_cancel),
                        new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                // The share text comes from the response data parsed again when OK
                                // is tapped.
                                ShareUtil.shareText(context, "", resp.getData(WatchWinResponse.class).getShareContent());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            default:
                ToastUtil.showCustomToastText(resp.getMsg());
                break;
        }
    }

    private void onWatchWinResult(WatchWinResponse data) {
        // A win opens the prize dialog; otherwise prizeName is shown as a toast.
        if (data != null) {
            if (data.isWin()) {
                showWinningDialog(data.getPrizeName());
            } else {
                ToastUtil.showCustomToastText(data.getPrizeName());
            }
        }
    }

    private void showWinningDialog(String prizeName) {
        // Replaces the static dialog with the winning layout showing the prize name.
        BottomDialogBuilder.dialog = createDialog(R.layout.dialog_watch_and_win_winning);
        TextView tvPrize = (TextView) BottomDialogBuilder.dialog.findViewById(R.id.tv_prizeName);
        tvPrize.setText(prizeName);
        BottomDialogBuilder.dialog.findViewById(R.id.tv_lottery)
                .setOnClickListener(PodCastPlayerDetailsActivity::onWinningDismiss);
    }

    /**
     * Static because it only touches the static dialog field.
     */
    private static void onWinningDismiss(View v) {
        BottomDialogBuilder.dialog.dismiss();
    }

    private void showWalletDialog(int title, int hint, int ok, int cancel) {
        // OK routes to the main wallet page; Cancel does nothing.
        DialogHelper.showDialog(this,
                0,
                StringUtils2.getString(title),
                StringUtils2.getString(hint),
                StringUtils2.getString(ok),
                StringUtils2.getString(cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        RouteNavigator.toMainWallet();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public void shareAudioIntent(String content, int type) {
        // Builds a plain-text send intent; only types 0 and 1 open the chooser, with request codes
        // 5 and 4.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        if (type == 0) {
            startActivityForResult(Intent.createChooser(intent, ""), 5);
        } else if (type == 1) {
            startActivityForResult(Intent.createChooser(intent, ""), 4);
        }
    }

    private void confirmDeleteComment(String[] commentId) {
        // The full action array is passed on to deleteComment after confirmation; the removal
        // arrives through getDeletedCommentId into removeComment.
        DialogHelper.showDialog(context,
                0,
                StringUtils2.getString(R.string.post_txt_notice),
                StringUtils2.getString(R.string.podcast_txt_delete_audio_tip),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        //删除评论
                        viewModel.deleteComment(commentId);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }
}

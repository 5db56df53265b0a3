package com.belvelio.sasa.post.business.post;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cjt2325.cameralibrary.ShootVideoActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.HtmlParseBean;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.UrlIconResp;
import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingPrivacyBean;
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean;
import com.belvelio.sasa.common.bean.post.PostShareAudioBean;
import com.belvelio.sasa.common.bean.post.PostShareImageBean;
import com.belvelio.sasa.common.bean.post.PostShareTextBean;
import com.belvelio.sasa.common.bean.post.PostShareVideoBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.db.dao.PostMomentDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.LinkPreviewLoader;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.live.views.LiveConfig;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostAtListAdapter;
import com.belvelio.sasa.post.adapter.PostLabelListAdapter;
import com.belvelio.sasa.post.adapter.PostPicMgrAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.ForwardViewBean;
import com.belvelio.sasa.post.business.bean.LabelBean;
import com.belvelio.sasa.post.business.bean.LabelListLiveData;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.post.business.bean.TagUserBean;
import com.belvelio.sasa.post.business.camera.PostShootVideoActivity;
import com.belvelio.sasa.post.business.camera.VideoShootLauncher;
import com.belvelio.sasa.post.business.photoeditor.EditImageActivity;
import com.belvelio.sasa.post.business.select.SelectFeelingListActivity;
import com.belvelio.sasa.post.business.select.SelectFollowListActivity;
import com.belvelio.sasa.post.business.setting.PrivacyActivity;
import com.belvelio.sasa.post.business.setting.ViewableActivity;
import com.belvelio.sasa.post.business.view.PostForwardView;
import com.belvelio.sasa.post.business.view.PostLocationMapView;
import com.belvelio.sasa.post.business.view.PostUrlLinkViewV2;
import com.belvelio.sasa.post.business.view.PrivacyItemView;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.post.business.view.audio.AudioRecordView;
import com.belvelio.sasa.post.business.view.textview.PostEditTextAtLabel;
import com.belvelio.sasa.post.service.PostMomentScheduler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.video.activity.VideoTrimActivity;
import com.qiniu.video.b.VideoAlbum;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sun.mappal.models.HybridLocation;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * 描述： 基础的发布动态页面
 */

public class PostMomentActivity extends BasePostActivity<PostMomentViewModel> {

    /**
     * Files attached to the post. For pictures this is the same list object picAdapter holds after
     * handleSelectedMedia; for video, audio or location it holds a single entry. saveOrSubmit
     * stores it as JSON in the bean, and hasUnsavedContent counts it.
     */
    private List<FileInfoBean>  fileInfoList;
    /**
     * Link or location descriptors sent as the bean's article info. applyUrlLink appends to it,
     * applyLocationLink replaces it with one entry, and clearMedia empties it.
     */
    private List<PostArticleInfoBean> articleInfoList;
    /**
     * Replaced as a whole by a friend-selection result, a restored draft or an edited post.
     * buildMoment turns each entry into a PostTagUserBean.
     */
    private ArrayList<FollowListBean> followList;    //标记的好友列表
    /**
     * Mention spans known to this screen. A picked mention is added here, the editor's removal
     * callback deletes it, and a restored draft or edited post replaces the list; setPartLists
     * hands the list back to the editor. buildMoment reads the editor's own updated list rather
     * than this field.
     */
    private List<PostMomentBean.AtPart> atParts = new ArrayList<>();
    /**
     * Label (#) spans, kept in step with the editor the same way as atParts: added on pick,
     * removed by the editor callback, replaced on restore and pushed back through setPartLists.
     */
    private List<PostMomentBean.LabelPart> labelParts = new ArrayList<>();
    //延时解析输入内容中的链接
    private Handler messageHandler = new Handler() {
        // what 1 carries a URL found by extractUrl(text, false), and what 2 one found by
        // extractUrl(text, true); see updateSendEnabled. Both go to loadUrlPreview, and only what
        // 2 sets isTag, which later reaches setSelectionByUrlIndex. Messages arrive 2000 ms after
        // the last text change, because each change removes the pending ones first.
        @Override
        public void handleMessage(Message message) {
            LogUtils.logWithTag("PostMomentActivity", "handleMessage " + message.what);
            switch (message.what) {
                case 1: {
                    String url = (String) message.obj;
                    PostMomentActivity.this.loadUrlPreview(url, false);
                    break;
                }
                case 2: {
                    String url = (String) message.obj;
                    PostMomentActivity.this.loadUrlPreview(url, true);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * atListRecycler shows either this adapter or labelListAdapter; bindAtList, bindLabelList,
     * clearAtSearch and clearLabelSearch swap the recycler to whichever list is being searched.
     */
    private PostAtListAdapter atListAdapter;
    private PostLabelListAdapter labelListAdapter;

    /**
     * Position of the picture sent to the image editor with request code 60. onActivityResult
     * writes the edited path back into the adapter's file at this index.
     */
    private int picIndex;
    /**
     * Time of the last accepted publish tap; onClick ignores a second tap within 1000 ms of it. It
     * is only updated after the empty-text check passes.
     */
    private long lastClickTime;
    /**
     * URL whose preview last loaded. loadUrlPreview returns at once for the same URL, so retyping
     * text around an unchanged link does not fetch it again.
     */
    private String lastUrl;

    /*UI 控件*/
    //设置
    private PrivacyItemView purviewItem;
    private PrivacyItemView tagUsersItem;
    private PrivacyItemView viewableItem;
    private PrivacyItemView locationItem;
    private PrivacyItemView feelingItem;
    private RelativeLayout attachLayout;

    //编辑区
    private PostEditTextAtLabel contentEditText;
    private LinearLayout atFriendsLayout;
    private RecyclerView atListRecycler;

    //操作区按钮
    private RecyclerView picRecyclerView;
    private NormalGSYVideoPlayer videoPlayer;
    private AudioRecordView audioRecordView;
    private Dialog dialog;
    private AudioPlayView audioPlayView;
    private PostUrlLinkViewV2 urlLinkView;
    private PostForwardView forwardView;
    private CardView videoCardView;

    /**
     * Current content type: 0 text, 1 pictures, 2 video, 3 audio, 4 link, 6 location. It picks the
     * visible attachment area (switchContentType), what makes the post publishable
     * (updateSendEnabled), which media buttons are refused (checkActionAllowed), and whether the
     * video player follows the lifecycle.
     */
    private int articleType;
    /**
     * Launch action from the POST_MOMENT_ACTION extra, 0 when absent. onCreate acts on 1, 2, 11
     * and 12 at once; handleShareType handles 0 and 3 to 10 once no draft has been restored.
     */
    private int actionType;
    /**
     * Both colours are resolved lazily in updateSendEnabled; the value 0 means not resolved yet.
     */
    private int notEnabledColor;
    private int mainColor;
    /**
     * Preview data of the post being forwarded. It is shown in forwardView and stored as JSON in
     * the bean by buildMoment.
     */
    private ForwardViewBean forwardBean;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private AlbumActionReceiver albumReceiver;
    /**
     * Business-user flag. resetPrivacy hides the privacy setting for it, and it is passed to the
     * view model when a draft is loaded or deleted.
     */
    private boolean isPublicAccount;
    /**
     * Draft loaded by the view model, or the bean built by buildMoment. buildMoment reuses this
     * object, so a restored draft is updated in place rather than replaced.
     */
    private PostMomentBean momentBean;

    /**
     * Picture grid adapter; its file list is the picture order that is published, after submitPost
     * renumbers it.
     */
    private PostPicMgrAdapter picAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Lets itemTouchHelper drag pictures in picAdapter to reorder them; submitPost later renumbers
     * the files in the new order.
     */
    private PostPicDragHelperCallback dragCallback;
    //拓展链接
    private PostArticleInfoBean articleInfo;
    //动态转发需要转发的主体ID
    private String toArticleId;
    //同城热拍 相关操作
    private PostLocationMapView locationMapView;
    /**
     * Location text and coordinates are stored as strings; setLocation fills them from a
     * HybridLocation, restoreDraft and loadEditMoment from saved data. buildMoment writes all
     * three into the bean even when they are null.
     */
    private String locationName;
    /**
     * Image path from the location result; applyLocationLink uploads it as the single file of a
     * location post.
     */
    private String locationImgUrl;
    private String longitude;
    private String latitude;
    //编辑模式
    private boolean isEditMode;
    /**
     * Id of the post being edited, set in loadEditMoment. It becomes the bean's article id and is
     * passed to the image editor.
     */
    private String editArticleId;
    //其他设置界面
    private PostSettingViewableBean viewableSetting;
    /**
     * Both settings beans get defaults in resetPrivacy and resetViewable and are replaced by
     * LiveBus results from the setting screens. buildMoment stores them as JSON and derives the
     * bean's viewable, expire and other-user fields from them.
     */
    private PostSettingPrivacyBean privacySetting;
    //感情
    private FeelingListBean feelingBean;
    //set while a draft that failed to restore is being deleted
    private boolean deletingBrokenDraft;

    /**
     * The action code is read back in onCreate and handleShareType; for example, 1 opens the photo
     * picker as the screen starts.
     */
    public static void launch(Context context, int action) {
        Intent intent = new Intent(context, PostMomentActivity.class);
        intent.putExtra("POST_MOMENT_ACTION", action);
        context.startActivity(intent);

    }

    /**
     * Action 5 makes handleShareType build the forward preview from this bean in
     * applyForwardMoment.
     */
    public static void launchForward(Context context, MomentBean momentBean) {
        Intent intent = new Intent(context, PostMomentActivity.class);
        intent.putExtra("POST_MOMENT_ACTION", 5);
        intent.putExtra("POST_MOMENT_FORWARD_BEAN", momentBean);
        context.startActivity(intent);

    }

    /**
     * Action 6 makes handleShareType fill the screen from this bean in loadEditMoment and turn on
     * edit mode.
     */
    public static void launchForEdit(Context context, MomentBean momentBean) {
        Intent intent = new Intent(context, PostMomentActivity.class);
        intent.putExtra("POST_MOMENT_ACTION", 6);
        intent.putExtra("POST_MOMENT_EDIT_BEAN", momentBean);
        context.startActivity(intent);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_postmoment;
    }

    /**
     * Only stores the code. Views and the publish button are left as they are, so callers pair it
     * with switchContentType and updateSendEnabled.
     */
    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action is read before super.onCreate, so that actions 1, 2, 11 and 12 start their
        // picker, shooter or location screen right away; their results come back later through
        // onActivityResult or the LiveBus observers.
        actionType = getIntent().getIntExtra("POST_MOMENT_ACTION", 0);
        // The flag is a static field on LiveConfig, so the value set here remains after this
        // screen closes.
        LiveConfig.isPlatformPush = getIntent().getBooleanExtra("isPlatformPush",false);   //获取本地  平台流的状态
        Log.i("PostMomentActivity", "onCreate: 本地平台推流状态 Constants.isPlatformPush---->"+LiveConfig.isPlatformPush);
        if (actionType == 1) {
            openPhotoPicker();
        } else if (actionType == 2) {
            openShootVideo();
        } else if (actionType == 11) {
            openLiveShoot();
        } else if (actionType == 12) {
            LocationActivity.launch(this);
        }
        super.onCreate(savedInstanceState);
        //注册 video 选择的 相册 的广播
        registerAlbumReceiver();
    }

    @Override
    public void setupViews() {
        // Read before any reset, because resetPrivacy and viewModel.loadMoment both depend on it.
        isPublicAccount = PostPrefs.getInstance().isBusinessUser();

        //编辑区控件
        audioPlayView = findViewById(R.id.ll_record_play);
        atFriendsLayout = findViewById(R.id.ll_at_friends);
        attachLayout = findViewById(R.id.rl_add_attach);
        picRecyclerView = findViewById(R.id.rv_post_pic);
        videoPlayer = findViewById(R.id.gsy_video_player);
        videoCardView = findViewById(R.id.card_view_video);
        urlLinkView = findViewById(R.id.url_link_view);
        forwardView = findViewById(R.id.post_forward_view);
        locationMapView = findViewById(R.id.post_location_map_view);
        contentEditText = findViewById(R.id.et_post);
        locationItem = findViewById(R.id.rl_post_setting_location);
        purviewItem = findViewById(R.id.rl_post_setting_purview);
        viewableItem = findViewById(R.id.rl_post_setting_viewable);
        feelingItem = findViewById(R.id.rl_post_setting_feeling);
        tagUsersItem = findViewById(R.id.rl_post_setting_tag_users);
        // Pauses the editor's watcher so that filling in a draft or shared content does not start
        // searches or link previews. onMomentLoaded and initDefaults turn it back on after the
        // content is set.
        contentEditText.setPauseTextWatcher(true);
        setupVideoPlayer();
        // onEditTouch always returns false, so the editor still handles every touch itself.
        contentEditText.setOnTouchListener((v, event) -> onEditTouch(v, event));
        contentEditText.setOnKeyListener((v, keyCode, event) -> onEditKey(v, keyCode, event));

        // The editor reports @ and # typing here. Searches go through scheduleSearch with what 0
        // for mentions and 1 for labels. Removal callbacks keep atParts and labelParts matching
        // the spans left in the text.
        contentEditText.setOnAtChangeListener(new PostEditTextAtLabel.OnAtChangeListener() {
            @Override
            public void onAtPartRemoved(PostMomentBean.AtPart atPart) {
                atParts.remove(atPart);
            }

            @Override
            public void onAtSearch(String key) {
                // Swaps in the mention adapter and shows an empty popup at once, while the
                // debounced search is still pending.
                clearAtSearch();
                PostMomentActivity.this.scheduleSearch(key,0);
            }

            @Override
            public void onAtDismissed() {
                clearAtList();
            }

            @Override
            public void onLabelDismissed() {
                //#关闭搜索界面
                clearLabelList();
            }

            @Override
            public void onLabelPartRemoved(PostMomentBean.LabelPart labelPart) {
                labelParts.remove(labelPart);
            }

            @Override
            public void onLabelSearch(String key) {
                clearLabelSearch();
                PostMomentActivity.this.scheduleSearch(key,1);
            }

            @Override
            public void onEditorTextChanged() {
                // Every text change re-checks the publish button and, for text posts, restarts the
                // link-preview delay.
                updateSendEnabled();
            }
        });
        // One vertical list serves both mention and label suggestions; initAdapters relies on it
        // being set before it runs.
        atListRecycler = findViewById(R.id.rv_at_list);
        LinearLayoutManager atRvManager = new LinearLayoutManager(context);
        atRvManager.setOrientation(RecyclerView.VERTICAL);
        atListRecycler.setLayoutManager(atRvManager);
        //操作区按钮
        findViewById(R.id.btn_live).setOnClickListener(this);
        findViewById(R.id.btn_pic).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_recording).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);

        findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);

        //标题栏初始化
        setTitleText(StringUtils2.getString(R.string.post_txt_post_title));
        titleBar.setLeftImage(R.drawable.post_close_black);
        titleBar.setRightText(StringUtils2.getString(R.string.post_ctrl_post_publish));
        // The left title view is hidden, so leaving the screen goes through onBackPressed from the
        // system back key.
        titleBar.leftView.setVisibility(View.GONE);

        //设置项
        findViewById(R.id.rl_post_setting_viewable).setOnClickListener(this);
        findViewById(R.id.rl_post_setting_purview).setOnClickListener(this);
        findViewById(R.id.rl_post_setting_purview).setOnClickListener(this);
        feelingItem.setOnClickListener(this);
        tagUsersItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);


        // Cell size for the three-column picture grid. Example: a 1080 px wide screen at density 3
        // gives 1080 - 132 = 948, so each cell is 316 px.
        int screenWidth = hubert.guide.util.ScreenUtils.getScreenWidth(this) - hubert.guide.util.ScreenUtils.dp2px(this, 44);
        //adapter
        int picSize = screenWidth / 3;
        picAdapter = new PostPicMgrAdapter(this, picSize);
        picAdapter.setScale(1.0f);

        // Vertical scrolling is turned off so the grid does not scroll on its own inside the page.
        picRecyclerView.setLayoutManager(new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setItemListener(new PostPicMgrAdapter.ItemClickListener() {
            @Override
            public void onAddClick(View view) {
            }

            @Override
            public void onItemClick(View view, int position) {
            }

            // Remembers the position for the request 60 result. When editing an existing post, the
            // editor is also given that post's id.
            @Override
            public void onEditClick(View view, int position) {
                String fileName = picAdapter.getFiles().get(position).getPath();
                picIndex = position;
                if (StringUtils2.isNotEmpty(editArticleId)) {
                    EditImageActivity.startEditorWithArticle(hostActivity, fileName, editArticleId, 60);
                } else {
                    EditImageActivity.startEditor(hostActivity, fileName, 60);
                }
            }
        });

        // Removing the last picture calls clearMedia, which returns the post to text type and
        // re-checks the publish button.
        picAdapter.setEmptyListener(() -> clearMedia());

        dragCallback = new PostPicDragHelperCallback(picAdapter);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(picRecyclerView);
        // Each animation frame turns the add cell's white background more or less opaque; see
        // applyAnimFrame.
        picAdapter.setChangeListener((animator, holder) -> applyAnimFrame(animator, holder));

        //设置表情输入的最大输入范围
        ScreenUtil.setMaxLength(contentEditText, getResources().getInteger(R.integer.input_max_post_moment_txt));
        // Starts as text, so a missing or failed draft leaves a text post unless handleShareType
        // picks another type.
        articleType = 0;
        // Must run after atListRecycler is found, because both adapters attach their load-more
        // listener to it.
        initAdapters();
        // the last draft of this mode, if any, or the defaults and the action's content (onMomentLoaded)
        viewModel.loadMoment(isPublicAccount);
    }

    /**
     * Only the key-down of delete is routed to deleteSpanAtCursor, and its result decides whether
     * the key is consumed. Other keys and key-up events go to the editor.
     */
    private boolean onEditKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return PostEditTextAtLabel.deleteSpanAtCursor(contentEditText);
        }
        return false;
    }

    /**
     * The animated value is taken as a float from 0 to 1 and scaled to an alpha of 0 to 255.
     * Example: 0.5 gives (int) 127.5 = 127, a half-transparent white.
     */
    private static void applyAnimFrame(ValueAnimator animator, PostPicMgrAdapter.PicAddViewHolder holder) {
        int alpha = (int) ((float) animator.getAnimatedValue() * 255);
        int bgColor = ColorUtils.setAlphaComponent(Color.WHITE, alpha);
        holder.itemView.setBackgroundColor(bgColor);
    }

    /**
     * Removes both kinds of pending preview message. It runs on each text change, so only the last
     * edit's URL is previewed, and again in onDestroy.
     */
    private void cancelPendingMessages() {
        if (messageHandler != null) {
            if (messageHandler.hasMessages(1)) {
                messageHandler.removeMessages(1);
            }
            if (messageHandler.hasMessages(2)) {
                messageHandler.removeMessages(2);
            }
        }
    }

    /**
     * Decides whether the post can be published and colours and enables the title's publish text
     * to match. For a text post it also schedules a link preview for a URL in the text.
     */
    private void updateSendEnabled() {
        if (notEnabledColor == 0) {
            notEnabledColor = getResources().getColor(R.color.text_color_not_enabled);
        }
        if (mainColor == 0) {
            mainColor = getResources().getColor(R.color.color_main);
        }
        // Starts true, so a forward post (type 0 with toArticleId set), audio (3) and link (4)
        // match no branch below and stay publishable.
        boolean isDirty = true;
        if (articleType == 0 && !isForwardMode()) {
            Editable editable = contentEditText.getText();
            if (editable == null) {
                isDirty = false;
            } else {
                //取消发送消息
                cancelPendingMessages();
                // The text is read again below after the pending previews are removed, so the
                // newest content decides the URL.
                String allContent = editable.toString();
                isDirty = !TextUtils.isEmpty(allContent) || allContent.trim().length() > 0;
                if (isDirty) {
                    String allContentWithTag = contentEditText.getText().toString();
                    // If the plain extraction finds nothing, or the text ends with a space, the
                    // tag-aware extraction is tried and posted as what 2. Otherwise the plain URL
                    // is posted as what 1.
                    String urlLocal = this.contentEditText.extractUrl(allContentWithTag, false);
                    if (!StringUtils2.isNotEmpty(urlLocal) || allContentWithTag.endsWith(" ")) {
                      String url = this.contentEditText.extractUrl(allContentWithTag, true);
                        if (StringUtils2.isNotEmpty(url) && articleType == 0) {
                            Handler messageHandler = PostMomentActivity.this.messageHandler;
                            if (messageHandler == null) {
                                return;
                            }
                            Message message = messageHandler.obtainMessage();
                            if (message == null) {
                                return;
                            }
                            message.what = 2;
                            message.obj = url;
                            // 2000 ms delay; a later keystroke cancels this message through
                            // cancelPendingMessages before it fires.
                            messageHandler.sendMessageDelayed(message, 2000);
                        }
                    } else {
                        if (articleType == 0) {
                          Handler messageHandler2 = PostMomentActivity.this.messageHandler;
                            if (messageHandler2 == null) {
                                return;
                            }
                            Message message2 = messageHandler2.obtainMessage();
                            if (message2 == null) {
                                return;
                            }
                            message2.what = 1;
                            message2.obj = urlLocal;
                            LogUtils.logWithTag("PostMomentActivity", "handleMessage sendMessageDelayed " + message2.what);
                            //延时发送，防止大量请求
                            messageHandler2.sendMessageDelayed(message2, 2000);
                        }
                    }
                }
            }
        } else if (articleType == 1) {
            // Pictures are publishable once the adapter holds at least one file.
            isDirty = picAdapter != null && picAdapter.getFiles() != null && picAdapter.getFiles().size() > 0;
        } else if (articleType == 2) {
            // Video is publishable once fileInfoList holds its entry.
            isDirty = fileInfoList != null && fileInfoList.size() > 0;
        } else if (articleType == 6) {
            // A location post is publishable while the map card is visible.
            isDirty = this.locationMapView.getVisibility() == View.VISIBLE;
        }

        titleBar.rightTextView.setTextColor(isDirty ? mainColor : notEnabledColor);
        titleBar.rightTextView.setEnabled(isDirty);
    }

    /**
     * Fetches a preview for the URL and then looks up icons for it. The result is dropped if the
     * post has left text type meanwhile, so a preview never replaces a picture, video or other
     * attachment.
     */
    private void loadUrlPreview(final String key, final boolean isTag) {
        if (TextUtils.equals(this.lastUrl, key)) {
            return;
        }
        LinkPreviewLoader.loadPreview(key, new LinkPreviewLoader.LinkPreviewCallback() {
            @Override
            public void onResult(HtmlParseBean bean) {
                if (PostMomentActivity.this.articleType != 0) {
                    return;
                }
                if (bean != null) {
                    // Set only once a preview arrives, so a URL whose preview came back null is
                    // tried again on the next edit.
                    PostMomentActivity.this.lastUrl = key;
                    // Hands the span lists back to the editor before moving the selection, so
                    // mention and label spans stay in place.
                    PostMomentActivity.this.contentEditText.setPartLists(PostMomentActivity.this.atParts, PostMomentActivity.this.labelParts);
                    PostMomentActivity.this.contentEditText.setSelectionByUrlIndex(isTag);
                    // When the preview reports the same URL, an icon lookup runs; a different URL,
                    // such as after a redirect, shows the link with no title.
                    if (bean.getUrl().equals(key)) {
                    String url = bean.getUrl();
                    // The icon lookup goes to AppConfig.allIconsUrl as a silent request with a
                    // timeout of 5, so a failure shows no message to the user.
                    HttpRequest request = new HttpRequest(AppConfig.allIconsUrl, url).setTimeout(5).setSilent(true).setRequestType(2);
                    HttpClient.getInstance().execute(request, (BaseResp resp) -> onIconsResponse(key, bean, resp));
                    } else {
                      PostMomentActivity.this.showUrlLink(key, "");
                    }
                }
            }

            // Uses the first icon as the link image along with the preview title. With no parsed
            // response or no icons, the link is shown with the title only. With an empty first
            // icon URL, nothing is shown.
            private void onIconsResponse(String key, HtmlParseBean bean, BaseResp resp) {
                String result = resp.getRespResult();
                UrlIconResp iconResp = GsonProvider.getGson().fromJson(result, UrlIconResp.class);
                if (iconResp == null) {
                    showUrlLink(key, bean.getTitle());
                } else {
                    List<UrlIconResp.IconsBean> iconList = iconResp.getIcons();
                    if (iconList == null || iconList.size() <= 0) {
                        showUrlLink(key, bean.getTitle());
                        return;
                    }
                    String imgUrl = iconList.get(0).getUrl();
                    if (!StringUtils2.isNotEmpty(imgUrl)) {
                        return;
                    }
                    PostMomentActivity.this.articleInfo = new PostArticleInfoBean();
                    PostMomentActivity.this.articleInfo.setFileType(4);
                    PostMomentActivity.this.articleInfo.setUrl(key);
                    PostMomentActivity.this.articleInfo.setTitle(bean.getTitle());
                    PostMomentActivity.this.articleInfo.setImgUrl(imgUrl);
                    PostMomentActivity.this.articleInfo.setImgWidth(iconList.get(0).getWidth());
                    PostMomentActivity.this.articleInfo.setImgHeight(iconList.get(0).getHeight());
                    PostMomentActivity.this.applyUrlLink();
                }
            }
        });
    }


  /**
   * Builds a link attachment with an empty image and shows it through applyUrlLink.
   */
  private void showUrlLink(String key, String title) {
    this.articleInfo = new PostArticleInfoBean();
    this.articleInfo.setFileType(4);
    this.articleInfo.setUrl(key);
    this.articleInfo.setTitle(title);
    this.articleInfo.setImgUrl("");
    applyUrlLink();
  }

  /**
   * The null checks keep existing adapters and their data when called again; the empty views are
   * inflated on every call.
   */
  private void initAdapters() {
        if (atListAdapter == null) {
            atListAdapter = new PostAtListAdapter(null);
            atListAdapter.setOnLoadMoreListener(() -> loadMoreAtList(), atListRecycler);
            atListAdapter.setOnItemClickListener((adapter, view, position) -> onAtItemClick(adapter, view, position));
        }

        if (labelListAdapter == null) {
            labelListAdapter = new PostLabelListAdapter(null);
            labelListAdapter.setOnLoadMoreListener(() -> loadMoreLabelList(), atListRecycler);
            labelListAdapter.setOnItemClickListener((adapter, view, position) -> onLabelItemClick(adapter, view, position));
        }

        //空布局
        labelListAdapter.setEmptyView(LayoutInflater.from(this.context).inflate(R.layout.view_post_rv_empty, null));
        atListAdapter.setEmptyView(LayoutInflater.from(this.context).inflate(R.layout.view_post_rv_empty, null));
    }

    /**
     * Asks for the next mention page (append true); the key passed here is empty.
     */
    private void loadMoreAtList() {
        viewModel.loadRemindList(true, "");
    }

    /**
     * Pauses the watcher so the inserted mention text does not start another search, records the
     * new span and closes the popup.
     */
    private void onAtItemClick(BaseQuickAdapter adapter, View view, int position) {
        RemindBean bean = (RemindBean) adapter.getItem(position);
        if (bean == null) {
            return;
        }
        this.contentEditText.setPauseTextWatcher(true);
        PostMomentBean.AtPart atPart = this.contentEditText.insertAtPart(bean.getFollowId(), bean.getFollowName(), bean.getUserType());
        this.atParts.add(atPart);
        this.atFriendsLayout.setVisibility(View.GONE);
        this.contentEditText.setPauseTextWatcher(false);
    }

    private void loadMoreLabelList() {
        viewModel.loadLabelList(true, "");
    }

    /**
     * insertLabelPart can return null, so only a real span is recorded; the popup closes either
     * way.
     */
    private void onLabelItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        LabelBean labelBean = (LabelBean) baseQuickAdapter.getItem(i);
        if (labelBean != null) {
            PostMomentBean.LabelPart labelPart = this.contentEditText.insertLabelPart(labelBean.getLabelId(), labelBean.getLabelName());
            if (labelPart != null) {
                labelParts.add(labelPart);
            }
            this.atFriendsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from initDefaults, so only when no draft was restored. 6 edits, 5 forwards, 0 and 3
     * pick text or audio recording, 4 shows a link from intent extras, and 7 to 10 load shared
     * images, video, audio or text. 1, 2, 11 and 12 have no case here because onCreate handled
     * them.
     */
    private void handleShareType(int actionType) {
        if (actionType == 6) {
            loadEditMoment();
        } else if (actionType == 5) {
            //拼装转发的内容
            applyForwardMoment();
        } else if (actionType == 0) {
            //切换发布类型
            switchContentType(0);
        } else if (actionType == 3) {
            //切换发布类型
            switchContentType(3);
        } else if (actionType == 4) {
            //拼装链接功能
            applyUrlLink();
        } else if (actionType == 7) {
          // Each shared image URL becomes a file whose index is its position, so the order of the
          // shared list is the upload order.
          PostShareImageBean shareImageBean = (PostShareImageBean) getIntent().getSerializableExtra("postShareImageBean");
            if (shareImageBean != null) {
                fileInfoList = new ArrayList<>();
              List<String> list = shareImageBean.getUrls();
                for (int i = 0; i < list.size(); i++) {
                  fileInfoList.add(new FileInfoBean(list.get(i), i));
                }
                picAdapter.setFiles(fileInfoList);
                this.contentEditText.setText(shareImageBean.getTitle());
                switchContentType(1);
               setArticleType(1);
                updateSendEnabled();
            }
        } else if (actionType == 8) {
            PostShareVideoBean shareVideoBean = (PostShareVideoBean) getIntent().getSerializableExtra("postShareVideoBean");
            if (shareVideoBean != null) {
                if (fileInfoList == null) {
                    fileInfoList = new ArrayList<>();
                } else {
                    fileInfoList.clear();
                }
                // A shared video replaces any earlier files with one entry and shows it in the
                // player.
                fileInfoList.add(new FileInfoBean(shareVideoBean.getUrl(), 0, shareVideoBean.getDuration()));
                setupVideoUrl(shareVideoBean.getUrl());
                this.contentEditText.setText(shareVideoBean.getTitle());
              switchContentType(2);
                setArticleType(2);
                updateSendEnabled();
            }
        } else if (actionType == 9) {
          PostShareAudioBean audioBean = (PostShareAudioBean) getIntent().getSerializableExtra("postShareAudioBean");
            if (audioBean != null) {
                if (fileInfoList == null) {
                    fileInfoList = new ArrayList<>();
                } else {
                    fileInfoList.clear();
                }
                // A shared audio file replaces any earlier files; playAudio shows it and refreshes
                // the publish button.
                fileInfoList.add(new FileInfoBean(audioBean.getUrl(), 0, audioBean.getDuration()));
                playAudio(audioBean.getUrl(), audioBean.getDuration());
                this.contentEditText.setText(audioBean.getTitle());
                setArticleType(3);
                updateSendEnabled();
            }
        } else if (actionType == 10) {
          PostShareTextBean postShareTextBean = (PostShareTextBean) getIntent().getSerializableExtra("postShareTextBean");
            if (postShareTextBean != null) {
                if (fileInfoList == null) {
                    fileInfoList = new ArrayList<>();
                } else {
                    fileInfoList.clear();
                }
              // Shared text keeps type 0, so updateSendEnabled also schedules a link preview for
              // it.
              this.contentEditText.setText(postShareTextBean.getContent());
                setArticleType(0);
                updateSendEnabled();
            }
        }

    }

    /***
     * 打开录音
     */
    private void showAudioRecord() {
        // The recorder view and its dialog are created once and reused; later calls show the same
        // dialog again.
        if (audioRecordView == null) {
            audioRecordView = new AudioRecordView(this.context);
            audioRecordView.setCallback(new AudioRecordView.RecordCallback() {
                @Override
                public void onRecordSaved(String path, long duration) {
                    LogUtils.logWithTag("PostMomentActivity", path + "-" + duration);
                    setArticleType(3);
                    if (fileInfoList == null) {
                        fileInfoList = new ArrayList<>();
                    } else {
                        fileInfoList.clear();
                    }
                    fileInfoList.add(new FileInfoBean(path, 0, (int) duration));
                    playAudio(path, duration);
                }

                @Override
                public void onCancel() {
                    dismissDialog();
                }

                @Override
                public void onRecordStopped(String msg) {
                }
            });
        }
        if (dialog == null) {
            dialog = DialogHelper.showViewDialog(hostActivity, audioRecordView);
            // Any cancel of the dialog stops recording.
            dialog.setOnCancelListener((dialog) -> onDialogDismiss(dialog));
        } else {
            dialog.show();
        }
    }

    /**
     * dismissDialog uses cancel(), so closing the dialog from code also reaches this listener and
     * cancels the recording.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        audioRecordView.cancelRecording();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /***
     * 切换发布类型，由于一些同城热拍，音频需求在这里获取数据
     */
    private void switchContentType(int type) {
        // Shows only the attachment area for the given type and closes the recorder dialog, except
        // for type 3, which opens it. In forward mode only the forward preview is shown. Type 5
        // and unknown types change nothing.
        if (!isForwardMode()) {
            if (type == 0) {
                picRecyclerView.setVisibility(View.GONE);
                videoCardView.setVisibility(View.GONE);
                urlLinkView.setVisibility(View.GONE);
                dismissDialog();
                locationMapView.setVisibility(View.GONE);
            } else if (type == 1) {
                picRecyclerView.setVisibility(View.VISIBLE);
                videoCardView.setVisibility(View.GONE);
                urlLinkView.setVisibility(View.GONE);
                dismissDialog();
                locationMapView.setVisibility(View.GONE);
            } else if (type == 2) {
                picRecyclerView.setVisibility(View.GONE);
                videoCardView.setVisibility(View.VISIBLE);
                urlLinkView.setVisibility(View.GONE);
                dismissDialog();
                locationMapView.setVisibility(View.GONE);
            } else if (type == 3) {
                picRecyclerView.setVisibility(View.GONE);
                videoCardView.setVisibility(View.GONE);
                urlLinkView.setVisibility(View.GONE);
                showAudioRecord();
                locationMapView.setVisibility(View.GONE);
            } else if (type == 4) {
                picRecyclerView.setVisibility(View.GONE);
                videoCardView.setVisibility(View.GONE);
                urlLinkView.setVisibility(View.VISIBLE);
                dismissDialog();
                locationMapView.setVisibility(View.GONE);
            } else if (type == 6) {
                picRecyclerView.setVisibility(View.GONE);
                videoCardView.setVisibility(View.GONE);
                urlLinkView.setVisibility(View.GONE);
                dismissDialog();
                locationMapView.setVisibility(View.VISIBLE);
            }
        } else {
            showForwardOnly();
        }

    }

    /**
     * A non-empty toArticleId is the one mark of forward mode; switchContentType,
     * updateSendEnabled, buildMoment and setLocation all branch on it.
     */
    private boolean isForwardMode() {
        return StringUtils2.isNotEmpty(toArticleId);
    }

    /***
     * 只显示转发模式下的
     */
    private void showForwardOnly() {
        // Also hides the add-attachment layout, so no media can be added to a forward post.
        picRecyclerView.setVisibility(View.GONE);
        videoCardView.setVisibility(View.GONE);
        dismissDialog();
        attachLayout.setVisibility(View.GONE);
        urlLinkView.setVisibility(View.GONE);
        forwardView.setVisibility(View.VISIBLE);
    }

    /***
     * 选择照片
     */
    private void onPickPic() {
        // Checks against clickedViewId, the id onClick last stored, then against the nine-picture
        // limit.
        if (!checkActionAllowed(clickedViewId)) {
            return;
        }
        //判断图片数量数据状态
        if (checkPicLimit()) {
            int count = 0;
            List<FileInfoBean> pics = picAdapter.getFiles();
            if (pics != null) {
                count = pics.size();
            }
            // The limit passed to the picker depends on the current type: 2 for pictures, 1 for
            // video, 0 otherwise. The count of pictures already added is passed along with it. The
            // result comes back with request code 20.
            int countLimit = 0;
            if (articleType == 1) {
                countLimit = 2;
            } else if (articleType == 2) {
               countLimit = 1;
            }
            ImagePickerHelper.openAlbum(PostMomentActivity.this, 20, count, countLimit);
        }
    }

    /**
     * Opens the picker with request code 40 and no conflict check or count limit. It is used when
     * the screen starts with action 1 and by the shoot-album broadcast.
     */
    private void openPhotoPicker() {
        int count = 0;
        if (picAdapter != null && picAdapter.getFiles() != null) {
            count = picAdapter.getFiles().size();
        }
        ImagePickerHelper.openAlbum(PostMomentActivity.this, 40, count, 0);
    }

    /**
     * Refused while a meeting is active. The result returns with request code 50, in mode 0 on the
     * photo tab.
     */
    private void openShootVideo() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.show(R.string.av_you_are_meeting_please_try_later);
            return;
        }
        if (!AppConfig.enableTyping) {   //默认录制视频
          ShootVideoActivity.launch(this, FileUtils2.getVideoDir().getPath(), 0, 50);
        } else {
          VideoShootLauncher.launch(this, 0, 50, PostShootVideoActivity.photoTabIndex);
        }
    }

    /**
     * Same as openShootVideo, but the tab launcher starts on the live tab.
     */
    private void openLiveShoot() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.show(R.string.av_you_are_meeting_please_try_later);
            return;
        }
        if (!AppConfig.enableTyping) {   //默认录制视频
            ShootVideoActivity.launch(this, FileUtils2.getVideoDir().getPath(), 0, 50);
        } else {
          VideoShootLauncher.launch(this, 0, 50, PostShootVideoActivity.liveTabIndex);
        }
    }

    /**
     * Camera for a text post: request code 30, mode 0, photo tab.
     */
    private void openCameraVideo() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.show(R.string.av_you_are_meeting_please_try_later);
            return;
        }
        if (!AppConfig.enableTyping) {   //默认录制视频
          ShootVideoActivity.launch(hostActivity, FileUtils2.getVideoDir().getPath(), 0, 30);
        } else {
          VideoShootLauncher.launch(hostActivity, 0, 30, PostShootVideoActivity.photoTabIndex);
        }
    }

    /**
     * Used while the post holds video: mode 1 and the video tab, still request code 30.
     */
    private void openCameraVideoPortrait() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.show(R.string.av_you_are_meeting_please_try_later);
            return;
        }
        if (!AppConfig.enableTyping) {   //默认录制视频
          ShootVideoActivity.launch(hostActivity, FileUtils2.getVideoDir().getPath(), 1, 30);
        } else {
          VideoShootLauncher.launch(hostActivity, 1, 30, PostShootVideoActivity.videoTabIndex);
        }
    }

    /**
     * Used while the post holds pictures: mode 2 on the photo tab, request code 30.
     */
    private void openCameraVideoShort() {
        if (!StatusBarUtil.isNotInMeeting()) {
            ToastUtil.show(R.string.av_you_are_meeting_please_try_later);
            return;
        }
        if (!AppConfig.enableTyping) {   //默认录制视频
          ShootVideoActivity.launch(hostActivity, FileUtils2.getVideoDir().getPath(), 2, 30);
        } else {
          VideoShootLauncher.launch(hostActivity, 2, 30, PostShootVideoActivity.photoTabIndex);
        }
    }

    /**
     * Listens for two album actions, which let other screens reopen picking while this one is
     * alive.
     */
    private void registerAlbumReceiver() {
        albumReceiver = new AlbumActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GO_ALBUM");
        intentFilter.addAction("ACTION_GO_ALBUM_SHOOT");
        registerReceiver(albumReceiver, intentFilter);
    }

    /**
     * ACTION_GO_ALBUM_SHOOT opens the picker without checks. Any other received action goes
     * through onPickPic and its conflict and limit checks.
     */
    private class AlbumActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "ACTION_GO_ALBUM_SHOOT")) {
                openPhotoPicker();
            } else {
                onPickPic();
            }
        }
    }

    /**
     * Stores the clicked id first, because checkActionAllowed and onPickPic read clickedViewId.
     */
    public void onClick(View v) {
        onPreClick();
        this.clickedViewId = v.getId();
        if (clickedViewId == com.belvelio.sasa.common.R.id.titleRightTv) {
            // Taps less than 1000 ms after the last accepted one are ignored, so one post is not
            // submitted twice.
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastClickTime <= 1000) {
                return;
            }
          String content = "";
            Editable editable = this.contentEditText.getText();
            if (editable != null) {
                content = editable.toString();
            }
            // For media, link, location or forward posts, empty text is submitted directly. Any
            // text is sent through verifySensitiveWords first, and its result arrives in onPublishRequest.
            if (articleType != 0 || isForwardMode()) {
                if (!StringUtils2.isNotEmpty(content)) {
                    submitPost();
                } else {
                    //检测句子是否不合法
                    viewModel.verifySensitiveWords(content);
                }
            } else if (TextUtils.isEmpty(content) || content.trim().length() == 0) {
                ToastUtil.show(StringUtils2.getString(R.string.post_tip_input_not_empty));
                return;
            } else {
                viewModel.verifySensitiveWords(content);
            }
            // A tap rejected for empty text returned above and so does not reset the timer.
            lastClickTime = nowTime;
        } else if (clickedViewId == com.belvelio.sasa.common.R.id.titleLeftTv) {
            onBackPressed();
        } else if (clickedViewId == R.id.rl_post_setting_viewable) {
            //可见期限
            if (this.viewableSetting != null) {
                //需要把数据 带到可见期限界面
                ViewableActivity.start(hostActivity, this.viewableSetting);
            } else {
                ViewableActivity.start(hostActivity);
            }
        } else if (clickedViewId == R.id.rl_post_setting_purview) {
            //公开设置
            if (this.privacySetting != null) {
                //需要把数据 带到 设置界面
                PrivacyActivity.launchWithBean(hostActivity, this.privacySetting);
            } else {
                PrivacyActivity.launch(hostActivity);
            }
        } else if (clickedViewId == R.id.btn_live) {
            //权限检查
            if (RtcCallHelper.checkAllPermissions(context)) {
                //直播
              openLiveShoot();
            } else {
                ToastUtil.show(com.belvelio.sasa.common.R.string.permission_not_granted);
            }

        } else if (clickedViewId == R.id.btn_pic) {
            onPickPic();

        } else if (clickedViewId == R.id.btn_camera) {
            if (!checkActionAllowed(clickedViewId)) {
                return;
            }
            //判断图片数量数据状态
            if (!checkPicLimit()) {
                return;
            }
            // The camera mode follows the current type: short clip for pictures, portrait for
            // video, plain camera otherwise.
            if (articleType == 1) {
                openCameraVideoShort();
            } else if (articleType == 2) {
                openCameraVideoPortrait();
            } else {
                openCameraVideo();
            }

        } else if (clickedViewId == R.id.btn_recording) {
            if (!checkActionAllowed(clickedViewId)) {
                return;
            }
            switchContentType(3);
        } else if (clickedViewId == R.id.iv_delete) {
            // Hides attachments, clears files and links back to text type, and releases any
            // playing video.
            switchContentType(0);
            clearMedia();
            GSYVideoManager.releaseAllVideos();
        } else if (clickedViewId == R.id.rl_post_setting_location) {
            //请求定位
            if (BaseApplication.isDebugMode()) {
                // In debug mode the location screen is skipped and setLocation gets a
                // HybridLocation built here with fixed values.
                HybridLocation location = new HybridLocation();
                location.setLongitude(53.0);
                location.setLatitude(-90.0);
                location.setPoiName("setPoiName");
                location.setAddress("setAddress");
                setLocation(location,FileUtils2.getSdcardPath()+"/DCIM/Screenshots/20210204_151223.jpg");
            } else {
                LocationActivity.launch(context);
            }
        } else if (clickedViewId == R.id.rl_post_setting_feeling) {
            //Acitivity  感情
            SelectFeelingListActivity.start(context, this.feelingBean);
        } else if (clickedViewId == R.id.rl_post_setting_tag_users) {
            //标记朋友
            SelectFollowListActivity.start(context, followList,0);
        }
    }


    /**
     * In edit mode back only offers to discard, and no draft is saved. Otherwise a dirty screen
     * asks to save or discard, and a clean one closes normally.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            confirmDiscard();  //提示放弃
            return;   //不保存状态
        }
        boolean explicitExit = confirmExitIfDirty();
        if (!explicitExit) {
            super.onBackPressed();
        }
    }

    /***
     * 按照不同类型来发布，但发送之前验证敏感词汇
     */
    private void submitPost() {
        // buildMoment returns null for empty text posts, and saveOrSubmit then does nothing. For
        // pictures the adapter's list is renumbered in its current order; e.g. after dragging the
        // third picture to the front, it gets index 0.
        PostMomentBean bean = buildMoment(true);
        if (articleType == 1) {
            fileInfoList = picAdapter.getFiles();
            for (int i = 0; i < fileInfoList.size(); i++) {
                fileInfoList.get(i).index = i;
            }
        }
        PostMomentActivity.this.saveOrSubmit(bean);

    }

    /***
     * 先保存并转去首页
     */
    private void saveOrSubmit(PostMomentBean bean) {
        // Attaches the link/location infos and the files as JSON. A new post is saved as a draft
        // first and enqueued in onPostSaved; an edit is enqueued at once and the screen closes.
        if (bean != null) {
            if (articleInfoList != null && articleInfoList.size() > 0) {
                bean.setArticleInfo(articleInfoList);
            }
            //由于视频地址是 上一个界面设置，所以这里修改完 信息再赋值给bean
            if (fileInfoList != null && fileInfoList.size() > 0) {
                    bean.setUploadFileIndexBeansString(new Gson().toJson(fileInfoList));
            }

            if (!isEditMode) {
                // The save callback enqueues, announces and finishes, so the screen stays open
                // until the draft write completes.
                PostMomentDao.getInstance().saveDraft(bean, (result) -> PostMomentActivity.this.onPostSaved(bean, result));
            } else {
                PostMomentScheduler.enqueuePostMoment(this.context, bean);
                finish();
            }
        }
    }

    /**
     * Queues the bean for upload, announces it on LiveBus as a new release, then closes the
     * screen.
     */
    private void onPostSaved(PostMomentBean bean, boolean shouldFinish) {
            PostMomentScheduler.enqueuePostMoment(this.context, bean);
            //推送新动态
            LiveBus.get().post("post_user_new_release_moment", bean);
            finish();
    }

    /***
     * 组装动态数据，emptyError 为 true 时纯文本内容为空会提示并返回 null
     */
    private PostMomentBean buildMoment(boolean emptyError) {
        // With emptyError true (publishing), a text post with blank text shows a toast and returns
        // null. With false (saving a draft), the bean is always built.
        String content = "";
        Editable text = this.contentEditText.getText();
        if (text != null) {
            content = text.toString();
        }
        if (emptyError && this.articleType == 0 && !isForwardMode() && (TextUtils.isEmpty(content) || content.trim().length() == 0)) {
            ToastUtil.show(StringUtils2.getString(R.string.post_tip_input_not_empty));
            return null;
        } else {
            if (momentBean == null) {
                momentBean = new PostMomentBean();
            }
            //读取公开账号的
            momentBean.setPublicAccountManage(this.isPublicAccount);
            // The viewable value below is a default of 1, which privacySetting overrides further
            // down.
            momentBean.setArticleType(this.articleType);
            //公开设置  默认 全部公开
            momentBean.setViewable(1);
            momentBean.setArticleContent(content);
            momentBean.setArticleInfo(this.articleInfoList);
            momentBean.setExpectSend(1);
            momentBean.setIsForward(1);
            //转发的id
            momentBean.setToArticleId(this.toArticleId);

            // The state says how the scheduler treats the bean: 3 edit, 2 forward, 1 new post.
            if (isEditMode) {
                //标记状态
                momentBean.setPostArticleState(3);
                momentBean.setArticleId(editArticleId);
            } else {
                //标记状态 判断是直接发送出去还是 转发出去
                if (StringUtils2.isNotEmpty(this.toArticleId)) {
                    momentBean.setPostArticleState(2);
                } else {
                    momentBean.setPostArticleState(1);
                }
            }

            if (this.forwardBean != null) {
                momentBean.setForwardBeanString(GsonProvider.getGson().toJson(this.forwardBean));
            }

            // Reads spans from the editor, which reflects the current text, rather than from the
            // atParts and labelParts fields.
            List<PostMomentBean.AtPart> atParts = this.contentEditText.getUpdatedAtPartList();
            List<PostMomentBean.LabelPart> labelParts = this.contentEditText.getUpdatedLabelPartList();
            //@ 数据
            if (atParts != null && atParts.size() > 0) {
                momentBean.setHintUserList(atParts);
            }
            //Label 数据
            if (labelParts != null && labelParts.size() > 0) {
                momentBean.setLabelList(labelParts);
            } else if (content.contains("#")) {
                // With no label spans but a # in the text, a space is appended and the text set
                // again, then the editor is asked again. The stored and shown text keep that added
                // space.
                content += " ";
                momentBean.setArticleContent(content);
                contentEditText.setText(content);
                labelParts = this.contentEditText.getUpdatedLabelPartList();
                if (labelParts != null && labelParts.size() > 0) {
                    momentBean.setLabelList(labelParts);
                }
            }

            // Written even when null, so clearing the location also clears it in a reused bean.
            momentBean.setLongitude(longitude);
            momentBean.setLocationName(locationName);
            momentBean.setLatitude(latitude);
            //心情
            if (feelingBean != null) {
                momentBean.setEmoji(feelingBean);
            }
            //标记朋友
            if (followList != null && followList.size() > 0) {
              // Each tagged friend is converted field by field into a PostTagUserBean.
              List<PostTagUserBean> postTagUserBeans = new ArrayList<>();
                for (int i = 0; i < followList.size(); i++) {
                  FollowListBean fbean = followList.get(i);
                  PostTagUserBean temp = new PostTagUserBean(fbean.getUserType(), fbean.getUserId(), fbean.getFollowName(), fbean.getFollowPic());
                    postTagUserBeans.add(temp);
                }
                momentBean.setTagList(postTagUserBeans);
            }
            //可见期限保存
            if (viewableSetting != null) {
              // Keeps the whole setting as JSON for restoring a draft, plus the expire date the
              // upload uses.
              String settingViewableStr = GsonProvider.getGson().toJson(viewableSetting);
                momentBean.setPostSettingViewableString(settingViewableStr);
                momentBean.setExpireDate(viewableSetting.getExpireDate());
            }
            //公开设置保存
            if (privacySetting != null) {
                momentBean.setViewable(privacySetting.getPrivacyType());
              String privacyFollows = privacySetting.getFollowListBeanString();
              // The privacy friend list is stored as JSON in the setting. Its ids and types become
              // two comma-joined strings in the same order. Example: ids 101 and 205 with type 1
              // each give "101,205" and "1,1".
              List<FollowListBean> followLists = new Gson().fromJson(privacyFollows, new TypeToken<List<FollowListBean>>() {
                }.getType());
                if (followLists != null && followLists.size() > 0) {
                  StringBuilder userIds = new StringBuilder();
                  StringBuilder userTypes = new StringBuilder();
                    for (int i = 0; i < followLists.size(); i++) {
                      FollowListBean fbean = followLists.get(i);
                        if (userIds.length() > 0) {
                            userIds.append(",");
                        }
                        userIds.append(fbean.getUserId());
                        if (userTypes.length() > 0) {
                            userTypes.append(",");
                        }
                        userTypes.append(fbean.getUserType());
                    }
                  String s1 = userIds.toString();
                  String s2 = userTypes.toString();
                    momentBean.setOthersUserId(s1);
                    momentBean.setOthersUserType(s2);
                }
              String settingPrivacyStr = GsonProvider.getGson().toJson(privacySetting);
                momentBean.setPostSettingPrivacyString(settingPrivacyStr);
            }

            // A fresh id is made on every build, so each save or publish gets its own.
            momentBean.setCreateUuid(MediaUtil.createUuid());

            return momentBean;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20 and 40 are album picks, 30 and 50 camera results carrying a "url" extra, and 60 the
        // image editor.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 || requestCode == 40) {
            if (resultCode == RESULT_OK) {
                List<String> paths = Matisse.obtainPathResult(data);
                // Only the first path decides whether the pick is a video or a set of images.
                String path0 = paths.get(0);

                if (MediaUtil.isVideo(path0)) {
                    handleVideoPath(path0);
                } else {
                    handleSelectedMedia(data, path0, paths);
                }
            }
        } else if (requestCode == 30 || requestCode == 50) {
            // A camera result without a "url" extra is ignored.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("url")) {
              String url = data.getStringExtra("url");
                List<String> list = new ArrayList<>();
                list.add(url);
                handleSelectedMedia(data, url, list);
            }
        } else if (requestCode == 60) {
            if (resultCode == RESULT_OK) {
              String path = data.getStringExtra("imagePath");
                // Replaces the edited picture's path at picIndex and redraws that one cell.
                FileInfoBean infoBean = picAdapter.getFiles().get(picIndex);
                infoBean.setPath(path);
                picAdapter.notifyItemChanged(picIndex);
            }
        }
    }

  /**
   * Videos shorter than 300000 ms (5 minutes) and smaller than 104857600 bytes (100 MiB) get a
   * dialog to edit or upload as is; anything larger or longer goes straight to trimming.
   */
  private void handleVideoPath(final String path) {
    long duration = MediaUtil.getVideoDuration(path);
    File file = new File(path);
    long size = file.length();
    if (duration < 300000 && size < 104857600L) {
      MomentDialogHelper.showEditVideoDialog(this.hostActivity, new VideoAlbum.EditVideoListener() {
        @Override
        public void onEdit() {
          VideoTrimActivity.start(PostMomentActivity.this.hostActivity, path);
        }

        @Override
        public void onUpload() {
          List<String> list = new ArrayList<>();
          list.add(path);
          // The empty Intent has no "time" extra, so handleSelectedMedia reads the duration from
          // the file.
          PostMomentActivity.this.handleSelectedMedia(new Intent(), path, list);
        }

        @Override
        public void onCancel() {
        }
      });
    } else {
      VideoTrimActivity.start(this.hostActivity, path);
    }

  }
    /***
     * 处理媒体
     */
    private void handleSelectedMedia(Intent data, String path, List<String> pathList) {
        // Images are appended to the adapter's current list, keeping earlier picks. A video
        // replaces all files with a single entry.
        if (!MediaUtil.isVideo(path)) {
          List<FileInfoBean> infoBeans = picAdapter.getFiles();
            if (infoBeans != null) {
                // fileInfoList becomes the adapter's own list, so picAdapter and submitPost see
                // the same entries.
                fileInfoList = infoBeans;
            } else {
                fileInfoList = new ArrayList<>();
            }
            for (int i = 0; i < pathList.size(); i++) {
                FileInfoBean infoBean = new FileInfoBean();
              infoBean.path = pathList.get(i);
                fileInfoList.add(infoBean);
            }
            picAdapter.setFiles(fileInfoList);
            switchContentType(1);
            setArticleType(1);
        } else {
            switchContentType(2);
            setArticleType(2);

            //处理视频
          int duration = data.getIntExtra("time", 0);
            // "time" is in milliseconds and is stored in seconds. Example: 15500 becomes 15.
            // Without it, the file's own duration is read and divided the same way.
            if (duration != 0) {
                duration /= 1000;
            } else {
              duration = MediaUtil.getVideoDuration(path) / 1000;
            }
            if (fileInfoList == null) {
                fileInfoList = new ArrayList<>();
            } else {
                fileInfoList.clear();
            }
            fileInfoList.add(new FileInfoBean(path, 0, duration));
            setupVideoUrl(path);
        }

        // Empties the caller's list after its paths are copied into file entries.
        if (pathList != null) {
            pathList.clear();
        }
        updateSendEnabled();
    }

    /***
     * 视频播放器
     */
    private void setupVideoPlayer() {
      // The player is 30 dp narrower than the screen and 4:3 taller than wide. Example: 1080 px at
      // density 3 gives width 990 and height 1320.
      int width = hubert.guide.util.ScreenUtils.getScreenWidth(this.context) - ScreenUtil.dp2px(30.0f);
      int height = width * 4 / 3;
        this.videoPlayer.getLayoutParams().height = height;
        this.videoPlayer.getLayoutParams().width = width;
        //隐藏title
        this.videoPlayer.getTitleTextView().setVisibility(View.GONE);
        //关闭 wifi 提示，隐藏返回键
        this.videoPlayer.setNeedShowWifiTip(false);
        this.videoPlayer.getBackButton().setVisibility(View.GONE);
        //设置全屏按键功能
        this.videoPlayer.getFullscreenButton().setOnClickListener((v) -> onFullscreenClick(v));
        this.videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        this.videoPlayer.setIsTouchWiget(true);
    }

    private void onFullscreenClick(View v) {
        startFullscreenPlayer(videoPlayer);
    }


    /***
     * 设置视频地址并取缩略图
     */
    private void setupVideoUrl(String path) {
        // Sets the local path with caching on and uses the first frame as the cover;
        // decodeThumbnail may return null.
        this.videoPlayer.setUp(path, true, "");
      ImageView imageView = new ImageView(this.context);
        imageView.setImageBitmap(decodeThumbnail(path));
        this.videoPlayer.setThumbImageView(imageView);
    }

  /**
   * For a remote video of an edited post: the cover is loaded from the path with the article id,
   * the play URL comes from PostFileHttpUtil, and token supplies the request headers (null for
   * stream or azure URLs).
   */
  private void loadVideoPlayUrl(String path, String articleId, Map<String, String> token) {
    ImageView imageView = new ImageView(context);
    if (StringUtils2.isNotEmpty(path)) {
      ImageLoadHelper.loadImageSimple(imageView, path, articleId);
    }

    String playUrl = PostFileHttpUtil.getVideoPlayUrl(path, articleId);
    videoPlayer.setThumbImageView(imageView);
    videoPlayer.setUp(playUrl, true, "");
    videoPlayer.setMapHeadData(token);
  }

    /**
     * Settings are reset before handleShareType, because the edit action overwrites
     * viewableSetting and privacySetting with the post's own values.
     */
    private void initDefaults() {
        this.resetPrivacy();
        this.resetViewable();
        handleShareType(this.actionType);
        this.contentEditText.setPauseTextWatcher(false);
        this.updateSendEnabled();
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        // Each view-model and LiveBus result is routed to one handler below; the LiveBus keys must
        // match those posted by the picker and setting screens.
        viewModel.getPublishResult().observe(PostMomentActivity.this, (result) -> onDiscardResult(result));
        viewModel.getMomentLiveData().observe(PostMomentActivity.this, (bean) -> onMomentLoaded(bean));
        viewModel.getDeleteResult().observe(PostMomentActivity.this, (delete) -> onFinishRequest(delete));
        viewModel.getRemindLiveData().observe(this, (data) -> onRemindChanged(data));
        viewModel.getLabelLiveData().observe(PostMomentActivity.this, (data) -> onLabelChanged(data));
        LiveBus.get().with(LiveBusKey.CHAT_LOCATION_RESULT, Intent.class).observe(PostMomentActivity.this, (intent) -> onLocationResult(intent));
        LiveBus.get().with("post_select_feeling_result", FeelingListBean.class)
                .observe(this, (bean) -> onFeelingSelected(bean));
        LiveBus.get().with("post_select_friend_result", Object.class)
                .observe(PostMomentActivity.this, (object) -> onFriendsSelected(object));
        LiveBus.get().with("POST_MOMENT_SETTING_VIEWABLE", PostSettingViewableBean.class)
                .observe(PostMomentActivity.this, (bean) -> onViewableChanged(bean));
        LiveBus.get().with("POST_MOMENT_SETTING_PRIVACY", PostSettingPrivacyBean.class)
                .observe(PostMomentActivity.this, (bean) -> onPrivacyChanged(bean));
        LiveBus.get().with("post_moment_video_edit_update", String.class)
                .observe(PostMomentActivity.this, (path) -> onVideoEdited(path));
        viewModel.getVerifyResult().observe(this, (result) -> onPublishRequest(result));
    }

    /**
     * A true publish result closes the screen; false keeps it open.
     */
    private void onDiscardResult(Boolean result) {
      if (result) {
        finish();
      }
    }

    /**
     * A draft is restored if present. If restoring throws, for example on JSON that no longer
     * parses, the draft is deleted with deletingBrokenDraft set and the defaults are applied. The
     * text watcher is turned back on in every case.
     */
    private void onMomentLoaded(PostMomentBean bean) {
            if (bean != null) {
                try {
                  momentBean = bean;
                    this.restoreDraft();
                    this.updateSendEnabled();
                } catch (Exception ex) {
                    ex.printStackTrace();
                  deletingBrokenDraft = true;
                  viewModel.deleteMoment(isPublicAccount);
                    this.initDefaults();
                }
            } else {
                this.initDefaults();
            }
            contentEditText.setPauseTextWatcher(false);
        }

    /**
     * A delete result closes the screen, whatever its value, unless it comes from deleting a
     * draft that failed to restore.
     */
    private void onFinishRequest(Boolean delete) {
      if (deletingBrokenDraft) {
        deletingBrokenDraft = false;
        return;
      }
      finish();
    }

    /**
     * A failed mention search empties and hides the popup.
     */
    private void onRemindChanged(RemindListLiveData data) {
            if (data.isRequestSuccess()) {
                bindAtList(data);
            } else {
                clearAtList();
            }
        }

    private void onLabelChanged(LabelListLiveData labelData) {
            if (labelData.isRequestSuccess()) {
                bindLabelList(labelData);
            } else {
                clearLabelList();
            }
        }

    /**
     * The location screen puts the place under "location" and the map image path under "imgLoc".
     */
    private void onLocationResult(Intent intent) {
      setLocation((HybridLocation)intent.getParcelableExtra("location"),intent.getStringExtra("imgLoc"));
    }

    private void onFeelingSelected(FeelingListBean bean) {
            if (bean != null) {
              feelingBean = bean;
              feelingItem.setValue(this.feelingBean.getFeelingName());
            }
        }

    /**
     * The result is cast to a list of FollowListBean, and the names are joined with commas for
     * display. Example: two friends show as "name1,name2".
     */
    private void onFriendsSelected(Object object) {
            if (object != null) {
              followList = (ArrayList<FollowListBean>) object;
              StringBuilder sb = new StringBuilder();
                for (int i = 0; followList != null && i < followList.size(); i++) {
                    sb.append(i > 0 ? "," : "");
                    FollowListBean followBean = followList.get(i);
                    sb.append(followBean.getFollowName());
                }
              tagUsersItem.setValue(sb.toString());
            }
        }

    private void onViewableChanged(PostSettingViewableBean bean) {
            viewableSetting = bean;
            viewableItem.setValue(viewableSetting.getTimeText());
        }

    private void onPrivacyChanged(PostSettingPrivacyBean bean) {
          privacySetting = bean;
          purviewItem.setValue(privacyTypeName(privacySetting.getPrivacyType()));
        }

    /**
     * A trimmed video arrives here; the empty Intent makes handleSelectedMedia read its duration
     * from the file.
     */
    private void onVideoEdited(String path) {
      List<String> pathList = new ArrayList<>();
      pathList.add(path);
      handleSelectedMedia(new Intent(),path,pathList);
    }

    /**
     * Finishes the publish tap begun in onClick once the sensitive-word check reports back through
     * getVerifyResult.
     */
    private void onPublishRequest(Boolean result) {
            PostMomentActivity.this.submitPost();
    }


    /**
     * An address is required; the POI name, if present, is shown in its place. Only a text post
     * that is not a forward switches to the location card; other types keep their attachment and
     * just record the place.
     */
    private void setLocation(HybridLocation safeLocation, String imgPath) {
        if (safeLocation != null) {
          String newLocation = safeLocation.getAddress();
            if (!TextUtils.isEmpty(newLocation)) {
              String poiName = safeLocation.getPoiName();
                this.locationName = newLocation;
                if (!TextUtils.isEmpty(poiName)) {
                    this.locationName = poiName;
                }
                this.latitude = String.valueOf(safeLocation.getLatitude());
                this.longitude = String.valueOf(safeLocation.getLongitude());
                this.locationItem.setValue(locationName);
                this.locationImgUrl = imgPath;
                //纯文本且非转发时，切换到位置 UI
                if (this.articleType == 0 && !isForwardMode()) {
                    applyLocationLink();
                }
            }
        }
    }

    /**
     * Privacy type 1 is public. Business accounts keep the default, and the setting is hidden from
     * them.
     */
    private void resetPrivacy() {
      privacySetting = new PostSettingPrivacyBean();
      privacySetting.setPrivacyType(1);
      purviewItem.setValue(StringUtils2.getString(R.string.post_txt_setting_viewble_public));
      if (this.isPublicAccount) {
            //企业号默认公开 并且隐藏
            purviewItem.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0, expire date 0 and the "always" text are the no-expiry defaults.
     */
    private void resetViewable() {
      viewableSetting = new PostSettingViewableBean();
      viewableSetting.setIndex(0);
      viewableSetting.setExpireDate(0L);
      viewableSetting.setTimeText(StringUtils2.getString(R.string.post_txt_always));
      viewableItem.setValue(viewableSetting.getTimeText());
    }

    private void updatePrivacyText(int privacyType) {
      purviewItem.setValue(privacyTypeName(privacyType));
    }

    private void refreshViewableText() {
            viewableItem.setValue(viewableSetting.getTimeText());
        }

    /**
     * Maps privacy codes 1 to 5 to their labels; any other code gives an empty string.
     */
    private String privacyTypeName(int type) {
      String ret = "";
      if (type == 1) {
        ret = StringUtils2.getString(R.string.post_txt_setting_viewble_public);
      } else if (type == 2) {
        ret = StringUtils2.getString(R.string.post_txt_setting_viewble_private);
      } else if (type == 3) {
        ret = StringUtils2.getString(R.string.post_txt_setting_viewble_followers);
      } else if (type == 4) {
        ret = StringUtils2.getString(R.string.post_txt_setting_viewble_these_friends);
      } else if (type == 5) {
        ret = StringUtils2.getString(R.string.post_txt_setting_viewble_except_friends);
      }
            return ret;
        }

    /**
     * Puts the mention adapter in the shared list if the label adapter was shown. An append adds a
     * page and a fresh search replaces the data. The popup appears only when the result has
     * entries.
     */
    private void bindAtList(RemindListLiveData data) {
      ArrayList<RemindBean> mentionList = data.getDatas();
      RecyclerView.Adapter adapter = atListRecycler.getAdapter();
            if (adapter != atListAdapter) {
                atListRecycler.setAdapter(atListAdapter);
            }

            if (data.isAppend()) {
                //加载更多
                if (mentionList.size() > 0) {
                    atListAdapter.addData(mentionList);
                    atListAdapter.loadMoreComplete();
                }
                //添加1个没有更多数据的布局
                if (mentionList.size() == 0 || data.isHasMoreData()) {
                    atListAdapter.loadMoreEnd();
                }
                //加载失败是显示失败布局
                if (!data.isRequestSuccess()) {
                    atListAdapter.loadMoreFail();
                }
            } else {
                atListAdapter.setNewData(mentionList);
                //添加1个没有更多数据的布局
                if (data.isHasMoreData()) {
                    atListAdapter.loadMoreEnd();
                }
            if (mentionList == null || mentionList.size() == 0) {
                    clearLabelList();
                }
            }
            if (mentionList != null && mentionList.size() > 0) {
                atFriendsLayout.setVisibility(View.VISIBLE);
            }
        }

    /**
     * Same flow as bindAtList, for label suggestions in labelListAdapter.
     */
    private void bindLabelList(LabelListLiveData data) {
      ArrayList<LabelBean> labelList = data.getDatas();
      RecyclerView.Adapter adapter = atListRecycler.getAdapter();
            if (adapter != labelListAdapter) {
                atListRecycler.setAdapter(labelListAdapter);
            }
            if (data.isAppend()) {
                //加载更多
                if (labelList.size() > 0) {
                    labelListAdapter.addData(labelList);
                    labelListAdapter.loadMoreComplete();
                }
                //添加1个没有更多数据的布局
                if (labelList.size() == 0 || data.isHasMoreData()) {
                    labelListAdapter.loadMoreEnd();
                }
                //加载失败是显示失败布局
                if (!data.isRequestSuccess()) {
                    labelListAdapter.loadMoreFail();
                }
            } else {
                labelListAdapter.setNewData(labelList);
                //添加1个没有更多数据的布局
                if (data.isHasMoreData()) {
                    labelListAdapter.loadMoreEnd();
                }
            if (labelList == null || labelList.size() == 0) {
                    clearLabelList();
                }
            }
            if (labelList != null && labelList.size() > 0) {
                atFriendsLayout.setVisibility(View.VISIBLE);
            }
        }

    /**
     * Empties the mention data and hides the popup shared by both suggestion lists.
     */
    private void clearAtList() {
        if (atListAdapter != null && atListAdapter.getData().size() > 0) {
            atListAdapter.getData().clear();
        }
        atFriendsLayout.setVisibility(View.GONE);
    }

    private void clearLabelList() {
        if (labelListAdapter != null && labelListAdapter.getData().size() > 0) {
            labelListAdapter.getData().clear();
        }
        atFriendsLayout.setVisibility(View.GONE);
    }

    /***
     * 全屏效果
     */
    private void startFullscreenPlayer(final StandardGSYVideoPlayer videoView) {
        // Opens the player full screen in this activity's context.
        videoView.startWindowFullscreen(this.context, true, true);
    }

    /**
     * Empties the files and links, returns to text type and re-checks the publish button. It does
     * not change view visibility; callers such as the delete button call switchContentType(0)
     * themselves.
     */
    private void clearMedia() {
        if (fileInfoList != null) {
            fileInfoList.clear();
        }
        if (articleInfoList != null) {
            articleInfoList.clear();
        }
        setArticleType(0);
        updateSendEnabled();
    }

    /**
     * Returns false, so the editor keeps its normal touch handling.
     */
    private static boolean onEditTouch(View v, MotionEvent event) {
        return false;
    }

    /***
     * 检查当前状态，是否可以执行此操作
     * 1.有音频
     * 2.当前在链接
     * 3.视频
     * 4.同城热拍
     */
    private boolean checkActionAllowed(int clickedViewId) {
        // Picture and camera buttons are refused while the post holds audio, a link, video or a
        // location; pictures may still be added to pictures. Recording is allowed only on a text
        // post. A refusal shows a dialog that can clear the media.
        boolean result = true;
        if (clickedViewId == R.id.btn_pic) {
            if (this.articleType == 3 || this.articleType == 4 || this.articleType == 2 || this.articleType == 6) {
                result = false;
                showMediaConflictTip();
            }
        } else if (clickedViewId == R.id.btn_camera) {
            if (this.articleType == 3 || this.articleType == 4 || this.articleType == 2 || this.articleType == 6) {
                result = false;
                showMediaConflictTip();
            }
        } else if (clickedViewId == R.id.btn_recording) {
            if (this.articleType != 0) {
                result = false;
                showMediaConflictTip();
            }
        }
        return result;
    }

    /**
     * Nine pictures is the cap: at exactly 9 a notice is shown and false is returned.
     */
    private boolean checkPicLimit() {
        int picCount = 0;
          List<FileInfoBean> pics = this.picAdapter.getFiles();
        if (pics != null) {
            picCount = pics.size();
        }
        if (picCount == 9) {
          showPicMaxTip();
            return false;
        }
        return true;
    }

    private void showPicMaxTip() {
    DialogHelper.showDialog(hostActivity, 0, "", StringUtils2.getString(com.belvelio.sasa.common.R.string.post_tip_photo_max_content), StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_confirm), "", null);
      }


    /**
     * Confirming returns to text type, clears the media and stops audio playback, so the chosen
     * action can be tried again.
     */
    private void showMediaConflictTip() {
      DialogHelper.showDialog(hostActivity, 0, "", StringUtils2.getString(com.belvelio.sasa.common.R.string.post_tip_can_not_other_media_content),
              StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_confirm), StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
        @Override
        public void onOk() {
                PostMomentActivity.this.switchContentType(0);
                PostMomentActivity.this.clearMedia();
          PostMomentActivity.this.audioPlayView.stop();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Used in edit mode. Confirming closes the screen without saving anything.
     */
    public void confirmDiscard() {
        DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.post_txt_notice), StringUtils2.getString(R.string.post_tip_discard_your_changes),
                StringUtils2.getString(R.string.post_ctrl_confirm), StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                PostMomentActivity.this.finish();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Kept apart from confirmExitIfDirty so the dialog text can be changed by overriding this
     * method.
     */
    protected String getDraftTip() {
        return StringUtils2.getString(R.string.post_tip_save_draft);
    }

    /**
     * Returns true when the save/discard dialog is shown, so onBackPressed does not close the
     * screen itself. Discard deletes the draft, and the delete result then closes the screen
     * through onFinishRequest.
     */
    public boolean confirmExitIfDirty() {
        if (hasUnsavedContent()) {
            DialogHelper.showDialog(context, 0, getDraftTip(), "",
                    StringUtils2.getString(R.string.post_ctrl_dialog_save), StringUtils2.getString(R.string.post_ctrl_dialog_discard), new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            saveDraft();
                        }

                        @Override
                        public void onCancel() {
                            viewModel.deleteMoment(isPublicAccount);
                        }
                    });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only text or attached files count; changed settings alone do not make the screen ask about a
     * draft.
     */
    private boolean hasUnsavedContent() {
        if (StringUtils2.isNotEmpty(contentEditText.getText().toString())) {
            return true;
        }
        if (fileInfoList != null && fileInfoList.size() > 0) {
            return true;
        }
        return false;
    }

    /***
     * 保存草稿
     */
    private void saveDraft() {
        // Builds with emptyError false, so a draft with no text is still saved.
        PostMomentBean moment = buildMoment(false);
        viewModel.saveDraft(moment, fileInfoList);
    }

    /**
     * Returns false when no draft is held. Gson or index errors are not caught here; they
     * propagate to onMomentLoaded, which deletes the draft. switchContentType runs before
     * toArticleId is set, and forward mode is applied at the end.
     */
    private boolean restoreDraft() {
        if (momentBean != null) {
            Gson gson = new Gson();
            switchContentType(momentBean.getArticleType());
            setArticleType(momentBean.getArticleType());
            this.toArticleId = momentBean.getToArticleId();
            contentEditText.setText(momentBean.getArticleContent());
            String viewable = this.momentBean.getPostSettingViewableString();
            // A missing viewable or privacy setting falls back to the defaults, so every restored
            // draft has both settings.
            if (!TextUtils.isEmpty(viewable)) {
                viewableSetting = gson.fromJson(viewable, PostSettingViewableBean.class);
                this.refreshViewableText();
            } else {
                this.resetViewable();
            }

            String privacy = this.momentBean.getPostSettingPrivacyString();
            if (!TextUtils.isEmpty(privacy)) {
                privacySetting = gson.fromJson(privacy, PostSettingPrivacyBean.class);
                this.updatePrivacyText(privacySetting.getPrivacyType());
            } else {
                this.resetPrivacy();
            }

          locationName = momentBean.getLocationName();
            if (!TextUtils.isEmpty(locationName)) {
                latitude = momentBean.getLatitude();
                longitude = momentBean.getLongitude();
                locationItem.setValue(this.locationName);
            }

          String fileJson = momentBean.getUploadFileIndexBeansString();
          String atJson = momentBean.getHintUserListString();
          String labelJson = momentBean.getLabelListString();
          String articleJson = momentBean.getArticleInfoString();
          String tagJson = momentBean.getPostTagUserListBeanString();
          String feeling = momentBean.getFeelingBeanString();
            if (StringUtils2.isNotEmpty(fileJson)) {
              // fileInfoList is replaced only when the draft has file JSON; otherwise the current
              // list is kept.
              fileInfoList = gson.fromJson(fileJson, new TypeToken<ArrayList<FileInfoBean>>() {
                }.getType());
            }

            if (StringUtils2.isNotEmpty(atJson)) {
                atParts = gson.fromJson(atJson, new TypeToken<List<PostMomentBean.AtPart>>() {
                }.getType());
            }

            if (StringUtils2.isNotEmpty(labelJson)) {
                labelParts = gson.fromJson(labelJson, new TypeToken<List<PostMomentBean.LabelPart>>() {
                }.getType());
            }

            if (StringUtils2.isNotEmpty(tagJson)) {
              List<PostTagUserBean> postTagUserBeans = gson.fromJson(tagJson, new TypeToken<List<PostTagUserBean>>() {
                }.getType());
                // Saved tag users are converted back into FollowListBean so
                // SelectFollowListActivity and buildMoment can use them.
                followList = new ArrayList<>();
                for (int i = 0; i < postTagUserBeans.size(); i++) {
                  PostTagUserBean postTagUserBean = postTagUserBeans.get(i);
                  FollowListBean bean = new FollowListBean();
                    bean.setFollowName(postTagUserBean.getNick());
                    bean.setFollowPic(postTagUserBean.getHead());
                    bean.setUserId(postTagUserBean.getFendanoId());
                    bean.setUserType(postTagUserBean.getUserType());
                    followList.add(bean);
                }
              StringBuilder sbTag = new StringBuilder();
                for (int i = 0; followList != null && i < followList.size(); i++) {
                    sbTag.append(i > 0 ? "," : "");
                  FollowListBean followBean = followList.get(i);
                    sbTag.append(followBean.getFollowName());
                }
                tagUsersItem.setValue(sbTag.toString());
            }

            if (StringUtils2.isNotEmpty(feeling)) {
              feelingBean = gson.fromJson(feeling, FeelingListBean.class);
                feelingItem.setValue(feelingBean.getFeelingName());
            }

            // Runs after the text is set, so the spans line up with the restored content.
            this.contentEditText.setPartLists(atParts, labelParts);

            // Each media type is rebuilt from the first saved file, or from the saved article info
            // for a link.
            if (this.articleType == 1) {
                if (StringUtils2.isNotEmpty(fileJson) && fileInfoList != null) {
                    picAdapter.setFiles(fileInfoList);
                }
            } else if (this.articleType == 2) {
                if (StringUtils2.isNotEmpty(fileJson) && fileInfoList != null) {
                    setupVideoUrl(fileInfoList.get(0).path);
                }
            } else if (this.articleType == 3) {
                if (StringUtils2.isNotEmpty(fileJson) && fileInfoList != null) {
                  FileInfoBean fileBean = fileInfoList.get(0);
                    playAudio(fileBean.path, fileBean.duration);
                }
            } else if (this.articleType == 4) {
                if (StringUtils2.isNotEmpty(articleJson)) {
                  List<PostArticleInfoBean> articles = gson.fromJson(articleJson, new TypeToken<ArrayList<PostArticleInfoBean>>() {
                    }.getType());
                  if (articles != null && articles.size() > 0) {
                    articleInfo = articles.get(0);
                        this.applyUrlLink();
                    }
                }
            }

            // With toArticleId set, switchContentType(0) shows only the forward preview; a draft
            // without forward JSON keeps an empty preview.
            if (isForwardMode()) {
                this.switchContentType(0);
                String forward = momentBean.getForwardBeanString();
                if (TextUtils.isEmpty(forward)) {
                    return true;
                }
                ForwardViewBean bean = gson.fromJson(forward, ForwardViewBean.class);
              forwardView.setData(bean);
            }
            return true;
        }
        return false;
    }

    /**
     * Edit mode disables draft saving on back and makes buildMoment mark the bean with state 3 and
     * the post's id.
     */
    private void loadEditMoment() {
        isEditMode = true;
        setTitleText(StringUtils2.getString(R.string.post_txt_edit_title));
      MomentBean bean = (MomentBean) getIntent().getSerializableExtra("POST_MOMENT_EDIT_BEAN");
        if (bean != null) {
            editArticleId = bean.getArticleId();
            contentEditText.setText(bean.getArticleContent());
            switchContentType(bean.getArticleType());
            setArticleType(bean.getArticleType());
            if (bean.isTransArticle()) {
                this.toArticleId = bean.getTransArticleBo().getArticleId();
            }

            atParts = bean.getHintUserList();
            labelParts = bean.getLabelList();
            contentEditText.setPartLists(atParts, labelParts);

            setArticleType(bean.getArticleType());
            this.switchContentType(articleType);
            // A post already in the expire-ready state hides the viewable setting; otherwise its
            // expire date becomes the current setting.
            if (MomentState.checkState(bean.getState(), MomentState.EXPIRE_READY.getCode())) {
                viewableItem.setVisibility(View.GONE);
            } else {
                viewableSetting = PostMomentViewModel.createExpireSetting(bean.getExpireDate());
                this.viewableItem.setValue(viewableSetting.getTimeText());
            }

          // The post's viewable code is reused as the privacy type, and its user list is stored as
          // JSON like the privacy screen does.
          int viewable = bean.getViewable();
            privacySetting = new PostSettingPrivacyBean();
            privacySetting.setPrivacyType(viewable);

          List<FollowListBean> listBeans = bean.getViewableUserList();
            if (listBeans != null && listBeans.size() > 0) {
              String strUserList = GsonProvider.getGson().toJson(bean.getViewableUserList());
                privacySetting.setFollowListBeanString(strUserList);
            }

          this.updatePrivacyText(viewable);

          //加载心情
            feelingBean = bean.getEmoji();
            if (feelingBean != null) {
              String feelingName = feelingBean.getFeelingName();
                if (StringUtils2.isNotEmpty(feelingName)) {
                  feelingItem.setValue(feelingName);
                }
            }

            //加载标记朋友
          List<TagUserBean> tagList = bean.getTagList();
            if (tagList != null && tagList.size() > 0) {
                followList = new ArrayList();
                for (int i = 0; i < tagList.size(); i++) {
                  TagUserBean userBean = tagList.get(i);
                  FollowListBean followBean = new FollowListBean();
                    followBean.setFollowName(userBean.getNick());
                    followBean.setFollowPic(userBean.getHead());
                    followBean.setUserId(userBean.getFendanoId());
                    followBean.setUserType(userBean.getUserType());
                    followList.add(followBean);
                }
              StringBuilder sbTag = new StringBuilder();
                for (int i = 0; followList != null && i < followList.size(); i++) {
                    sbTag.append(i > 0 ? "," : "");
                  FollowListBean followBean = followList.get(i);
                    sbTag.append(followBean.getFollowName());
                }
              tagUsersItem.setValue(sbTag.toString());
            }

            //加载位置信息
            locationName = bean.getLocation();
            if (!TextUtils.isEmpty(locationName)) {
                latitude = bean.getLatitude();
                longitude = bean.getLongitude();
                locationItem.setValue(this.locationName);
            }

            if (isForwardMode()) {
              MomentBean.ForwardBean forwardArticle = bean.getTransArticleBo();
                forwardBean = new ForwardViewBean(forwardArticle.getArticleId(), forwardArticle.getArticleType(),
                        forwardArticle.getContent(), forwardArticle.getArticleInfo(), forwardArticle.getNick(), forwardArticle.getFendanoId(), forwardArticle.getHead());
                forwardView.setData(forwardBean);
            }

          // Each saved article info becomes a file entry that keeps its url, size, md5 and azure
          // url. A url not starting with http is marked with type source 1.
          List<PostArticleInfoBean> articleInfos = bean.getArticleInfo();
            if (articleInfos != null && articleInfos.size() > 0) {
                fileInfoList = new ArrayList();
                for (int i = 0; i < articleInfos.size(); i++) {
                  FileInfoBean infoBean = new FileInfoBean(articleInfos.get(i).getUrl(), i, "", articleInfos.get(i).getWidth(), articleInfos.get(i).getHeight(),
                          articleInfos.get(i).getMd5(), articleInfos.get(i).getAzureUrl());
                    //不带http
                    if (!FileUtils2.isHttpUrl(articleInfos.get(i).getUrl())) {
                        //fileName 为path
                        infoBean.setTypeSource(1);
                    }
                    infoBean.setDuration(articleInfos.get(i).getDuration());
                    fileInfoList.add(infoBean);
                }
                if (articleType == 1) {
                    picAdapter.setFiles(fileInfoList);
                } else if (articleType == 2) {
                  PostArticleInfoBean articleInfo = articleInfos.get(0);
                  String imgUrl = articleInfo.getUrl();
                    Map<String, String> params = new HashMap<>();
                  String azureUrl = articleInfo.getAzureUrl();
                    String streamUrl = articleInfo.getStreamUrl();
                    // Video sources are tried in order: streamUrl, then azureUrl, each played
                    // through the Exo player manager set globally here. Without either, a file
                    // token is fetched first.
                    if (StringUtils2.isNotEmpty(streamUrl)) {
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                        loadVideoPlayUrl(streamUrl, bean.getArticleId(), null);

                    } else if (StringUtils2.isNotEmpty(azureUrl)) {
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                        loadVideoPlayUrl(azureUrl, bean.getArticleId(), null);
                    } else {
                        // The callback fills the request headers and then loads the video.
                        PostFileTokenManager.initHandlers().requestToken((PostFileTokenManager.TokenCallback) (tokenBean) -> fillUploadParams(params, imgUrl, bean, tokenBean));
                    }
                } else if (articleType == 3) {
                  // Audio plays from the azure url when one exists, otherwise from the saved path.
                  String url = fileInfoList.get(0).getPath();
                  String azureUrl = fileInfoList.get(0).getAzureUrl();
                    if (StringUtils2.isNotEmpty(azureUrl)) {
                        url = azureUrl;
                    }
                    playAudioWithId(url, fileInfoList.get(0).getDuration(), bean.getArticleId());

                } else if (articleType == 4) {
                  PostArticleInfoBean linkInfo = articleInfos.get(0);
                    articleInfo = new PostArticleInfoBean();
                    articleInfo.setFileType(4);
                    articleInfo.setUrl(linkInfo.getUrl());
                    articleInfo.setTitle(linkInfo.getTitle());
                    articleInfo.setImgUrl(linkInfo.getImgUrl());
                    articleInfo.setImgWidth(linkInfo.getImgWidth());
                    articleInfo.setImgHeight(linkInfo.getImgHeight());
                    applyUrlLink();
                } else if (articleType == 6) {
                    // Location posts show the saved map image with the location name; clearing the
                    // card resets the post to text.
                    setArticleType(6);
                    switchContentType(6);
                  PostArticleInfoBean articleInfo = articleInfos.get(0);
                    locationMapView.bindLinkInfo(locationName, "", articleInfo);
                    locationMapView.setCallback(() -> PostMomentActivity.this.clearMedia());

                }
            }
        }
    }

    /**
     * With no token, nothing is loaded. Otherwise the headers carry a "params" payload built from
     * the safe key and the token itself.
     */
    private void fillUploadParams(Map<String, String> params, String imgUrl, MomentBean bean, PostFileTokenBean tokenBean) {
        if (tokenBean == null) {
            return;
        }
      String safeKey = tokenBean.getSafeKey();
        params.put("params", TokenRequestUtil.buildMobileInfoPayload(safeKey));
        params.put("token", tokenBean.getToken());
        loadVideoPlayUrl(imgUrl, bean.getArticleId(), params);
    }

    /***
     * 生成转发view
     */
    private void applyForwardMoment() {
      // For a post that is itself a forward, the original post is forwarded. The text becomes
      // "//@" + the forwarder's nick + " :" + the forwarder's comment, and spans shift by the
      // prefix length. Example: nick abc gives the prefix "//@abc :", so spans move by 8.
      MomentBean momentBean = (MomentBean) getIntent().getSerializableExtra("POST_MOMENT_FORWARD_BEAN");
        if (momentBean != null) {
          String content;
          int articleType;
          List<PostArticleInfoBean> articleInfos;
          String nickName;
          String userId;
          String userLogo;
            if (momentBean.isTransArticle()) {
                toArticleId = momentBean.getTransArticleBo().getArticleId();
                String originalContent = momentBean.getArticleContent();
                String nickName2 = momentBean.getNickName();
              String prefix = "//@" + nickName2 + " :";
              String newContent = prefix + contentEditText.getText() + originalContent;
                contentEditText.setText(newContent);
              int startIndex = prefix.length();
              List<PostMomentBean.AtPart> atParts = this.contentEditText.shiftAndAddAtPart(momentBean.getHintUserList(),nickName2,momentBean.getUserId(),momentBean.getUserType(),startIndex);
              List<PostMomentBean.LabelPart> labelParts = this.contentEditText.shiftLabelParts(momentBean.getLabelList(),startIndex);
              this.contentEditText.setPartLists(atParts, labelParts);
              //配置控件
              MomentBean.ForwardBean forwardArticle = momentBean.getTransArticleBo();
                content = forwardArticle.getContent();
                articleType = forwardArticle.getArticleType();
                articleInfos = forwardArticle.getArticleInfo();
                nickName = forwardArticle.getNick();
                userId = forwardArticle.getFendanoId();
                userLogo = forwardArticle.getHead();
            } else {
                // A plain post is forwarded as itself, with its author and images shown in the
                // preview.
                toArticleId = momentBean.getArticleId();
                content = momentBean.getArticleContent();
                articleType = momentBean.getArticleType();
                articleInfos = momentBean.getArticleInfo();
                nickName = momentBean.getNickName();
                userId = momentBean.getUserId();
                userLogo = momentBean.getImage();
            }
            // The new post is always type 0; the forwarded content lives only in forwardBean.
            switchContentType(0);
            setArticleType(0);
            forwardBean = new ForwardViewBean(toArticleId, articleType, content, articleInfos, nickName, userId, userLogo);
            forwardView.setData(forwardBean);
        }
    }

    /**
     * Plays a remote audio file of an edited post. Stopping it clears the media and returns the
     * post to text.
     */
    private void playAudioWithId(String audioUrl, long duration, String id) {
        dismissDialog();
        audioPlayView.setVisibility(View.VISIBLE);
        audioPlayView.setAudio(audioUrl, duration, id);
        //回调
        audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onStop() {
                clearMedia();
            }

            @Override
            public void onPlay(AudioPlayView audioPlayView) {
            }
        });
        updateSendEnabled();
    }

    /**
     * Plays a local recording or shared audio. Stopping it clears the media, so the audio entry is
     * removed.
     */
    private void playAudio(String audioUrl, long duration) {
        dismissDialog();
        audioPlayView.setVisibility(View.VISIBLE);
        audioPlayView.setLocalAudio(audioUrl, duration);
        //回调
        audioPlayView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onStop() {
                //清除音频记录
                clearMedia();
            }

            @Override
            public void onPlay(AudioPlayView audioPlayView) {


            }
        });
        updateSendEnabled();
    }

    /***
     * 加入链接
     */
    private void applyUrlLink() {
        // With no articleInfo yet, a link is built from the "url", "imgUrl" and "title" extras
        // (action 4). Each call appends to articleInfoList, and clearing the card runs clearMedia.
        if (articleInfo == null) {
          String url = getIntent().getStringExtra("url");
          String imgUrl = getIntent().getStringExtra("imgUrl");
          String title = getIntent().getStringExtra("title");
            articleInfo = new PostArticleInfoBean();
            articleInfo.setFileType(4);
            articleInfo.setUrl(url);
            articleInfo.setTitle(title);
            articleInfo.setImgUrl(imgUrl);
        }
        if (articleInfo != null) {
            if (articleInfoList == null) {
                articleInfoList = new ArrayList<>();
            }
            articleInfoList.add(articleInfo);
            setArticleType(4);
            switchContentType(4);
            urlLinkView.bind(articleInfo.getTitle(), articleInfo.getUrl(), articleInfo.getImgUrl(), articleInfo.getImgWidth());
            urlLinkView.setCallback(() -> PostMomentActivity.this.clearMedia());
        }
    }

    /**
     * Replaces the links with a single location entry and the files with one entry for the map
     * image, so the image is uploaded with the post.
     */
    private void applyLocationLink() {
    PostArticleInfoBean info = new PostArticleInfoBean();
      info.setFileType(6);
    info.setUrl(this.locationImgUrl);
      this.articleInfoList = new ArrayList<>();
      this.articleInfoList.add(info);
      setArticleType(6);
      switchContentType(6);
      this.locationMapView.bindLinkInfo(this.locationName, "", info);
      this.locationMapView.setCallback(() -> PostMomentActivity.this.clearMedia());
      this.fileInfoList = new ArrayList<>();
      this.fileInfoList.add(new FileInfoBean(this.articleInfoList.get(0).getUrl(), 0));
      updateSendEnabled();
    }

    @Override
    protected void onDestroy() {
        // Releases the audio views and the receiver. Video is released only for a video post.
        super.onDestroy();
        if (audioPlayView != null) {
            audioPlayView.release();
        }
        if (audioRecordView != null) {
            audioRecordView.release();
        }
        if (albumReceiver != null) {
            unregisterReceiver(albumReceiver);
        }
        //释放所有
        if (articleType == 2) {
            GSYVideoManager.releaseAllVideos();
        }
        // After the pending previews are removed, messageHandler is set to null; updateSendEnabled
        // checks for null and returns early.
        if (messageHandler != null) {
            cancelPendingMessages();
            messageHandler = null;
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Only a video post drives the shared video manager through pause and resume.
        if (articleType == 2) {
            GSYVideoManager.onPause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (articleType == 2) {
            GSYVideoManager.onResume();
        }
    }

    /**
     * Swaps the shared list to mentions and shows it empty while the debounced search is pending.
     */
    public void clearAtSearch() {
        atListRecycler.setAdapter(atListAdapter);
        atListAdapter.getData().clear();
        atListAdapter.notifyDataSetChanged();
        atFriendsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as clearAtSearch, for label suggestions.
     */
    public void clearLabelSearch() {
        atListRecycler.setAdapter(labelListAdapter);
        labelListAdapter.getData().clear();
        labelListAdapter.notifyDataSetChanged();
        atFriendsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Created on first use by getDelayedHandler and reused for all mention and label searches.
     */
    private Handler delayedHandler;

    /**
     * Creates the handler on first call, under a lock on the class object.
     */
    private Handler getDelayedHandler() {
        synchronized (PostMomentActivity.class) {
            if (delayedHandler == null) {
                return createDelayedHandler();
            }
            return delayedHandler;

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler createDelayedHandler() {
        // what 0 loads mentions and 1 loads labels, each as a fresh search for the key in obj.
        delayedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    viewModel.loadRemindList(false, (String) msg.obj);
                } else if (msg.what == 1) {
                    viewModel.loadLabelList(false, (String) msg.obj);
                }
            }
        };
        return delayedHandler;
    }

    /**
     * Removes any pending search of either kind, so only the newest keyword runs, 1000 ms later.
     * Example: typing "a" then "ab" within a second searches only "ab".
     */
    private void scheduleSearch(String key, int what) {
      Handler handler = this.getDelayedHandler();
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }

        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
      Message message = handler.obtainMessage();
        message.what = what;
        message.obj = key;
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Returns null for an empty path or a source that cannot be opened. Otherwise it returns the
     * frame getFrameAtTime picks, which may also be null. The retriever is released on both paths.
     */
    public static Bitmap decodeThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        //创建MediaMetadataRetriever对象
      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release only frees native resources; nothing to do on failure
            }
            return null;
        }
        // finally releases the retriever even when reading the frame throws.
        try {
            return retriever.getFrameAtTime();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release only frees native resources; nothing to do on failure
            }
        }
    }
}

/*
 * Builds the header of a post detail screen: it inflates one layout, caches its child views, and
 * fills them on each bindArticle call. bindArticle first fills the shared author, content, time
 * and like rows through bindBaseInfo, then either shows the forward card or picks a media block
 * from the article type. Clicks leave the view in two ways: the single OnClickListener passed in
 * by the host is attached to several views, while likes, shares and media taps reach Callback,
 * some of them through an internal MomentActionListener. Screen-based sizes are computed once at
 * construction, and the listener, the live video view and a first-play flag are kept across binds.
 */
package com.belvelio.sasa.post.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.activity.LocationActivity;
import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.ArticleLiveChecker;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.MomentActionListener;
import com.belvelio.sasa.post.adapter.MomentVideoHelper;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.TagUserBean;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.post.business.post.PostLikeListActivity;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewAtLabel;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

/**
 * Post detail page head view
 */
public class PostDetailHeadView extends LinearLayout {

    private View rootView;
    private PostLikeCommentView likeCommentView;
    private HeadImageView headImageView;    // 用户头像
    private PostTextViewAtLabel contentTextView;   // 帖子内容
    private TextView timeAddressText;       // 时间地点信息
    private TextView poweredText;
    private LinearLayout timeAddressLayout;
    private TextView nickNameText;          // 用户昵称
    private TextView feelingText;           // 心情表情
    private TextView tagUsersText;          //标记好友
    private ImageView statusImage;          //可见性 权限图标
    private AudioPlayView audioPlayView;
    private PicScrollView picScrollView;
    private PostUrlLinkViewV2 urlLinkView;
    private PostForwardCardView forwardCardView;
    private int screenWidth;
    private int videoHeight; // 视频的高
    private int picHeight; // 图片的高

    private CustomItemGSYVideoPlayer videoPlayer;   //视频播放器
    private ImageButton backButton;               // 返回按钮
    private ImageButton moreButton;               // 更多按钮
    private ActiveIconImageView activeIconView;   // 活动图标视图
    private View liveVideoView;
    private Context context;
    private TextView usernameText; // 用户账号
    private View.OnClickListener backClickListener;
    /**
     * Starts true and is cleared after the first startPlayback; showVideo reads it to skip a
     * rebind while a video is already playing.
     */
    private boolean firstVideoPlay = true;//视频是否加载过

    /**
     * Set by bindArticle before any show method runs, because the listeners those methods install
     * call it later.
     */
    private Callback callback;

    /**
     * Created lazily by initAdapter and then reused, so every media block forwards clicks through
     * the same instance.
     */
    private MomentActionListener adapter;

    public PostDetailHeadView(Context context) {
        this(context, null);
    }

    public PostDetailHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before initSize, because initSize reads the context field that initViews
     * assigns.
     */
    public PostDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initSize();
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initViews(Context context) {
        this.context = context;
        // The layout is attached to this LinearLayout, so rootView is this view itself and
        // findViewById on either one gives the same children.
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_post_moment_base_detail_item,
                this, true);
        this.likeCommentView = (PostLikeCommentView) rootView.findViewById(R.id.post_like_comment_view);
        this.headImageView = (HeadImageView) rootView.findViewById(R.id.header_img);
        this.contentTextView = (PostTextViewAtLabel) rootView.findViewById(R.id.tv_content_txt);
        this.timeAddressText = (TextView) rootView.findViewById(R.id.tv_time_address);
        this.poweredText = (TextView) rootView.findViewById(R.id.tv_powered);
        this.timeAddressLayout = (LinearLayout) rootView.findViewById(R.id.ll_time_address);
        this.nickNameText = (TextView) rootView.findViewById(R.id.tv_nick_name);
        this.feelingText = (TextView) rootView.findViewById(R.id.tv_feeling);
        this.tagUsersText = (TextView) rootView.findViewById(R.id.tv_tag_users);
        this.statusImage = (ImageView) rootView.findViewById(R.id.iv_status);
        this.audioPlayView = (AudioPlayView) rootView.findViewById(R.id.audio_play_view);
        this.picScrollView = (PicScrollView) rootView.findViewById(R.id.pic_scroll_view);
        this.urlLinkView = (PostUrlLinkViewV2) rootView.findViewById(R.id.url_link_view);
        this.forwardCardView = (PostForwardCardView) rootView.findViewById(R.id.post_forward_view);
        this.videoPlayer = rootView.findViewById(R.id.detail_player);
        this.backButton = (ImageButton) rootView.findViewById(R.id.btn_back);
        this.moreButton = (ImageButton) rootView.findViewById(R.id.btn_more);
        this.activeIconView = (ActiveIconImageView) rootView.findViewById(R.id.iv_active_icon);
        this.usernameText=(TextView)rootView.findViewById(R.id.tv_username);
    }

    /**
     * Builds the listener only once; later calls keep the first instance. Item clicks go to
     * callback.onItemClicked, like taps open the like list for the article, and
     * onItemClickWithTime hands the item to callback.onMoreClicked. The long-click, more and
     * comment hooks do nothing.
     */
    private void initAdapter() {
        if(adapter==null) {
            adapter = new MomentActionListener() {
                @Override
                public void onItemClick(MomentBean item, int position) {
                    callback.onItemClicked(item, position);
                }

                @Override
                public void onItemLongClick(MomentBean item, int position) {

                }

                @Override
                public void onMoreClick(MomentBean item, int position) {

                }

                @Override
                public void onLikeClick(MomentBean item, int position) {
                    PostLikeListActivity.startWithArticleId(context, item.getArticleId());
                }

                @Override
                public void onCommentClick(MomentBean item, int position) {

                }

                @Override
                public void onItemClickWithTime(MomentBean item, int position, long videoSeek) {
                    callback.onMoreClicked(item);
                }
            };
        }
    }

    /**
     * 初始化宽高
     */
    private void initSize() {
        // Worked example for a 1080 px wide screen: videoHeight = 1080 * 16 / 9 = 1920 and
        // picHeight = 1080 * 3 / 4 = 810. Both use integer division, so any fraction is dropped.
        this.screenWidth = hubert.guide.util.ScreenUtils.getScreenWidth(context);
        videoHeight = screenWidth * 16 / 9;
        picHeight = screenWidth * 3 / 4;
    }


    /**
     * Sets the listener on the back button only. bindBaseInfo later assigns the stored listener to
     * more views.
     */
    public void setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * 绑定数据
     */
    public void  bindArticle(MomentBean item, View.OnClickListener backClickListener,Callback callback) {

        // These fields are stored before binding, because the lambdas and anonymous listeners
        // created below read callback and backClickListener when a click happens, not when they
        // are built.
        this.backClickListener=backClickListener;
        this.callback=callback;
        bindBaseInfo(item);
        // A forwarded post always shows the forward card, whatever its own article type. Otherwise
        // types 0 to 6 pick text only, pictures, video, audio, link, live or location, and any
        // other value leaves the media views as they were.
        if (!item.isTransArticle()) {
            int articleType = item.getArticleType();
            switch (articleType) {
                case 0:
                    showTextOnly();
                    break;
                case 1:
                    showPicScroll(item);
                    break;
                case 2:
                    showVideo(item);
                    break;
                case 3:
                    showAudio(item);
                    break;
                case 4:
                    showLink(item);
                    break;
                case 5:
                    // 直播状态为 2 时按视频展示
                    List<PostArticleInfoBean> articleInfos = item.getArticleInfo();
                    // A null or empty info list gives null here, so such a live post falls through
                    // to showLive.
                    PostArticleInfoBean articleInfoBean = articleInfos != null && articleInfos.size() > 0 ? articleInfos.get(0) : null;
                    if (articleInfoBean != null && articleInfoBean.getLiveSate() == 2) {
                        showVideo(item);
                    } else {
                        showLive(item);
                    }
                    break;
                case 6:
                    showLocation(item);
                    break;
                default:
                    break;
            }
        } else {
            showForward(item);
        }

    }


    /**
     * 绑定基础信息
     */
    public void bindBaseInfo(MomentBean item) {
        String nickName = item.getNickName();
        nickNameText.setText(nickName);
        // The icon shows only when the post belongs to the signed-in user; see setPrivacyIcon.
        setPrivacyIcon(item.getUserId(), item.getViewable(), statusImage);
        // 头像
        headImageView.setHeadImage(item.getUserType(), item.getUserId(), item.getImage(), item.getActiveType());
        // --标记好友
        final List<TagUserBean> tagUserBeans = item.getTagList();
        // An empty tag list hides the row in the same way as a null one, so a rebind never leaves
        // stale names on screen.
        if (tagUserBeans != null && tagUserBeans.size() > 0) {
            tagUsersText.setText(joinTagNames(tagUserBeans));
            tagUsersText.setVisibility(VISIBLE);
        } else {
            tagUsersText.setVisibility(GONE);
        }

        //feeling
        FeelingListBean feelBean = item.getEmoji();
        if (feelBean != null) {
            // 存在emoji
            // 获取表情
            feelingText.setText(feelBean.getFeelingValue());
            feelingText.setVisibility(VISIBLE);
        } else {
            feelingText.setVisibility(GONE);
        }
        // 活动类型
        activeIconView.setActiveIcon(item.getActiveIcon(), item.getActiveType());
        //Google 翻译
        View googleTransView = findViewById(R.id.root_translation);
        // The translation block stays hidden for live posts and for posts with empty content. When
        // it is shown, the logo row inside it appears only if a translated text exists.
        if (ArticleLiveChecker.isLiveArticle(item)) {
            googleTransView.setVisibility(GONE);
        } else {
            googleTransView.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(item.getArticleContent())) {
                googleTransView.setVisibility(GONE);
            } else {
                LinearLayout googleLayout = findViewById(R.id.ll_google_logo);
                googleTransView.setVisibility(VISIBLE);
                if (StringUtils2.isNotEmpty(item.getArticleContentTranslation())) {
                    googleLayout.setVisibility(VISIBLE);
                } else {
                    googleLayout.setVisibility(GONE);
                }
            }
        }
        if (!TextUtils.isEmpty(item.getArticleContent()) && !ArticleLiveChecker.isLiveArticle(item)) {
            //内容不为空  且不是直播文章
            contentTextView.setVisibility(VISIBLE);
            // When a translation exists it replaces the original text entirely. Mentions and
            // labels are only applied to the original text.
            if (TextUtils.isEmpty(item.getArticleContentTranslation())) {
                //原内容
                contentTextView.setTextWithParts(item.getArticleContent(), item.getHintUserList(), item.getLabelList());
            } else {
                //翻译内容
                contentTextView.setTranslationText(item.getArticleContentTranslation());
            }
        } else {
            contentTextView.setVisibility(GONE);
        }
        String address = TimeUtil.formatWithSuffix(item.getCreateTime(), item.getLocation());
        // Resets the defaults first (powered text hidden, time row shown), so that the ad branch
        // below only has to override them.
        poweredText.setVisibility(GONE);
        timeAddressLayout.setVisibility(VISIBLE);
        if (StringUtils2.isNotEmpty(address)) {
            timeAddressText.setText(TimeUtil.formatWithSuffix(item.getCreateTime(), item.getLocation()));
            timeAddressText.setVisibility(VISIBLE);
        } else {
            timeAddressText.setVisibility(GONE);
        }
        String userIdCur = UserCookies.getInstance().getUserId();
        // The post counts as the viewer's own only if both the user id and the user type match.
        boolean isCusUser = userIdCur.equals(item.getUserId()) && PostPrefs.getInstance().getUserType() == item.getUserType();
        // For an ad seen by someone else, the whole time row is hidden and only the powered label
        // remains. The owner of the ad sees both the time row and the label.
        if (item.isMomentAd()) {
            //广告展示逻辑
            if (!isCusUser) {
                //不是自己
                timeAddressText.setVisibility(GONE);
                poweredText.setVisibility(VISIBLE);
                timeAddressLayout.setVisibility(GONE);
            } else {
                //自己的广告
                timeAddressText.setVisibility(VISIBLE);
                poweredText.setVisibility(VISIBLE);
                timeAddressLayout.setVisibility(VISIBLE);
            }
        }

        if (ArticleLiveChecker.isLiveArticle(item)) {
            //直播文章隐藏赞  评论  图标
            likeCommentView.setVisibility(GONE);
        } else {
            //普通文章显示
            likeCommentView.setVisibility(VISIBLE);
            // The like row is rebound on each call with a fresh listener. Every handler checks
            // callback for null, so a bindBaseInfo call made without bindArticle does not crash
            // when tapped.
            likeCommentView.bindWithListener(item, new PostLikeCommentView.OnLikeActionListener() {
                @Override
                public void onLikeClick(MomentBean bean, int position) {
                    if (callback != null) {
                        callback.onCommentClicked();
                    }
                }

                @Override
                public void onLikeListClick(MomentBean bean) {
                    if (callback != null) {
                        callback.onLikeClicked();
                    }
                }

                @Override
                public void onCommentClick(MomentBean bean) {
                    if (callback != null) {
                        callback.onDeleteClicked();
                    }
                }

                @Override
                public void onShareClick(MomentBean bean, int position) {
                    if (callback != null) {
                        callback.onShareClicked(bean);
                    }
                }
            });
        }

        // Back, more, avatar, link card and tag row all share the one listener, so the host has to
        // tell them apart by the view it receives.
        backButton.setOnClickListener(backClickListener);
        moreButton.setOnClickListener(backClickListener);
        headImageView.setOnClickListener(backClickListener);

        urlLinkView.setOnClickListener(backClickListener);

        tagUsersText.setOnClickListener(backClickListener);
        String username=item.getUsername();
        // An empty username leaves the visibility of this field unchanged.
        if(!TextUtils.isEmpty(username)) {
            usernameText.setText("@" + username);
            usernameText.setVisibility(VISIBLE);
        }
    }

    /**
     * 广告预览模式下不展示的信息
     */
    public void showAdPreview() {
        // Call this after bindArticle: bindBaseInfo makes the time row and the like row visible
        // again, so a later bind would undo this preview layout.
        headImageView.setVisibility(GONE);
        timeAddressLayout.setVisibility(GONE);
        activeIconView.setVisibility(GONE);
        statusImage.setVisibility(GONE);
        feelingText.setVisibility(GONE);
        tagUsersText.setVisibility(GONE);
        moreButton.setVisibility(GONE);
        likeCommentView.setVisibility(GONE);
        findViewById(R.id.ll_ad_info).setVisibility(GONE);
        findViewById(R.id.view_line0).setVisibility(GONE);
        nickNameText.setText(StringUtils2.getString(R.string.post_txt_ad_preview_your_promotion));
    }

    /**
     * The picture block gets the shared listener, so taps on a picture reach
     * callback.onItemClicked.
     */
    private void showPicScroll(MomentBean item) {
        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, true);
        setViewVisible(R.id.audio_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);
        initAdapter();
        picScrollView.bindMoment(item, screenWidth, videoHeight, adapter);
    }

    private void showTextOnly() {
        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);
    }

    private void showAudio(MomentBean item) {
        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, true);
        setViewVisible(R.id.ll_live_end_tips, false);

        // A null or empty list hides the player; otherwise the player takes the first entry.
        List<PostArticleInfoBean> infos = item.getArticleInfo();
        if (infos != null && infos.size() > 0) {
            if (infos.size() > 0) {
                String url = infos.get(0).getUrl();
            }
            // The player receives the first info entry and the article id; any further entries are
            // ignored.
            audioPlayView.setArticleInfo(infos.get(0), item.getArticleId());
            audioPlayView.setVisibility(VISIBLE);
        } else {
            audioPlayView.setVisibility(GONE);
        }

    }

    private void showVideo(MomentBean item) {
        //连续请求的时候不在自动播放视频
        if (!firstVideoPlay && GSYVideoManager.instance().isPlaying()) {
            return;
        }
        // The live view exists only after showLive has inflated it, so this step is skipped for
        // posts that were never shown as live.
        try {
            if (liveVideoView != null) {
                liveVideoView.setVisibility(GONE);//直播view
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, true);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);
        List<PostArticleInfoBean> articleInfos = item.getArticleInfo();
        MomentVideoHelper videoHelper = new MomentVideoHelper(this.context, 0,
                videoPlayer, articleInfos, picHeight, screenWidth, item.getArticleId(), item);
        // Must run before the player callbacks are set, because both the progress callback and the
        // blank-tap callback dereference adapter.
        initAdapter();
        videoPlayer.setCallback(() -> {
            reportVideoProgress(item);
        });

        videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onClickBlank(String url, Object... objects) {
                // A blank tap passes the current play position through
                // adapter.onItemClickWithTime, which ends up at callback.onMoreClicked.
                adapter.onItemClickWithTime(item, 0, videoPlayer.getCurrentPositionWhenPlaying());
            }

            @Override
            public void onStartPrepared(String s, Object... objects) {

            }

            @Override
            public void onPrepared(String s, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String s, Object... objects) {

            }

            @Override
            public void onClickStartError(String s, Object... objects) {

            }

            @Override
            public void onClickStop(String s, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickResume(String s, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String s, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String s, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String s, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String s, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String s, Object... objects) {

            }

            @Override
            public void onPlayError(String s, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String s, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String s, Object... objects) {

            }

            @Override
            public void onAutoComplete(String s, Object... objects) {

            }
        });
        // Playback starts only after both callbacks are in place, so early progress or tap events
        // are not lost.
        videoHelper.startPlayback();
        //播放过后改为false
        if (firstVideoPlay) {
            firstVideoPlay = false;
        }
    }

    /**
     * Sends the current play position through the same onItemClickWithTime path that a blank tap
     * uses.
     */
    private void reportVideoProgress(MomentBean item) {
            adapter.onItemClickWithTime(item, 0, videoPlayer.getCurrentPositionWhenPlaying());

    }

    /**
     * 视频直播
     */
    private void showLive(MomentBean item) {
        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, false);

        PostArticleInfoBean liveInfoBean = null;
        List<PostArticleInfoBean> articleInfos = item.getArticleInfo();
        // A null or empty list leaves liveInfoBean null, which counts as "not ended" and shows the
        // live player.
        if (articleInfos != null && articleInfos.size() > 0) {
            liveInfoBean = articleInfos.get(0);
        }
        //直播结束
        if (liveInfoBean != null && liveInfoBean.getLiveSate() == 1) {
            setViewVisible(R.id.ll_live_end_tips, true);
            if (liveVideoView != null) {
                liveVideoView.setVisibility(GONE);
            }
        } else {
            setViewVisible(R.id.ll_live_end_tips, false);
            // A ViewStub can be inflated only once, so the inflated view is cached in
            // liveVideoView and reused on later binds.
            if (liveVideoView == null) {
                ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.view_stub_live_video);
                liveVideoView = viewStub.inflate();
            }
            liveVideoView.setVisibility(VISIBLE);
            PostLiveVideoItemView itemView = liveVideoView.findViewById(R.id.postLiveVideoItemView);
            itemView.bindLiveInfo(item, picHeight, screenWidth);

        }
    }

    private void showLocation(MomentBean item) {
        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);
        setViewVisible(R.id.post_location_map_view, true);
        PostLocationMapView item_map_view = rootView.findViewById(R.id.post_location_map_view);
        List<PostArticleInfoBean> articleInfos = item.getArticleInfo();
        // With no info entries, the map view is shown empty and has no click handler.
        if (articleInfos != null && articleInfos.size() > 0) {
            PostArticleInfoBean linkInfoBean = articleInfos.get(0);
            String locationName = item.getLocation();
            String locationDetail = "";
            item_map_view.bindLinkInfo(locationName, locationDetail,linkInfoBean);
            item_map_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    double latitude;
                    double longitude;
                    // A coordinate string that does not parse as a number stops the click here,
                    // before anything opens.
                    try {
                        latitude = Double.parseDouble(item.getLatitude());
                        longitude = Double.parseDouble(item.getLongitude());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    String desc = item.getLocation();
                    //点击跳转到地图
                    LocationActivity.start(context, latitude, longitude, desc, "");
                }
            });
        }

    }

    private void showLink(MomentBean item) {
        setViewVisible(R.id.url_link_view, true);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);

        // Only the first info entry is used, and a null entry leaves the link view without bound
        // data.
        if (item.getArticleInfo() != null && item.getArticleInfo().size() > 0) {
            PostArticleInfoBean bean = item.getArticleInfo().get(0);
            if (bean != null) {
                urlLinkView.bind(bean.getTitle(),bean.getUrl(), bean.getImgUrl(), bean.getImgWidth());
            }
        }
    }

    private void showForward(MomentBean item) {
        setViewVisible(R.id.post_forward_view, true);
        setViewVisible(R.id.url_link_view, false);
        setViewVisible(R.id.detail_player, false);
        setViewVisible(R.id.pic_scroll_view, false);
        setViewVisible(R.id.audio_play_view, false);
        setViewVisible(R.id.ll_live_end_tips, false);
        //设置分享 展示逻辑
        MomentBean.ForwardBean forward = item.getTransArticleBo();
        if (forward != null) {
            // Example: on a 1080 px screen at density 3, 30 dp is 90 px, so cardWidth = 990 and
            // cardHeight = 990 * 5 / 4 = 1237, with integer division dropping the .5.
            int cardWidth = hubert.guide.util.ScreenUtils.getScreenWidth(context) - hubert.guide.util.ScreenUtils.dp2px(context, 30);
            int cardHeight = cardWidth * 5/4;
            forwardCardView.bind(forward, cardWidth, cardHeight);
            // Tapping the card opens a new detail screen for the forwarded article's id, not for
            // this post.
            forwardCardView.setOnClickListener(v -> {
                onForwardClick(forward, v);
            });
        }
    }

    private void onForwardClick(MomentBean.ForwardBean forward, View v) {
        PostDetailActivity.start(context, forward.getArticleId());
    }

    /**
     * The id must exist in the inflated layout, because the result of findViewById is used without
     * a null check.
     */
    public void setViewVisible(int id, boolean b) {
        rootView.findViewById(id).setVisibility(b ? VISIBLE : GONE);
    }

    private void setPrivacyIcon(String momentUserId, int viewable, ImageView statusImage) {
        if (TextUtils.equals(UserCookies.getInstance().getUserId(), momentUserId)) {
            statusImage.setVisibility(VISIBLE);
        } else {
            statusImage.setVisibility(GONE);
            return;
        }
        // Values 1 to 5 each pick their own drawable, and any other value hides the icon even on
        // the user's own post.
        if (viewable == 2) {
            statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_moment_private));
        } else if (viewable == 1) {
            statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_moment_public));
        } else if (viewable == 3) {
            statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_moment_followers));
        } else if (viewable == 4) {
            statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_moment_viewable_by));
        } else if (viewable == 5) {
            statusImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.post_icon_moment_no_see_by));
        } else {
            statusImage.setVisibility(GONE);
        }
    }

    /**
     * Joins nicknames with a middle dot between them and none after the last one, for example A,
     * B, C gives "A·B·C". A single tag gives just the name.
     */
    private String joinTagNames(List<TagUserBean> tagUserBeans) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tagUserBeans.size(); i++) {
            sb.append(tagUserBeans.get(i).getNick());
            if (i != tagUserBeans.size() - 1) {
                //不是最后一位 拼接上分隔符
                sb.append("\u00b7");
            }
        }
        return sb.toString();
    }

    public void releaseAudio() {
        if (audioPlayView != null) {
            // Any exception from reset is printed and swallowed, so releasing audio never throws
            // to the caller.
            try {
                audioPlayView.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the host screen. It receives like, share and media events that are raised
     * from the like row and from the media blocks.
     */
    public interface Callback {
        void onItemClicked(MomentBean item, int position);

        void onCommentClicked();

        void onLikeClicked();

        void onShareClicked(MomentBean bean);

        void onMoreClicked(MomentBean item);

        void onDeleteClicked();
    }
}

/*
 * Shows a full-screen, story-style viewer of users' expired posts. There is one ViewPager page per
 * user entry decoded from the launch intent's JSON. Each page steps through that user's moments
 * one at a time above a segmented progress bar. The view model loads each page's moments when it
 * is first selected, and the LiveData observer writes the result into expiredPosts and shows the
 * first moment. showMoment and onPageSelected take a view from ArticleViewPool, bind it by article
 * type in bindMoment, and start advancing. Text-like types advance on the handler-driven
 * progressTask timer, images once they load, and video and audio from player callbacks, all ending
 * in showNext. currentIndex plus each page's curShowPosition is the shared cursor. Taps on either
 * half of the screen, together with the pause and resume callbacks, move or stop that cursor.
 */
package com.belvelio.sasa.post.business.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.view.HackyViewPager;
import com.belvelio.sasa.post.ArticleViewPool;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.VideoLogger;
import com.belvelio.sasa.post.adapter.ExpiredPagerAdapter;
import com.belvelio.sasa.post.business.bean.ExpirePostData;
import com.belvelio.sasa.post.business.bean.ExpirePostLiveData;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoListRequestData;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentState;
import com.belvelio.sasa.post.business.user.UserNavigator;
import com.belvelio.sasa.post.business.view.AudioPlayer;
import com.belvelio.sasa.post.business.view.ExpiredPostProgressBarLayout;
import com.belvelio.sasa.post.business.view.ExpiredTopView;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.PostLikeCommentView;
import com.belvelio.sasa.post.business.view.photoview.ExpirePhotoView;
import com.belvelio.sasa.post.business.view.photoview.listener.PhotoScaleListener;
import com.belvelio.sasa.post.business.view.video.CustomExpireGSYVideoPlayer;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * Keeps two parallel lists indexed by pager position: pageViews holds the view each page displays
 * and expiredPosts holds its data. initPager fills both with one placeholder per user entry, and
 * later code replaces entries in place with set(), so both lists stay the length of userDataList.
 */
public class PostExpiredActivity extends AbsLifecycleActivity<PostExpiredViewModel> {
    /**
     * Pager page whose moments are on screen. It starts from the "index" extra and is updated in
     * onPageSelected. Almost every method reads the current moment as
     * expiredPosts.get(currentIndex) at its curShowPosition.
     */
    private int currentIndex = 0;
    private ExpiredPagerAdapter pagerAdapter;
    private HackyViewPager viewPager;
    private List<View> pageViews;
    private List<ExpirePostData> expiredPosts;
    private ExpiredPostProgressBarLayout progressLayout;
    private TextView contentText;
    private ExpiredTopView topView;
    private PostLikeCommentView likeCommentView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, recorded by touchListener. clickListener
     * needs them because OnClickListener itself receives no coordinates.
     */
    private int tapX;
    private int tapY;
    /**
     * Player inside the currently bound video view, or null when none is bound. pauseVideo and
     * resumeVideo reach playback through it, and releasePlayer releases it and sets it back to
     * null.
     */
    private CustomExpireGSYVideoPlayer videoPlayer;
    /**
     * Set true by showNext and showPrevious just before they move the pager. While it is true,
     * onPageSelected skips removing progressTask and releasing the player. onPageSelected always
     * resets it to false at its end.
     */
    private boolean skipPageChange;
    /**
     * Time of the last progress-bar update made from audio or video callbacks. Both callbacks
     * share it to limit updates to one per 100 ms.
     */
    private long lastTapTime;
    // 此页面点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The coordinates come from the ACTION_DOWN of the same gesture, which touchListener
            // saw before the click was dispatched.
            onScreenTap(tapX, tapY);
        }
    };
    // 此页面触摸事件
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tapX = (int) event.getRawX();
                tapY = (int) event.getRawY();
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and clickListener fires.
            return false;
        }
    };
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the activity. progressTask and all bar updates therefore run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Polls every 100 ms. Each run ticks the segment of the current moment, then either reposts
     * itself or, once that segment reports complete, calls showNext and stops. The next timed
     * moment gets a fresh post from startProgress.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            // The position is read on every run rather than captured, so the tick always lands on
            // whichever moment is current at that moment.
            int pos = expiredPosts.get(currentIndex).getCurShowPosition();
            progressLayout.tick(pos);
            if (progressLayout.isComplete(pos)) {
                showNext();
            } else {
                // 判定是否播放完毕
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Set only in onPause, so onResume resumes playback after a real pause and not on the first
     * resume after onCreate, when no page has loaded yet.
     */
    private boolean paused;
    /**
     * One entry per pager page, decoded from the JSON extra. The userId and userType at position i
     * drive loadData for page i, and the whole entry is passed to fillExpireMoments when page i's
     * result arrives.
     */
    private List<ExpireUserInfoListRequestData.ExpirePostSimpleData> userDataList;

    /**
     * The index must be a valid position in the decoded list, because initView immediately calls
     * userDataList.get(index). userDataJson must be a JSON array of ExpirePostSimpleData.
     */
    public static void launch(Context context, int index, String userDataJson) {
        Intent intent = new Intent(context, PostExpiredActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("userDataJson", userDataJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //声明 全屏，隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_post_expired);
        initView();
    }

    public void initView() {
        // Views and listeners are set up, and initPager builds the placeholder lists, before
        // loadData runs. The LiveData result writes into expiredPosts by position, so those lists
        // must already hold one slot per user entry.
        currentIndex = getIntent().getIntExtra("index", 0);
        String userDataJson = getIntent().getStringExtra("userDataJson");
        // The anonymous TypeToken subclass captures the full generic List type, so Gson builds
        // ExpirePostSimpleData elements instead of generic maps.
        userDataList = GsonProvider.getGson().fromJson(userDataJson, new TypeToken<List<ExpireUserInfoListRequestData.ExpirePostSimpleData>>() {
        }.getType());
        topView = findViewById(R.id.expired_top_view);
        likeCommentView = findViewById(R.id.post_like_comment_view);
        likeCommentView.applyWhiteTheme();
        viewPager = findViewById(R.id.viewPager);
        progressLayout = findViewById(R.id.progress_layout);
        contentText = findViewById(R.id.post_content_tv);
        initListeners();
        initPager();
        // Only the starting page is requested here. Every other page is requested from
        // onPageSelected the first time it is selected while its moment list is still null.
        loadData(currentIndex, userDataList.get(currentIndex).getUserId(), userDataList.get(currentIndex).getUserType());
    }

    private void initListeners() {
        // 页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 如果切换了页面，要取消所有的任务
                if (!skipPageChange) {
                    handler.removeCallbacks(progressTask);
                    releasePlayer();
                }
                // A non-null moment list means the page has loaded. A loaded page is rebuilt from
                // moment 0 every time it is selected, whatever position it was left at.
                if (expiredPosts.get(position).getExpireMomentBeanList() != null) {
                    expiredPosts.get(position).setCurShowPosition(0);
                    MomentBean moment = expiredPosts.get(position).getExpireMomentBeanList().get(0);
                    // A null view from the pool closes the activity, the same outcome as in
                    // showMoment.
                    View view = ArticleViewPool.getInstance().obtainView(PostExpiredActivity.this, moment);
                    if (view == null) {
                        finish();
                        return;
                    }
                    view.setOnClickListener(clickListener);
                    view.setOnTouchListener(touchListener);
                    // Swaps this page's entry in pageViews for the bound moment view and notifies
                    // the adapter, so the pager can display it in place of the placeholder.
                    pageViews.set(position, view);
                    pagerAdapter.notifyDataSetChanged();
                    // Sets one segment per moment before binding. bindMoment and startProgress
                    // address segments by moment position, for example segment 0 here.
                    progressLayout.setSegmentCount(expiredPosts.get(position).getExpireMomentBeanList().size());
                    // Must be assigned before bindMoment and startProgress, because both look up
                    // expiredPosts.get(currentIndex).
                    currentIndex = position;
                    bindMoment(view, moment);
                    startProgress();
                } else {
                    // Loads asynchronously. Because currentIndex is set to this position just
                    // below, onExpirePostLoaded recognises the result as the current page when it
                    // arrives.
                    loadData(position, userDataList.get(position).getUserId(), userDataList.get(position).getUserType());
                }
                currentIndex = position;
                skipPageChange = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topView.setCallback(new ExpiredTopView.OnTopActionListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onMoreClick(MomentBean moment) {
                // Builds a bottom sheet with a single report entry. onItemSelected casts
                // item.extra to Integer and acts only in case 0.
                ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
                items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_report), 0, R.drawable.post_icon_dialog_report));
                DialogBottom dialogBottom = new DialogBottom(activity, items);
                dialogBottom.setListener(new DialogBottom.BottomItemListener() {
                    @Override
                    public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int pos) {
                        switch (((Integer) item.extra)) {
                            case 0: {
                                MomentUtils.reportMoment(PostExpiredActivity.this, moment);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                dialogBottom.show();

            }
        });
        likeCommentView.setCallBack(new PostLikeCommentView.OnLikeActionListener() {
            @Override
            public void onLikeClick(MomentBean moment, int pos) {
                // An isLike value of 1 counts as liked. The request goes out and the local state
                // is flipped at once; if the request fails, the observers in observeViewModel call
                // refreshMoments with the opposite value to put it back.
                if (moment.getIsLike() == 1) {
                    viewModel.cancelLike(moment.getArticleId());
                    refreshMoments(moment.getArticleId(), false);
                } else {
                    viewModel.addLike(moment.getArticleId());
                    refreshMoments(moment.getArticleId(), true);
                }
            }

            @Override
            public void onLikeListClick(MomentBean moment) {
                PostLikeListActivity.startWithArticleId(context, moment.getArticleId());
            }

            @Override
            public void onShareClick(MomentBean moment, int pos) {
                MomentDialogHelper.showShareMenu(moment, activity, new MomentDialogHelper.MomentShareListener() {
                    @Override
                    public void onShareToOtherApp() {
                        // Only the share-to-other-app path goes through the view model; its result
                        // comes back through getShareSuccess and showAlert.
                        viewModel.shareArticle(moment.getArticleId());
                    }

                    @Override
                    public void onShareToChat() {
                        MomentUtils.sendMomentToChat(moment);
                    }
                });
            }

            @Override
            public void onCommentClick(MomentBean moment) {
                PostDetailActivity.startWithMoment(PostExpiredActivity.this, moment.getArticleId(), moment);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set before pausing so that the next onResume knows to call resumeVideo.
        paused = true;
        pauseVideo();
    }

    /**
     * Stops whatever drives the current moment. When the moment is forwarded, the forwarded
     * article's type decides: 2 pauses the video player and 3 pauses the AudioPlayer singleton.
     * progressTask is removed in every case, which stops timed advance. Nothing happens when the
     * page has no moment list yet.
     */
    private void pauseVideo() {
        ExpirePostData expirePostData = expiredPosts.get(currentIndex);
        if (expirePostData != null) {
            int pos = expirePostData.getCurShowPosition();
            List<MomentBean> beans = expirePostData.getExpireMomentBeanList();
            if (beans != null) {
                MomentBean bean = beans.get(pos);
                int type = bean.isTransArticle() ? bean.getTransArticleBo().getArticleType() : bean.getArticleType();
                // 视频需要停止
                if (type == 2 && videoPlayer != null) {
                    videoPlayer.onVideoPause();
                } else if (type == 3) {
                    AudioPlayer.getInstance().pause();
                }
                handler.removeCallbacks(progressTask);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从其他页面返回，如果满足播放条件就播放
        if (paused) {
            paused = false;
            resumeVideo();
        }
    }

    /**
     * Mirrors pauseVideo, with one difference for forwarded moments whose original is expired,
     * deleted or offline. Those get type -1 and fall into the timer branch, matching
     * startProgress, which also times such moments.
     */
    private void resumeVideo() {
        ExpirePostData expirePostData = expiredPosts.get(currentIndex);
        if (expirePostData != null) {
            int pos = expirePostData.getCurShowPosition();
            List<MomentBean> beans = expirePostData.getExpireMomentBeanList();
            if (beans != null) {
                MomentBean bean = beans.get(pos);
                int type = bean.isTransArticle() ? bean.getTransArticleBo().getArticleType() : bean.getArticleType();
                if (bean.isTransArticle()) {
                    int state = bean.getTransArticleBo().getState();
                    if (MomentState.checkState(state, MomentState.EXPIRE.getCode())
                            || MomentState.checkState(state, MomentState.DELETE.getCode())
                            || MomentState.checkState(state, MomentState.OFFLINE.getCode())) {
                        type = -1;
                    }
                }
                // 视频需要播放
                if (type == 2 && videoPlayer != null) {
                    // CURRENT_STATE_PAUSE resumes the existing player in place. Any other state restarts
                    // playback, seeking to the value held by this moment's segment bar.
                    if (videoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PAUSE) {
                        // The argument false is passed straight to the player's onVideoResume.
                        videoPlayer.onVideoResume(false);
                    } else {
                        ProgressBar pb = (ProgressBar) progressLayout.getChildAt(pos);
                        videoPlayer.setSeekOnStart(pb.getProgress());
                        videoPlayer.startPlayLogic();
                    }
                } else if (type == 3) {
                    // Resumes the AudioPlayer singleton, which keeps the listener bindAudio set,
                    // so progress and completion callbacks continue to reach this activity.
                    AudioPlayer.getInstance().resume();
                } else {
                    // 其他类型的继续自动轮播
                    handler.post(progressTask);
                }
            }
        }
    }

    /**
     * Called from onDestroy. It releases both players, clears the shared ArticleViewPool, and
     * removes the timer and then every remaining callback and message on the handler.
     */
    private void release() {
        releasePlayer();
        ArticleViewPool.getInstance().clear();
        handler.removeCallbacks(progressTask);
        progressTask = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The position is passed along so the LiveData result can be written back into the right slot
     * of expiredPosts.
     */
    private void loadData(int position, String userId, int userType) {
        viewModel.loadExpireArticles(position, userId, userType);
    }

    /**
     * Starts the timer only for moments that advance on time. Forwarded moments whose original is
     * expired, deleted or offline always use the timer. Otherwise types 0, 4, 100 and 101 do,
     * types 1 to 3 start nothing here, and any other type starts nothing at all.
     */
    private void startProgress() {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        int type = bean.isTransArticle() ? bean.getTransArticleBo().getArticleType() : bean.getArticleType();
        if (bean.isTransArticle()) {
            int state = bean.getTransArticleBo().getState();
            boolean expire = MomentState.checkState(state, MomentState.EXPIRE.getCode());
            boolean deleted = MomentState.checkState(state, MomentState.DELETE.getCode());
            boolean offline = MomentState.checkState(state, MomentState.OFFLINE.getCode());
            if (expire || deleted || offline) {
                // Every timed segment uses the same value, 5000.
                progressLayout.startAutoProgress(pos, 5000);
                handler.post(progressTask);
                return;
            }
            type = bean.getTransArticleBo().getArticleType();
        }
        switch (type) {
            case 0:
            case 4: {
                progressLayout.startAutoProgress(pos, 5000);
                handler.post(progressTask);
                break;
            }
            // Type 1 starts its timer from bindImage's onResourceReady once the picture loads.
            // Types 2 and 3 advance from the video and audio callbacks set in bindVideo and
            // bindAudio.
            case 1:
            case 2:
            case 3: {
                break;
            }
            case 100:
            case 101: {
                progressLayout.startAutoProgress(pos, 5000);
                handler.post(progressTask);
                break;
            }
        }
    }

    /**
     * Calls bindContent first so the top bar, like bar and caption are reset for this moment;
     * types 100 and 101 then hide the like bar again. Which binder runs depends on the resolved
     * type, for example a forwarded moment with original type 1 runs bindImage.
     */
    private void bindMoment(View view, MomentBean moment) {
        bindContent(moment);
        int type;
        if (moment.isTransArticle()) {
            MomentBean.ForwardBean forwardBean = moment.getTransArticleBo();
            int state = forwardBean.getState();
            boolean expire = MomentState.checkState(state, MomentState.EXPIRE.getCode());
            boolean deleted = MomentState.checkState(state, MomentState.DELETE.getCode());
            boolean offline = MomentState.checkState(state, MomentState.OFFLINE.getCode());
            if (expire || deleted || offline) {
                // 状态异常，正常显示。分享当前文章的样式，但是显示无法查看
                type = -1;
            } else {
                // 状态正常，分享原文章类型的样式
                type = forwardBean.getArticleType();
            }
        } else {
            type = moment.getArticleType();
        }
        // There is no default case. Type -1 and unlisted types get only the bindContent updates on
        // top of the view ArticleViewPool produced.
        switch (type) {
            case 0: {
                bindText(view);
                break;
            }
            case 1: {
                bindImage(view);
                break;
            }
            case 2: {
                bindVideo(view);
                break;
            }
            case 3: {
                bindAudio(view);
                break;
            }
            case 4: {
                bindLinkArticle(view);
                break;
            }
            case 100: {
                bindMoreExpire(view);
                break;
            }
            case 101: {
                showTopOnly();
                break;
            }
        }
    }

    /**
     * Hides the like bar and sets the top bar again with the moment at the cursor, which is the
     * same moment bindContent just showed.
     */
    private void showTopOnly() {
        likeCommentView.setVisibility(View.GONE);
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        topView.setData(bean);
    }

    /**
     * Hides the like bar and wires the tv_more_expire view. The click reads the cursor when it
     * happens, not when the view was bound, and opens that moment's user page.
     */
    private void bindMoreExpire(View view) {
        likeCommentView.setVisibility(View.GONE);
        view.findViewById(R.id.tv_more_expire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = expiredPosts.get(currentIndex).getCurShowPosition();
                String userId = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos).getUserId();
                int userType = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos).getUserType();
                // 完整用户信息
                UserNavigator.openUserPage(context, userId, userType);
            }
        });
    }

    /**
     * Forwarded moments hide the caption; their text goes into the page view through the type
     * binders, via tv_forward_content or tv_transfer_content.
     */
    private void bindContent(MomentBean bean) {
        topView.setData(bean);
        likeCommentView.setVisibility(View.VISIBLE);
        likeCommentView.setData(bean);
        topView.setVisibility(View.VISIBLE);
        if (bean.isTransArticle()) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(bean.getArticleContent());
        }
    }

    /**
     * Takes the title and URL from the first article-info entry, from the forwarded article when
     * the moment is forwarded. The list must be non-empty, since get(0) is called unconditionally.
     */
    private void bindLinkArticle(View view) {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        if (bean.isTransArticle()) {
            bindForwardHead(view, bean);
            MomentBean.ForwardBean forwardBean = bean.getTransArticleBo();
            List<PostArticleInfoBean> articleInfos = forwardBean.getArticleInfo();
            PostArticleInfoBean linkInfo = articleInfos.get(0);
            TextView linkTv = view.findViewById(R.id.tv_link_name);
            TextView urlTv = view.findViewById(R.id.tv_url);
            linkTv.setText(linkInfo.getTitle());
            urlTv.setText(linkInfo.getUrl());
        } else {
            TextView linkTv = view.findViewById(R.id.tv_link_name);
            TextView urlTv = view.findViewById(R.id.tv_url);
            PostArticleInfoBean linkInfo = bean.getArticleInfo().get(0);
            linkTv.setText(linkInfo.getTitle());
            urlTv.setText(linkInfo.getUrl());
        }
    }

    /**
     * Shows the forwarded article's author head and nickname inside the page view, for the
     * forwarded branches of the type binders.
     */
    private void bindForwardHead(View parent, MomentBean bean) {
        HeadImageView headImageView = parent.findViewById(R.id.img_forward_head);
        TextView nameTv = parent.findViewById(R.id.tv_name);
        ImageView typeIv = parent.findViewById(R.id.post_icon);
        MomentBean.ForwardBean forward = bean.getTransArticleBo();
        headImageView.setHeadImage(forward.getUserType(), forward.getFendanoId(), forward.getHead(), forward.getActiveType());
        nameTv.setText(forward.getNick());
    }

    /**
     * Loads the first article-info image in both branches. The segment timer starts only in
     * onResourceReady, so if loading fails no timer runs and the moment stays until the user taps.
     * Returning false from both listener callbacks lets Glide continue its normal handling of the
     * result.
     */
    private void bindImage(View view) {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        if (bean.isTransArticle()) {
            bindForwardHead(view, bean);
            MomentBean.ForwardBean forwardBean = bean.getTransArticleBo();
            List<PostArticleInfoBean> articleInfos = forwardBean.getArticleInfo();
            PostArticleInfoBean imageInfo = articleInfos.get(0);
            TextView transferContentTv = view.findViewById(R.id.tv_transfer_content);
            transferContentTv.setText(forwardBean.getContent());
            ImageView imageView = view.findViewById(R.id.post_img);
            ImageLoadHelper.loadImageWithPlaceholder(imageView, imageInfo.getUrl(), forwardBean.getArticleId(), R.color.post_expire_bg, R.color.post_expire_bg, new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // pos was captured at bind time, so the timer starts on the segment this image
                    // belongs to.
                    progressLayout.startAutoProgress(pos, 5000);
                    handler.post(progressTask);
                    return false;
                }
            });
        } else {
            ExpirePhotoView imageView = view.findViewById(R.id.post_img);
            ImageLoadHelper.loadImageWithPlaceholder(imageView,
                    bean.getArticleInfo().get(0).getUrl(), bean.getArticleId(), R.color.post_expire_bg, R.color.post_expire_bg, new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            progressLayout.startAutoProgress(pos, 5000);
                            handler.post(progressTask);
                            return false;
                        }
                    });
            if (imageView.getIPhotoViewImplementation() != null) {
                imageView.refresh();
            }
            // Pinch-zooming holds the timer. onScaleEnd reposts progressTask, which resumes
            // ticking the current segment.
            imageView.setScaleStatusListener(new PhotoScaleListener() {
                @Override
                public void onScaleStart() {
                    // 取消滚动
                    handler.removeCallbacks(progressTask);
                }

                @Override
                public void onScaleEnd() {
                    // 继续滚动
                    handler.post(progressTask);
                }
            });
            // Single taps confirmed by the photo view's gesture detector go to onScreenTap with
            // the event's own raw coordinates, instead of the tapX and tapY recorded by
            // touchListener. Both double-tap callbacks return false.
            imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // 响应页面点击
                    onScreenTap((int) e.getRawX(), (int) e.getRawY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
        }
    }

    /**
     * Puts the moment text into tv_forward_content for forwarded moments, or into tv_content
     * otherwise.
     */
    private void bindText(View view) {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        if (bean.isTransArticle()) {
            bindForwardHead(view, bean);
            TextView contentTv = view.findViewById(R.id.tv_forward_content);
            contentTv.setText(bean.getTransArticleBo().getContent());

        } else {
            TextView contentTv = view.findViewById(R.id.tv_content);
            contentTv.setText(bean.getArticleContent());
        }
    }

    /**
     * Registers progress and completion callbacks on the AudioPlayer singleton, then starts
     * playback of the first article-info entry. Completion calls showNext, so audio moments
     * advance when the track ends rather than on a timer.
     */
    private void bindAudio(View view) {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        PostArticleInfoBean audioInfo;
        String articleId;
        if (bean.isTransArticle()) {
            bindForwardHead(view, bean);
            MomentBean.ForwardBean forwardBean = bean.getTransArticleBo();
            articleId = forwardBean.getArticleId();
            audioInfo = forwardBean.getArticleInfo().get(0);
        } else {
            audioInfo = bean.getArticleInfo().get(0);
            articleId = bean.getArticleId();
        }
        AudioPlayer.getInstance().setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onPlaybackStarted(int duration) {

            }

            @Override
            public void onProgressUpdate(int current, int duration) {
                // Limits bar updates to one per 100 ms, sharing lastTapTime with video. The
                // segment is taken from the cursor at callback time.
                if (System.currentTimeMillis() - lastTapTime > 100) {
                    int pos = expiredPosts.get(currentIndex).getCurShowPosition();
                    progressLayout.updateProgress(pos, current, duration);
                    lastTapTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onPlaybackFinished() {
                showNext();
            }
        });
        AudioPlayer.getInstance().playAudio(audioInfo.getAzureUrl(),
                audioInfo.getUrl(),
                articleId);
    }

    /**
     * Stores the view's player in videoPlayer so that pause, resume and release can reach it.
     * Touch widgets are turned off so taps reach the page listeners. It then wires the progress
     * and completion callbacks and starts playback.
     */
    private void bindVideo(View view) {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        PostArticleInfoBean videoInfo;
        String articleId;
        if (bean.isTransArticle()) {
            bindForwardHead(view, bean);
            MomentBean.ForwardBean forwardBean = bean.getTransArticleBo();
            articleId = forwardBean.getArticleId();
            videoInfo = forwardBean.getArticleInfo().get(0);
            TextView transferContentTv = view.findViewById(R.id.tv_transfer_content);
            transferContentTv.setText(forwardBean.getContent());
        } else {
            videoInfo = bean.getArticleInfo().get(0);
            articleId = bean.getArticleId();
        }
        videoPlayer = view.findViewById(R.id.expire_video);
        videoPlayer.setIsTouchWiget(false);
        videoPlayer.setIsTouchWigetFull(false);
        videoPlayer.setIfCurrentIsFullscreen(false);
        setupPlayer(videoPlayer, videoInfo, articleId);
        videoPlayer.setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> onProgressUpdate(progress, secProgress, currentPosition, duration));
        videoPlayer.setVideoAllCallBack(new VideoLogger() {
            @Override
            public void onAutoComplete(String url, Object... objects) {
            }
        });
        // pos is captured at bind time, so completion fills the segment of the moment this player
        // was bound for.
        videoPlayer.setVideoAutoCompleteCallback(() -> onVideoComplete(pos));
        // Passes true only when hasNext() is false, that is, on the last moment of the last page.
        videoPlayer.setNotReleaseWhenComplete(!hasNext());
        videoPlayer.startPlayLogic();
    }

    /**
     * Chooses the segment from the pager's current item and its cursor, then updates it with the
     * player's currentPosition and duration, at most once per 100 ms.
     */
    private void onProgressUpdate(int progress, int secProgress, int currentPosition, int duration) {
        if (System.currentTimeMillis() - lastTapTime > 100) {
            int currentItem = viewPager.getCurrentItem();
            int traversalPosition = expiredPosts.get(currentItem).getCurShowPosition();
            progressLayout.updateProgress(traversalPosition, currentPosition, duration);
            lastTapTime = System.currentTimeMillis();
        }
    }

    private void onVideoComplete(int pos) {
        // Passing 100 of 100 fills the segment completely before the cursor moves on.
        progressLayout.updateProgress(pos, 100, 100);
        showNext();
    }

    /**
     * Chooses a source in order: an existing local file at getUrl(), then getStreamUrl(), then
     * getAzureUrl(). If none of these is available, a token is fetched first. For the thumbnail,
     * getImgUrl() is preferred and getUrl() is the fallback. Only the stream and getAzureUrl paths
     * switch the static player and cache factories to the Exo2 managers here.
     */
    private void setupPlayer(CustomExpireGSYVideoPlayer videoPlayer, PostArticleInfoBean videoInfo, String articleId) {
        String localPath = videoInfo.getUrl();
        if (FileUtils2.isFileExists(localPath)) {
            ImageView thumbnail = new ImageView(this);
            ImageUtils.loadFile(thumbnail, localPath);
            playUrl(videoPlayer, localPath, thumbnail, null);
        } else {
            Map<String, String> headers = new HashMap<>();
            ImageView thumbnail = new ImageView(this);
            String thumUrl = videoInfo.getImgUrl();
            if (StringUtils2.isNotEmpty(thumUrl)) {
                ImageUtils.loadImageWithDefault(thumbnail, thumUrl);
            } else if (StringUtils2.isNotEmpty(localPath)) {
                ImageLoadHelper.loadImageSimple(thumbnail, localPath, articleId);
            }
            String path = videoInfo.getAzureUrl();
            String streamAddress = videoInfo.getStreamUrl();
            if (StringUtils2.isNotEmpty(streamAddress)) {
                path = streamAddress;
                // 使用exo2播放地址
                PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                playUrl(videoPlayer, path, thumbnail, null);
            } else {
                if (StringUtils2.isNotEmpty(path)) {
                    // 使用exo2播放地址
                    PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                    CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
                    playUrl(videoPlayer, path, thumbnail, null);
                } else {
                    // 这里要取一次token
                    PostFileTokenManager.initHandlers().getToken(tokenBean -> onVideoUrlReady(headers, localPath, articleId, videoPlayer, thumbnail, tokenBean));
                }
            }
        }
    }

    /**
     * A null token returns early, so nothing is set up on the player. Otherwise it adds "params",
     * built from the token's safe key, and "token" as request headers, and plays the URL
     * PostFileHttpUtil derives from the original path and the article id.
     */
    private void onVideoUrlReady(Map<String, String> headers, String originURL, String articleId, CustomExpireGSYVideoPlayer videoPlayer, ImageView thumbnail, PostFileTokenBean tokenBean) {
        if (tokenBean == null) {
            return;
        }
        headers.put("params", TokenRequestUtil.buildMobileInfoPayload(tokenBean.getSafeKey()));
        headers.put("token", tokenBean.getToken());
        String playUrl = PostFileHttpUtil.getVideoPlayUrl(originURL, articleId);
        playUrl(videoPlayer, playUrl, thumbnail, headers);
    }

    private void playUrl(CustomExpireGSYVideoPlayer videoPlayer, String path, ImageView thumbnail, Map<String, String> headers) {
        // Sets up the path with caching enabled into the video cache directory and an empty title.
        // Request headers are attached only when present, which happens only on the token path.
        videoPlayer.setUp(path, true, FileUtils2.getVideoCacheDir(), "");
        if (headers != null) {
            videoPlayer.setMapHeadData(headers);
        }
        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.setThumbImageView(thumbnail);
        videoPlayer.setShowPauseCover(true);
        // Landscape handling is disabled and the fullscreen button hidden, yet the button still
        // keeps a click handler that would call resolveByClick.
        OrientationUtils orientationUtils = new OrientationUtils(this, videoPlayer);
        //不开启横屏
        orientationUtils.setEnable(false);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setOnClickListener(v -> onFullscreenClick(orientationUtils, v));
        videoPlayer.setIsTouchWiget(false);
    }

    private static void onFullscreenClick(OrientationUtils orientationUtils, View v) {
        orientationUtils.resolveByClick();
    }

    /**
     * 根据点击位置，响应页面切换
     */
    private void onScreenTap(int clickX, int clickY) {
        if (viewModel.isBeyondHalfScreen(clickX, clickY)) {
            if (hasNext()) {
                restartNext();
                showNext();
            }
        } else {
            if (hasPrevious()) {
                restartPrevious();
                showPrevious();
            }
        }
    }

    /**
     * Only the first page needs a real check, and there a previous moment exists only if the
     * cursor is above 0. Any later page always answers true, because showPrevious can fall back to
     * the previous page.
     */
    private boolean hasPrevious() {
        if (currentIndex == 0) {
            int cur = expiredPosts.get(currentIndex).getCurShowPosition() - 1;
            return cur >= 0;
        }
        return true;
    }

    /**
     * True when this page has another moment or another page follows. For example, 3 moments with
     * the cursor at 2 gives 3 < 3, which is false, so the answer depends on currentIndex + 1 <
     * page count.
     */
    private boolean hasNext() {
        if (expiredPosts.get(currentIndex).getCurShowPosition() + 1 < expiredPosts.get(currentIndex).getExpireMomentBeanList().size()) {
            return true;
        } else {
            int count = pagerAdapter.getCount();
            return currentIndex + 1 < count;
        }
    }

    /**
     * Stops the timer and players, then empties the current segment, so going back leaves the
     * moment being left looking unplayed.
     */
    private void restartPrevious() {
        handler.removeCallbacks(progressTask);
        int position = expiredPosts.get(currentIndex).getCurShowPosition();
        releasePlayer();
        progressLayout.resetProgress(position);
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        // Stops the AudioPlayer singleton on every call, including when the current moment was
        // never audio.
        AudioPlayer.getInstance().stop();
    }

    /**
     * Stops the timer and players, then fills the current segment, so skipping ahead marks the
     * skipped moment as complete.
     */
    private void restartNext() {
        handler.removeCallbacks(progressTask);
        int position = expiredPosts.get(currentIndex).getCurShowPosition();
        releasePlayer();
        progressLayout.fillProgress(position);
    }

    /**
     * 显示上一张，或切换到上一页
     */
    private void showPrevious() {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();

        List<MomentBean> beans = expiredPosts.get(currentIndex).getExpireMomentBeanList();
        if (beans != null) {
            int count = beans.size();
            int cur = pos - 1;
            if (cur < 0) {
                cur = 0;
            }
            if (cur < count && cur != pos) {
                expiredPosts.get(currentIndex).setCurShowPosition(cur);
                MomentBean bean = beans.get(cur);
                showMoment(bean);
            } else {
                expiredPosts.get(currentIndex).setCurShowPosition(0);
                int index = currentIndex - 1;
                if (index >= 0) {
                    skipPageChange = true;
                    viewPager.setCurrentItem(index);
                }
            }
        }
    }

    /**
     * 显示下一张，或切换到下一页
     */
    private void showNext() {
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        List<MomentBean> beans = expiredPosts.get(currentIndex).getExpireMomentBeanList();
        if (beans != null) {
            int count = beans.size();
            int cur = pos + 1;
            if (cur < count) {
                expiredPosts.get(currentIndex).setCurShowPosition(cur);
                MomentBean bean = beans.get(cur);
                showMoment(bean);
            } else {
                int pageCount = pagerAdapter.getCount();
                if (currentIndex + 1 < pageCount) {
                    expiredPosts.get(currentIndex).setCurShowPosition(0);
                    skipPageChange = true;
                    // skipPageChange was set just before this call, so onPageSelected skips its
                    // cleanup for this move.
                    viewPager.setCurrentItem(currentIndex + 1);
                } else {
                    handler.removeCallbacks(progressTask);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(). release() nulls progressTask only after removing it from
        // the handler.
        release();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getExpirePostLiveData().observe(PostExpiredActivity.this, new Observer<ExpirePostLiveData>() {
            @Override
            public void onChanged(ExpirePostLiveData expirePostLiveData) {
                onExpirePostLoaded(expirePostLiveData);
            }

            // The loaded page is always rewound to moment 0 and filled using the user entry at
            // its own position. If it is the page at currentIndex and the pager already shows it, the
            // first moment is displayed directly. Otherwise moving the pager lets onPageSelected build
            // the page.
            public void onExpirePostLoaded(ExpirePostLiveData expirePostLiveData) {
                ExpirePostData postData = expirePostLiveData.getExpirePostData();
                postData.setCurShowPosition(0);
                // 填充数据
                viewModel.fillExpireMoments(postData, userDataList.get(expirePostLiveData.getPosition()));
                // Replaces the placeholder data at the result's own position, which may differ
                // from currentIndex if the user swiped on before the load finished.
                expiredPosts.set(expirePostLiveData.getPosition(), postData);

                if (expirePostLiveData.getPosition() == currentIndex && currentIndex == viewPager.getCurrentItem()) {
                    progressLayout.setSegmentCount(expiredPosts.get(expirePostLiveData.getPosition()).getExpireMomentBeanList().size());
                    showMoment(expiredPosts.get(expirePostLiveData.getPosition()).getExpireMomentBeanList().get(0));
                } else {
                    viewPager.setCurrentItem(currentIndex);
                }
            }
        });
        // The like-failure observer clears the like and the cancel-failure observer restores it,
        // undoing the immediate update made in onLikeClick.
        viewModel.getLikeFailure().observe(PostExpiredActivity.this, this::showErrorMessage);
        viewModel.getCancelFailure().observe(PostExpiredActivity.this, this::showWarning);
        viewModel.getShareSuccess().observe(PostExpiredActivity.this, this::showAlert);
        // Error messages open a non-cancelable dialog whose OK button closes the whole activity.
        viewModel.getErrorMessage().observe(PostExpiredActivity.this, this::showConfirmDialog);
    }

    private void showErrorMessage(String articleId) {
        refreshMoments(articleId, false);
    }

    private void showWarning(String articleId) {
        refreshMoments(articleId, true);
    }

    private void showAlert(String msg) {
        MomentUtils.shareText(context, msg);
    }

    private void showConfirmDialog(String msg) {
        DialogHelper.showDialog(context, 0, "", msg, StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        }).setCancelable(false);
    }

    /**
     * Does nothing for an empty article id or when there are no posts. Otherwise the view model
     * updates the like state across expiredPosts for that article id, and the like bar is rebound
     * with the moment at the cursor.
     */
    private void refreshMoments(String articleId, boolean isLike) {
        if (TextUtils.isEmpty(articleId) || expiredPosts == null || expiredPosts.size() <= 0) {
            return;
        }
        viewModel.updateLikeState(expiredPosts, articleId, isLike);
        int pos = expiredPosts.get(currentIndex).getCurShowPosition();
        MomentBean bean = expiredPosts.get(currentIndex).getExpireMomentBeanList().get(pos);
        likeCommentView.setData(bean);
    }

    /**
     * Serves both moves within a page and the first display of a freshly loaded page. The view is
     * bound before it is stored at currentIndex and the adapter is notified, and startProgress
     * runs last so any timer begins on a fully bound moment. A null view from the pool closes the
     * activity.
     */
    public void showMoment(MomentBean moment) {
        View view = ArticleViewPool.getInstance().obtainView(this, moment);
        if (view == null) {
            finish();
            return;
        }
        view.setOnTouchListener(touchListener);// 点击左右切换
        view.setOnClickListener(clickListener);
        bindMoment(view, moment);
        pageViews.set(currentIndex, view);
        viewPager.setCurrentItem(currentIndex);
        refreshPager();
        startProgress();
    }

    private void refreshPager() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Gives every user entry a black placeholder View and an empty ExpirePostData, so both lists
     * have exactly one slot per page before any data arrives. A null user list produces an empty
     * pager.
     */
    private void initPager() {
        expiredPosts = new ArrayList<>(userDataList == null ? 0 : userDataList.size());
        pageViews = new ArrayList<>(userDataList == null ? 0 : userDataList.size());
        if (userDataList != null) {
            for (int i = 0; i < userDataList.size(); i++) {
                // 设置1个空View占位
                View view = new View(this);
                view.setBackgroundColor(Color.BLACK);
                pageViews.add(view);
                expiredPosts.add(new ExpirePostData());
            }
        }
        pagerAdapter = new ExpiredPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }
}

/*
 * Shows one moment full screen as a swipeable pager of photos and videos, with only a header over
 * it. Intent extras feed loadArticle, which draws a post-moment bean at once or else loads the
 * article by id. When the loaded detail's first item has file type 5 and live state 2, a play
 * token is fetched first, and the pager is built only when the aesToken observer delivers it.
 * Like, hide, delete and pin results arrive through view model observers. Hide or delete posts a
 * LiveBus removal event and closes the screen. On stop, the current playback position is reported
 * to the server for type 2 articles that are not post moments.
 */
package com.belvelio.sasa.post.business.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.view.HackyViewPager;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostPhotoVideoPagerAdapter;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentDetailLiveData;
import com.belvelio.sasa.post.business.view.PostEmptyView;
import com.belvelio.sasa.post.business.view.PostLikeCommentView;
import com.belvelio.sasa.post.business.view.video.CustomDetailGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

public class PostDetailPhotoVideoActivityV2 extends AbsLifecycleActivity<PostDetailViewModel> implements PostLikeCommentView.OnLikeActionListener, CustomDetailGSYVideoPlayer.PlaybackListener {

    private HackyViewPager viewPager;
    List<PostArticleInfoBean> articleInfos;
    private LinearLayout headRoot;
    private View headerBackground;
    private PostEmptyView emptyView;

    private MomentBean momentBean;
    private String articleId;
    private long seekPosition;
    private PostPhotoVideoPagerAdapter pagerAdapter;
    /**
     * Play token handed to the pager adapter: the intent's value at first, then each token the
     * view model delivers. It is null when the screen is opened through start, which sets no such
     * extra.
     */
    private String videoPlayToken;
    /**
     * The latest loaded detail bean, kept so that showMoment can run later, once a fetched token
     * arrives.
     */
    private MomentBean aesMomentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_post_moment_pic_video_detail_v2);
        initViews();
    }

    public void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.view_page);
        headRoot = findViewById(R.id.ll_head_root);
        headerBackground = findViewById(R.id.view_bg_top);
        emptyView = findViewById(R.id.post_empty_view);
        findViewById(R.id.btn_close).setOnClickListener(this);

        // Runs after the views are found, because loadArticle may build the pager immediately.
        loadArticle();
    }

    private void loadArticle() {
        articleId = getIntent().getStringExtra("articleId");
        momentBean = (MomentBean) getIntent().getSerializableExtra("momentBean");
        seekPosition = getIntent().getLongExtra("moment_video_start_seek_pos", 0);
        videoPlayToken = getIntent().getStringExtra("videoPlayToken");
        if (momentBean != null) {
            // A post-moment bean is drawn from the intent without the token step; the load below
            // runs only if the intent also carried an articleId.
            if (isPostMoment()) {
                showMoment(momentBean);
            } else {
                // Other beans only supply the id, so a launch through start(), which sends no
                // articleId extra, loads by the bean's id.
                articleId = momentBean.getArticleId();
            }
        }
        if (!TextUtils.isEmpty(articleId)) {
            viewModel.loadMoment(articleId, true);
        }
    }

    private void showMoment(MomentBean bean) {
        momentBean = bean;
        final int position = getIntent().getIntExtra("index", 0);
        if (bean != null) {
            articleInfos = bean.getArticleInfo();
            // Each call builds a new adapter with the current token, so for token-gated videos the
            // token must be set before this runs.
            pagerAdapter = new PostPhotoVideoPagerAdapter(this, articleInfos, this, bean.getArticleId(), seekPosition, videoPlayToken);

            viewPager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            // ViewPager clamps an index that is too high to the last page.
            viewPager.setCurrentItem(position);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pagePosition) {
                }
            });
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Like and unlike change the local count on tap, so only a failed request changes it back.
        viewModel.getLikeAddFailed().observe(this, articleId -> {
            onUnlikeResult(articleId);
        });

        viewModel.getLikeCancelFailed().observe(this, articleId -> {
            onLikeResult(articleId);
        });

        // A successful hide closes the screen the same way a delete does.
        viewModel.getHideSucceeded().observe(this, articleId -> {
            onMomentDeleted(articleId);
        });

        viewModel.getArticleDeleted().observe(this, articleId -> {
            onArticleRemoved(articleId);
        });

        viewModel.getPinSucceeded().observe(this, v -> {
            toggleTop(v);
        });

        viewModel.getMomentDetail().observe(this, momentDtl -> {
            onDetailLoaded(momentDtl);
        });

        viewModel.getShareUrl().observe(this, articleId -> {
            openRelated(articleId);
        });

        // Second half of the token step started in onDetailLoaded.
        viewModel.aesToken.observe(this, token -> {
            onVideoTokenChanged(token);
        });
    }

    private void onUnlikeResult(String articleId) {
        updateLikeState(articleId, false);
    }

    private void onLikeResult(String articleId) {
        updateLikeState(articleId, true);
    }

    private void onMomentDeleted(String articleId) {
        sendMomentDeleted();
        finish();
    }

    private void onArticleRemoved(String articleId) {
        sendMomentDeleted();
        finish();
    }

    private void toggleTop(String v) {
        // Flips 1 to 0 and any other value to 1; needs a non-null momentBean.
        momentBean.setTop(momentBean.getTop() == 1 ? 0 : 1);
    }

    private void onDetailLoaded(MomentDetailLiveData momentDetailLiveData) {
        int code = momentDetailLiveData.getCode();
        // Stored before the empty-state check so that onVideoTokenChanged can show it later.
        aesMomentBean = momentDetailLiveData.getMomentBean();
        String userId = momentDetailLiveData.getMomentBean() != null ? momentDetailLiveData.getMomentBean().getUserId() : "";
        boolean showEmpty = emptyView.showState(code, userId, () -> {
            finish();
        });
        if (showEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Some videos need a play token before the pager is built
            if (aesMomentBean != null && aesMomentBean.getArticleInfo().get(0).getFileType() == 5 && aesMomentBean.getArticleInfo().get(0).getLiveSate() == 2) {
                // Only the first item is checked, and the list must not be empty. Example:
                // fileType 5 with liveSate 2 requests a token for its proId and leaves the pager
                // empty until aesToken fires; fileType 5 with liveSate 1 shows at once.
                viewModel.fetchAesToken(aesMomentBean.getArticleInfo().get(0).getProId());
            } else{
                // Shows at once, using the intent's token if there was one.
                showMoment(momentDetailLiveData.getMomentBean());
            }
        }
    }

    private void openRelated(String articleId) {
        MomentUtils.shareText(context, articleId);
    }

    private void onVideoTokenChanged(String token) {
        // Set before showMoment, which passes it into the new adapter. Every later token emission
        // rebuilds the pager, and a null saved bean leaves it unbuilt.
        videoPlayToken = token;
        showMoment(aesMomentBean);
    }

    /**
     * Puts no articleId extra, so loadArticle takes the id from the bean; posterPos becomes the
     * video start position.
     */
    public static void start(Context context, MomentBean bean, int index, long posterPos) {
        Intent i = new Intent(context, PostDetailPhotoVideoActivityV2.class);
        i.putExtra("momentBean", bean);
        i.putExtra("index", index);
        i.putExtra("moment_video_start_seek_pos", posterPos);

        context.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_more) {
            // Only delete, hide and pin reach the view model; the other menu actions are empty.
            MomentDialogHelper.showMomentMenu(momentBean, activity, new MomentDialogHelper.MomentActionListener() {
                @Override
                public void onHide() {

                }

                @Override
                public void onDelete() {
                    viewModel.deleteArticle(momentBean.getArticleId());
                }

                @Override
                public void onToggleNotification() {

                }

                @Override
                public void onToggleHidden() {
                    viewModel.hideArticle(momentBean.getArticleId());
                }

                @Override
                public void onSetExpireDate(long seconds) {

                }

                @Override
                public void onSave() {

                }

                @Override
                public void onSaveVideo() {

                }

                @Override
                public void onToggleBlock() {

                }

                @Override
                public void onTranslate() {

                }

                @Override
                public void onTogglePin() {
                    // Sends the current top value; the local flag flips only when getPinSucceeded
                    // fires.
                    viewModel.topArticle(momentBean.getArticleId(), momentBean.getTop());
                }
            }, false, false);
        }
    }

    @Override
    public void onLikeClick(MomentBean bean, int position) {
        // Updates the bean before the server answers. Example: unliked with 3 likes, a tap sends
        // likeArticle and sets 4; if it fails, getLikeAddFailed calls onUnlikeResult and the count
        // returns to 3.
        if (!isPostMoment()) {
            if (bean.getIsLike() == 1) {
                viewModel.cancelLike(bean.getArticleId(), false);
                updateLikeState(bean.getArticleId(), false);
            } else {
                viewModel.likeArticle(bean.getArticleId(), false);
                updateLikeState(bean.getArticleId(), true);
            }
        }
    }

    @Override
    public void onLikeListClick(MomentBean bean) {
        PostLikeListActivity.startWithArticleId(context, bean.getArticleId());
    }

    @Override
    public void onShareClick(MomentBean bean, int position) {
        if (!isPostMoment()) {
            MomentDialogHelper.showShareMenu(bean, activity, new MomentDialogHelper.MomentShareListener() {
                @Override
                public void onShareToOtherApp() {
                    viewModel.sharePost(bean.getArticleId(), false);
                }

                @Override
                public void onShareToChat() {
                    MomentUtils.sendMomentToChat(bean);
                }
            });
        }
    }

    @Override
    public void onCommentClick(MomentBean bean) {
        if (!isPostMoment()) {
            PostDetailActivity.startWithMoment(context, bean.getArticleId(), bean);
        }
    }

    @Override
    public void onControlsHidden() {
        setControlsVisibility(View.GONE);
    }

    @Override
    public void onControlsShown() {
        setControlsVisibility(View.VISIBLE);
    }

    /**
     * The player's show/hide callbacks toggle only the header and its background.
     */
    private void setControlsVisibility(int visibility) {
        headRoot.setVisibility(visibility);
        headerBackground.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player held by GSYVideoManager when the screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }

    private void sendCommentUpdate() {
        if (!TextUtils.isEmpty(articleId)) {
            // Uses the activity's articleId field, not the id passed to updateLikeState.
            LiveBus.getInstance().post("POST_COMMENT_UPDATE_NEWEST", articleId);
        }
    }

    private void sendMomentDeleted() {
        if (!TextUtils.isEmpty(articleId)) {
            LiveBus.getInstance().post("POST_MOMENT_DEL", articleId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Post moments and a missing bean return first, so getArticleType is never called on null.
        if (isPostMoment() || momentBean == null) {
            return;
        } else if (momentBean.getArticleType() != 2) {
            return;
        }

        // Reports the current playback position in seconds
        long videoDuration = GSYVideoManager.instance().getCurrentPosition()/1000;
        // Integer division drops the remainder, so 12,345 ms is sent as dur 12. The id sent is the
        // activity's articleId field.
        HttpRequest request = HttpRequest.create("/moment/v1.0/article/video")
                .addParam("articleId", (Object) articleId)
                .addParam("dur", Long.valueOf(videoDuration));
        HttpClient.getInstance().request(request, res -> handleResponse(res));
    }

    private static void handleResponse(BaseResp res){

    }

    private boolean isPostMoment() {
        // False when there is no bean.
        return momentBean != null ? momentBean.getPostMomentBean() != null : false;
    }

    private void updateLikeState(String articleId, boolean isLiked) {
        if (articleId == null) {
            return;
        }
        if (isLiked) {
            momentBean.setIsLike(1);
            int likeCount = momentBean.getLikeCount();
            likeCount += 1;
            momentBean.setLikeCount(likeCount);
        } else {
            momentBean.setIsLike(0);
            int likeCount = momentBean.getLikeCount();
            // The count never goes below 0; unliking at 0 only clears the like flag.
            if (likeCount > 0) {
                likeCount -= 1;
                momentBean.setLikeCount(likeCount);
            }
        }
        // No bar is bound on this screen, so only the bean and the LiveBus post change.
        sendCommentUpdate();
    }

}

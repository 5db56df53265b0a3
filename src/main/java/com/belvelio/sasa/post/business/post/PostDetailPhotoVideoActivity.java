/*
 * Shows one moment full screen: its photos and videos in a swipeable pager, with the author
 * header, the caption and a like/comment/share bar laid over them. Extras from the launching
 * intent feed loadArticle. A moment bean that carries a post-moment bean is drawn at once, and
 * like, share and comment taps on it do nothing. Any other bean only supplies the article id to
 * load. Loaded details, like failures, and hide, delete and pin results reach the screen through
 * the view model's observers. Hide or delete posts a removal event on LiveBus when an article id
 * is known, then closes the screen. Video playback follows the activity's pause, resume and
 * destroy, and the player's show/hide callbacks toggle the overlay.
 */
package com.belvelio.sasa.post.business.post;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.HackyViewPager;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostPhotoVideoPagerAdapter;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentDetailLiveData;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.PostEmptyView;
import com.belvelio.sasa.post.business.view.PostLikeCommentView;
import com.belvelio.sasa.post.business.view.textview.PostTextViewExpandable;
import com.belvelio.sasa.post.business.view.video.CustomDetailGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.List;

public class PostDetailPhotoVideoActivity extends AbsLifecycleActivity<PostDetailViewModel> implements PostLikeCommentView.OnLikeActionListener, CustomDetailGSYVideoPlayer.PlaybackListener {

    private HackyViewPager viewPager;
    /**
     * Pages of the pager, taken from the bean's article info each time showMoment runs.
     */
    List<PostArticleInfoBean> articleInfos;
    private HeadImageView headerImage;
    private TextView nickNameView;
    private TextView timeView;
    private PostTextViewExpandable contentTopView, contentBottomView;
    private PostLikeCommentView likeCommentView;
    private LinearLayout bottomRoot, headRoot;
    private View topBackground, bottomBackground;
    private PostEmptyView emptyView;

    private MomentBean momentBean;
    private String articleId;
    /**
     * Start position for video playback, read from the intent (0 when absent) and handed to the
     * pager adapter.
     */
    private long seekPosition;
    private PostPhotoVideoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_post_moment_pic_video_detail);
        initViews();
    }

    public void initViews() {
        headerImage = findViewById(R.id.header_img);
        nickNameView = findViewById(R.id.tv_nick_name);
        timeView = findViewById(R.id.tv_time_address);
        viewPager = (HackyViewPager) findViewById(R.id.view_page);
        contentTopView = findViewById(R.id.tv_content_txt_top);
        contentBottomView = findViewById(R.id.tv_content_txt_bottom);
        bottomRoot = findViewById(R.id.ll_bottom_root);
        headRoot = findViewById(R.id.ll_head_root);
        topBackground = findViewById(R.id.view_bg_top);
        bottomBackground = findViewById(R.id.view_bg_bottom);
        emptyView = findViewById(R.id.post_empty_view);
        // Both buttons go to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        likeCommentView = findViewById(R.id.post_like_comment_view);
        likeCommentView.applyWhiteTheme();

        // Runs last because loadArticle can call showMoment at once, and showMoment writes into
        // the views found above.
        loadArticle();
    }

    private void loadArticle() {
        articleId = getIntent().getStringExtra("articleId");
        momentBean = (MomentBean) getIntent().getSerializableExtra("momentBean");
        // Read before showMoment can run, because the pager adapter takes it.
        seekPosition = getIntent().getLongExtra("moment_video_start_seek_pos", 0);
        if (momentBean != null) {
            // A post-moment bean is drawn straight from the intent; the load below then runs only
            // if the intent also had an articleId extra.
            if (isPostMoment()) {
                showMoment(momentBean);
            } else {
                // For any other bean, its own article id replaces the extra, so the server copy is
                // loaded. For example, extra "a1" with a bean whose id is "b2" loads "b2".
                articleId = momentBean.getArticleId();
            }
        }
        if (!TextUtils.isEmpty(articleId)) {
            viewModel.loadMoment(articleId, true);
        }
    }

    private void showMoment(MomentBean bean) {
        momentBean = bean;
        // The first page to show; 0 when the intent has no index.
        final int position = getIntent().getIntExtra("index", 0);
        if (bean != null) {
            // Article type 2 puts the caption in the top text view and hides the bottom one; every
            // other type uses the bottom view and hides the top one.
            if(bean.getArticleType()==2) {
                contentTopView.setSpanData(bean.getHintUserList(), bean.getLabelList());
                contentTopView.setText(bean.getArticleContent());
                contentTopView.setVisibility(View.VISIBLE);
                // Tapping expand does not grow the text in place; the listener opens the full post
                // detail screen for this bean instead.
                contentTopView.setNotExpand(true);
                contentTopView.setExpandListener(new PostTextViewExpandable.ExpandListener() {
                    @Override
                    public void onShrink(PostTextViewExpandable view) {
                    }

                    @Override
                    public void onExpand(PostTextViewExpandable view) {
                        PostDetailActivity.startWithMoment(context, bean.getArticleId(), bean);
                    }
                });
                contentBottomView.setVisibility(View.GONE);
            }else{
                contentBottomView.setSpanData(bean.getHintUserList(), bean.getLabelList());
                contentBottomView.setText(bean.getArticleContent());
                contentBottomView.setVisibility(View.VISIBLE);
                contentBottomView.setNotExpand(true);
                contentBottomView.setExpandListener(new PostTextViewExpandable.ExpandListener() {
                    @Override
                    public void onShrink(PostTextViewExpandable view) {
                    }

                    @Override
                    public void onExpand(PostTextViewExpandable view) {
                        PostDetailActivity.startWithMoment(context, bean.getArticleId(), bean);
                    }
                });
                contentTopView.setVisibility(View.GONE);
            }

            final String nickName = bean.getNickName();
            nickNameView.setText(nickName);
            headerImage.setHeadImage(bean.getUserType(), bean.getUserId(), bean.getImage(), bean.getActiveType());
            // TimeUtil.formatSmart takes the creation time as a string, hence the Long.toString.
            String timeText = TimeUtil.formatSmart(Long.toString(bean.getCreateTime()), false);
            timeView.setText(timeText);
            // Passing this activity as the listener sends like, like-list, share and comment taps
            // on the bar to the callbacks below.
            likeCommentView.bindWithListener(bean, this);
            articleInfos = bean.getArticleInfo();
            // A new adapter is built on each showMoment call, so a detail load replaces whatever
            // pages the intent bean produced.
            pagerAdapter = new PostPhotoVideoPagerAdapter(this, articleInfos, this, bean.getArticleId(), seekPosition, "");

            viewPager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive, so the page next to the
            // current one is created before it is swiped to.
            viewPager.setOffscreenPageLimit(1);
            // Set after the adapter so the index has pages to land on; ViewPager clamps an index
            // past the last page to the last page.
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
        // Server results reach the screen through these observers. Like and unlike change the
        // local count on tap, so only a failed request changes it back.
        viewModel.getLikeAddFailed().observe(this, articleId -> {
            onUnlikeResult(articleId);
        });

        viewModel.getLikeCancelFailed().observe(this, articleId -> {
            onLikeResult(articleId);
        });

        // A successful hide is handled the same way as a delete: the screen closes.
        viewModel.getHideSucceeded().observe(this, articleId -> {
            onArticleRemoved(articleId);
        });

        viewModel.getArticleDeleted().observe(this, articleId -> {
            onArticleDeleted(articleId);
        });

        // Only a success flips the local top flag; the request itself was sent with the old value.
        viewModel.getPinSucceeded().observe(this, v -> {
            toggleTop(v);
        });

        viewModel.getMomentDetail().observe(this, momentDtl -> {
            onDetailLoaded(momentDtl);
        });

        // The value emitted by getShareUrl is passed to shareText unchanged.
        viewModel.getShareUrl().observe(this, articleId -> {
            openRelated(articleId);
        });
    }

    private void onUnlikeResult(String articleId) {
        updateLikeState(articleId, false);
    }

    private void onLikeResult(String articleId) {
        updateLikeState(articleId, true);
    }

    private void onArticleRemoved(String articleId) {
        sendMomentDeleted();
        finish();
    }

    private void onArticleDeleted(String articleId) {
        sendMomentDeleted();
        finish();
    }

    private void toggleTop(String v) {
        // Flips 1 to 0 and any other value to 1, ignoring the argument. Needs a non-null
        // momentBean.
        momentBean.setTop(momentBean.getTop() == 1 ? 0 : 1);
    }

    private void onDetailLoaded(MomentDetailLiveData momentDetailLiveData) {
        int code = momentDetailLiveData.getCode();
        // An empty user id is used when the result carries no bean, so showState still gets a
        // value.
        String userId = momentDetailLiveData.getMomentBean() != null ? momentDetailLiveData.getMomentBean().getUserId() : "";
        // showState decides from the response code and user id whether the empty state applies;
        // its callback closes the screen.
        boolean showEmpty = emptyView.showState(code, userId, () -> {
            finish();
        });
        if (showEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // A null bean leaves the views as they are, because showMoment only stores it.
            showMoment(momentDetailLiveData.getMomentBean());
        }
    }

    private void openRelated(String articleId) {
        MomentUtils.shareText(context, articleId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_more) {
            // Only delete, hide (onToggleHidden) and pin reach the view model; the other menu
            // actions do nothing here.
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
                    // The current top value is sent with the request; toggleTop flips the local
                    // copy once getPinSucceeded fires.
                    viewModel.topArticle(momentBean.getArticleId(), momentBean.getTop());
                }
            }, false, false);
        }
    }

    @Override
    public void onLikeClick(MomentBean bean, int position) {
        // The bar changes before the server answers. Example: liked with 5 likes, a tap sends
        // cancelLike and shows 4, unliked. If the cancel fails, getLikeCancelFailed calls
        // onLikeResult and the count goes back to 5.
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
     * Toggles the header, the bottom bar, both background views and the top caption; the bottom
     * caption stays as it is.
     */
    private void setControlsVisibility(int visibility) {
        bottomRoot.setVisibility(visibility);
        headRoot.setVisibility(visibility);
        topBackground.setVisibility(visibility);
        bottomBackground.setVisibility(visibility);
        contentTopView.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player held by GSYVideoManager when the screen is destroyed.
        GSYVideoManager.releaseAllVideos();
    }

    private void sendCommentUpdate() {
        if (!TextUtils.isEmpty(articleId)) {
            // Uses the activity's articleId field, not the id a caller passed to updateLikeState.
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

    private boolean isPostMoment() {
        // False when there is no bean at all.
        return momentBean != null ? momentBean.getPostMomentBean() != null : false;
    }

    private void updateLikeState(String articleId, boolean isLiked) {
        // A null id makes no change.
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
            // The count never goes below 0: unliking at 0 leaves the count at 0, while the like
            // flag still turns off.
            if (likeCount > 0) {
                likeCount -= 1;
                momentBean.setLikeCount(likeCount);
            }
        }
        likeCommentView.bindWithListener(momentBean, this);
        // Rebinding redraws the bar from the changed bean; the LiveBus post then announces the
        // change under the comment-update key.
        sendCommentUpdate();
    }

}

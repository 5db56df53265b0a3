/*
 * Shows one author's profile header and a paged list of that author's albums, and lets the viewer
 * follow or unfollow the author. initView reads the author id from the "creatorId" extra, wires
 * the list, the list helper and the collapsing app bar, then starts the first refresh. The list
 * helper calls back into onPageLoad, which asks the view model for a page and observes the
 * returned LiveData. Each bean delivered there rebinds the header and hands its album page to the
 * list helper. Follow clicks go to the view model, whose success LiveData updates the local follow
 * flag, the button and a locally kept follower count without reloading the author.
 */
package com.belvelio.fendano.podcast.home.authordes;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.RecordsBean;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.home.authordes.adapter.PodCastAuthorDetailsAdapter;
import com.belvelio.fendano.podcast.home.bean.AuthorDetailsBean;
import com.belvelio.fendano.podcast.profile.createalbum.PodCastCreateAlbumActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

public class PodCastAuthorDetailsActivity extends BasePodCastActivity<PodCastAuthorDetailsModel> implements CommonListAdapterTool.PageLoadListener {

    private CommonListAdapterTool<RecordsBean> listHelper;
    private String authorId;
    private ConstraintLayout rootLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private CircleImageView avatarView;
    private TextView subCountView;
    private TextView followButton;
    private TextView authorDesView;
    private AuthorDetailsBean authorDetails;
    private TextView authorNameView;
    /**
     * Starts as null, so the first offset callback always counts as a state change and applies a
     * style.
     */
    private CollapsingToolbarLayoutState toolbarState;
    /**
     * Parsed from the server's count on each bind, then moved by one on each follow or unfollow
     * success so the header updates without a new request.
     */
    private int followCount;
    /**
     * Kept as one instance so each onPageLoad call passes the same observer; LiveData does not add
     * an observer that is already registered with the same owner, so later pages do not add more
     * callbacks.
     */
    private Observer<AuthorDetailsBean> albumsObserver = this::onAuthorLoaded;

    /**
     * The id travels under the "creatorId" key, which initView reads back; the two keys must stay
     * equal.
     */
    public static void start(Context context, String authorId) {
        Intent intent = new Intent(context, PodCastAuthorDetailsActivity.class);
        intent.putExtra("creatorId", authorId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_author_details;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.white).init();
        authorId = getIntent().getStringExtra("creatorId");

        RecyclerView recyclerView = findViewById(R.id.rv_list);
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        PodCastAuthorDetailsAdapter adapter = new PodCastAuthorDetailsAdapter();
        recyclerView.setAdapter(adapter);

        avatarView = (CircleImageView) findViewById(R.id.iv_img_view);
        authorNameView = (TextView) findViewById(R.id.tv_author_name);
        authorDesView = (TextView) findViewById(R.id.tv_author_des);
        subCountView = (TextView) findViewById(R.id.tv_sub_nub);
        followButton = (TextView) findViewById(R.id.tv_follow_btn);
        rootLayout = (ConstraintLayout) findViewById(R.id.cl_author_root);
        followButton.setOnClickListener(v -> onFollowClick(v));

        // The empty-state placeholder set up below includes a visible button; its click opens
        // album creation (see the listener set after the app bar setup).
        listHelper = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        listHelper.setPageLoadListener(this);
        listHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        listHelper.setEmptyText(StringUtils2.getString(R.string.watch_have_no_album));
        listHelper.setPlaceholderBtnText(StringUtils2.getString(R.string.watch_add));
        listHelper.setPlaceholderBtnBackground(R.drawable.watch_selector_half_c_s_15af9f_bg_trans);
        listHelper.setPlaceholderBtnVisibility(View.VISIBLE);

        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        RelativeLayout toolbarContainer = findViewById(R.id.include_toolbar_open);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        TextView titleView = findViewById(R.id.titleNameTv);
        ImageView backButton = findViewById(R.id.iv_bk);
        titleView.setText(StringUtils2.getString(R.string.podcast_title_text_author_details));
        backButton.setOnClickListener(v -> onBackClick(v));
        // Pull-to-refresh is disabled, so the first page comes from postRefresh at the end of
        // initView and later pages come from load-more.
        refreshLayout.setEnableRefresh(false);
        // Switch the toolbar style only when the app bar reaches a new expanded/collapsed state.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded and |offset| >= total scroll range means fully
                // collapsed; with a range of 300, an offset of -300 is collapsed and -150 is
                // intermediate.
                if (verticalOffset == 0) {
                    if (toolbarState != CollapsingToolbarLayoutState.EXPANDED) {
                        toolbarState = CollapsingToolbarLayoutState.EXPANDED;
                        setCollapsedStyle(backButton, titleView, toolbarContainer, false);
                        setStatusBarDark();
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (toolbarState != CollapsingToolbarLayoutState.COLLAPSED) {
                        toolbarState = CollapsingToolbarLayoutState.COLLAPSED;
                        setCollapsedStyle(backButton, titleView, toolbarContainer, true);
                        setStatusBarLight();
                    }
                } else {
                    if (toolbarState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        // Leaving the collapsed state restores the expanded look right away, but
                        // the status bar mode is only switched back once the bar is fully expanded
                        // again.
                        if (toolbarState == CollapsingToolbarLayoutState.COLLAPSED) {
                            setCollapsedStyle(backButton, titleView, toolbarContainer, false);
                        }
                        toolbarState = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(refreshLayout1 -> onRefresh(refreshLayout1));
        refreshLayout.setOnLoadMoreListener(refreshLayout1 -> onLoadMore(refreshLayout1));
        listHelper.setPlaceholderBtnListener(v -> adjustViewForStatusBar(v));

        // The loading indicator is raised before the first request; the model clears it when the
        // album response arrives.
        viewModel.getLoadingLiveData().postValue(true);
        listHelper.postRefresh();
    }
    private void onFollowClick(View view) {
        toggleFollow();
    }
    private void onBackClick(View view) {
        finish();
    }
    private void onRefresh(RefreshLayout refreshLayout) {
        if (listHelper != null) {
            listHelper.postRefresh();
        }
    }
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (listHelper != null) {
            listHelper.postLoadMore();
        }
    }
    /**
     * Opens the album creation screen; used as the empty-state button click.
     */
    private void adjustViewForStatusBar(View view) {
        PodCastCreateAlbumActivity.start(context);
    }
    private void setStatusBarLight() {
        if (activity != null) {
            StatusBarUtil.setLightMode(activity);
        }
    }
    private void setStatusBarDark() {
        if (activity != null) {
            StatusBarUtil.setDarkMode(activity);
        }
    }
    /**
     * show=true gives the collapsed look: the post_icon_back icon, a visible title, a white bar,
     * and the header block hidden; show=false reverses all four.
     */
    private void setCollapsedStyle(ImageView imageView, TextView title, RelativeLayout bar, boolean show) {
        imageView.setImageResource(show ? R.drawable.post_icon_back : R.drawable.icon_podcast_brk);
        title.setVisibility(show ? View.VISIBLE : View.GONE);
        bar.setBackgroundResource(show ? R.color.white : R.color.transparent);
        rootLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    /**
     * A visitor is redirected to login; nothing happens before the author has loaded or on one's
     * own profile. Otherwise a non-zero isFollow unfollows and zero follows, always using the id
     * from the intent.
     */
    private void toggleFollow() {
        // Visitors (kyc "0") are sent to the login flow instead of following.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }
        // authorDetails stays null until the first album page has been delivered through
        // onAuthorLoaded.
        if (authorDetails == null || authorDetails.getUserFendanoId().equals(UserCookies.getUserInfo().getUserId())) {
            return;
        }
        if (authorDetails.getIsFollow() != 0) {
            viewModel.unfollowUser(authorId);
        } else {
            viewModel.followUser(authorId);
        }
    }
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getFollowSuccess().observe(this, data -> onFollowSuccess(data));
        viewModel.getUnfollowSuccess().observe(this, data -> onUnfollowSuccess(data));

    }
    /**
     * Pre-increment, so the new value is shown; e.g. 41 followers becomes 42.
     */
    private void onFollowSuccess(Boolean b) {
        authorDetails.setIsFollow(1);
        updateFollowButton(authorDetails);
        showFollowCount(++followCount);
    }
    /**
     * Pre-decrement mirrors the follow case; e.g. 42 becomes 41.
     */
    private void onUnfollowSuccess(Boolean b) {
        authorDetails.setIsFollow(0);
        showFollowCount(--followCount);
        updateFollowButton(authorDetails);
    }
    private void bindAuthor(AuthorDetailsBean authorDetailsBean) {
        ImageUtils.loadImageWithDefault(avatarView, authorDetailsBean.getAvatarId());
        authorNameView.setText(authorDetailsBean.getAuthor());
        authorDesView.setText(authorDetailsBean.getDescription());
        // The server sends the count as a string; the parsed value becomes the base for the local
        // increments and decrements.
        followCount = Integer.parseInt(authorDetailsBean.getFollowsCount());
        showFollowCount(followCount);
        updateFollowButton(authorDetailsBean);
        // The blurred avatar loads asynchronously and becomes the collapsing toolbar background
        // only when it is ready.
        ImageUtils.loadBlurred(this, authorDetailsBean.getAvatarId(), new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                collapsingToolbar.setBackground(resource);
            }
        });
    }
    private void showFollowCount(int count) {
        String text = StringUtils2.formatCount(count);
        subCountView.setText(text);
    }
    private void updateFollowButton(AuthorDetailsBean bean) {
        // On one's own profile the button is made INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (bean.getUserFendanoId().equals(UserCookies.getUserInfo().getUserId())) {
            followButton.setVisibility(View.INVISIBLE);
            return;
        }

        Drawable subCountUp = this.getResources().getDrawable(R.drawable.icon_sub_check);
        Drawable podCastSub = this.getResources().getDrawable(R.drawable.icon_sub_add);
        // setCompoundDrawables draws with each drawable's own bounds, so the bounds are set to the
        // minimum size first or the icons would not show.
        subCountUp.setBounds(0, 0, subCountUp.getMinimumWidth(), subCountUp.getMinimumHeight());
        podCastSub.setBounds(0, 0, podCastSub.getMinimumWidth(), podCastSub.getMinimumHeight());
        // isFollow 0 shows the add icon, the follow background and the follow text; any other
        // value shows the check icon and the unfollow text.
        Drawable drawable = bean.getIsFollow() == 0 ? podCastSub : subCountUp;
        followButton.setCompoundDrawables(drawable, null, null, null);
        followButton.setBackgroundResource(bean.getIsFollow() == 0 ? R.drawable.podcast_sub_selector : R.drawable.podcast_no_sub_selector);

        followButton.setText(StringUtils2.getString(bean.getIsFollow() == 0 ? R.string.post_ctrl_user_follow : R.string.post_ctrl_user_un_follow));
        // Posted on every non-own update, including the first bind, not only after a follow
        // change.
        LiveBus.getInstance().post("follow_notice", true);
    }
    @Override
    public void onPageLoad(int pageNum) {
        // The request uses pageNum + 1 as pageNo; e.g. pageNum 0 becomes pageNo 1, which the model
        // flags as the first page.
        MutableLiveData<AuthorDetailsBean> liveData = viewModel.loadAuthorAlbums(pageNum + 1, authorId);
        if (liveData == null) {
            return;
        }
        liveData.observe(this, albumsObserver);
    }
    private void onAuthorLoaded(AuthorDetailsBean authorDetailsBean) {
        if (listHelper == null) {
            return;
        }
        // A null bean shows the network-error empty state; the header and authorDetails keep their
        // previous values.
        if (authorDetailsBean == null) {
            listHelper.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        } else {
            authorDetails = authorDetailsBean;
            bindAuthor(authorDetailsBean);
            // The server sends the total as a string; it is parsed and passed to the list helper
            // together with this page's records.
            listHelper.setPageData(Integer.parseInt(authorDetailsBean.getAlbums().getTotal()), authorDetailsBean.getAlbums().getRecords());
        }
    }
    /**
     * Tracks the last applied app bar state so styles change only on a transition.
     */
    private enum CollapsingToolbarLayoutState { EXPANDED, COLLAPSED, INTERNEDIATE }
}

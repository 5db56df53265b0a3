/*
 * Shows one podcast album: a header with cover, author, counts and a subscribe button sits above a
 * paged list of the album's audios, inside a collapsing app bar. The album id arrives as an intent
 * extra. initView wires the views and listeners, then calls initData, which requests the header
 * and builds the list helper; onResume then refreshes the list. Results come back through
 * view-model LiveData registered in observeViewModel. albumDetail, set once the header arrives,
 * gates subscribing, author navigation and playback. When the signed-in user created the album,
 * the add icon and swipe-to-delete rows are enabled and the subscribe button is hidden.
 */
package com.belvelio.fendano.podcast.home.albumdes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.RecordsBean;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.dialog.AlbumDescDialog;
import com.belvelio.fendano.podcast.dialog.SelectSourceDialog;
import com.belvelio.fendano.podcast.home.albumdes.adapter.PodCastAlbumDetailsAdapter;
import com.belvelio.fendano.podcast.home.authordes.PodCastAuthorDetailsActivity;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsHeadBean;
import com.belvelio.fendano.podcast.home.bean.PodCastAudioListBean;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements the page-load callback, so the list helper asks this screen for data through
 * onPageLoad.
 */
public class PodCastAlbumDetailsActivity extends BasePodCastActivity<PodCastAlbumDetailsModel> implements CommonListAdapterTool.PageLoadListener {

    private ConstraintLayout rootLayout;

    private android.widget.ImageView albumCoverView;
    private CircleImageView avatarView;

    private TextView albumNameView;
    private TextView descriptionView;
    private TextView authorNameView;
    private TextView subscriberCountView;
    private TextView worksCountView;
    private TextView subscribeButton;
    private TextView audioSizeView;
    private TextView playCountView;
    private ImageView sortIconView;

    private SmartRefreshLayout refreshLayout;
    private CommonListAdapterTool<RecordsBean> audioListHelper;
    private PodCastAlbumDetailsAdapter audioAdapter;
    /**
     * Starts true with the list in load order; each tap on the sort icon flips it, swaps the icon
     * and reverses the loaded items.
     */
    private boolean sortDescending = true;

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView addIconView;
    private Handler handler;

    /**
     * Scroll states of the app bar. onOffsetChanged restyles only when the state changes, so
     * repeated offset callbacks within one state do no work.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED, COLLAPSED, INTERNEDIATE
    }

    private String albumId;
    /**
     * Null until the first offset callback, so that first callback always applies a style.
     */
    private CollapsingToolbarLayoutState collapseState;

    /**
     * Null until the header request succeeds; the click handlers check it before using it.
     */
    private AlbumDetailsHeadBean albumDetail;
    /**
     * Local copy of the subscriber count, moved by one on each successful subscribe or unsubscribe
     * instead of reloading the header.
     */
    private int subscriberCount;

    /**
     * Launches the screen; the "albumId" extra key must match the one read back in initData.
     */
    public static void start(Context context, String albumId) {
        Intent intent = new Intent(context, PodCastAlbumDetailsActivity.class);
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentActivity is what the player launches use and what the status bar helpers
        // null-check.
        currentActivity = this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album_details;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.white).init();
        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        this.collapsingToolbar = this.findViewById(R.id.collapsing_toolbar);

        refreshLayout = findViewById(R.id.refreshLayout);
        rootLayout = findViewById(R.id.cl_album_root);
        albumCoverView = findViewById(R.id.iv_img);
        avatarView = findViewById(R.id.iv_user_head);
        albumNameView = findViewById(R.id.tv_alb_name);
        descriptionView = findViewById(R.id.tv_ab_des);
        authorNameView = findViewById(R.id.tv_author_na);
        subscriberCountView = findViewById(R.id.tv_sub_nub);
        worksCountView = findViewById(R.id.tv_wor_nub);
        subscribeButton = findViewById(R.id.tv_sub_add);
        audioSizeView = findViewById(R.id.tv_audio_size);
        playCountView = findViewById(R.id.tv_alb_play);
        sortIconView = findViewById(R.id.iv_audio_sort);
        addIconView = findViewById(R.id.iv_add);

        TextView titleNameView = findViewById(R.id.titleNameTv);
        titleNameView.setText(StringUtils2.getString(R.string.podcast_title_text_album_details));

        ImageView backButton = findViewById(R.id.iv_bk);
        backButton.setOnClickListener(this::onBackClick);

        RelativeLayout includeToolbar = findViewById(R.id.include_toolbar_open);
        RecyclerView recyclerView = findViewById(R.id.rv_list);

        addIconView.setOnClickListener(this::onShareClick);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(audioAdapter = new PodCastAlbumDetailsAdapter());

        subscribeButton.setOnClickListener(this::onSubscribeClick);
        findViewById(R.id.tv_ab_des).setOnClickListener(this::onDescriptionClick);
        findViewById(R.id.iv_youjiantou).setOnClickListener(this::onArrowClick);
        findViewById(R.id.ll_view).setOnClickListener(this::onAuthorClick);
        findViewById(R.id.tv_aib_title).setOnClickListener(this::onPlayAllClick);
        // A tap on the sort icon goes to adjustViewForStatusBar, which reverses the list order.
        findViewById(R.id.iv_audio_sort).setOnClickListener(this::adjustViewForStatusBar);

        // The back button, title and toolbar found above are captured here, so onOffsetChanged can
        // restyle them as the bar collapses and expands.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> onOffsetChanged(backButton, titleNameView, includeToolbar, appBarLayout1, verticalOffset));
        // initData needs refreshLayout and audioAdapter, so it runs only after both are assigned
        // above.
        initData();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onShareClick(View view) {
        // Hands the current header to the source dialog before showing it; the header is null if
        // it has not loaded yet.
        SelectSourceDialog.setAlbum(albumDetail);
        SelectSourceDialog.show(context, 1);
    }

    private void onSubscribeClick(View view) {
        toggleSubscribe();
    }

    private void onDescriptionClick(View view) {
        showDescriptionDialog();
    }

    private void onArrowClick(View view) {
        showDescriptionDialog();
    }

    private void onAuthorClick(View view) {
        if (albumDetail != null) {
            PodCastAuthorDetailsActivity.start(this, albumDetail.getCreatorId());
        }
    }

    private void onPlayAllClick(View view) {
        // Play-all opens the player on the first row in the current order, so after a reverse it
        // starts from the other end.
        if (albumDetail == null || audioAdapter.getData().size() <= 0) return;
        PodCastPlayerDetailsActivity.start(currentActivity,
                albumDetail.getAlbumId(),
                audioAdapter.getData().get(0).getAudioId(), false);
    }

    private void adjustViewForStatusBar(View view) {
        // An empty list has nothing to reverse.
        if (audioAdapter.getData().isEmpty() || audioAdapter.getData().size() <= 0)
            return;
        if (sortDescending) {
            sortDescending = false;
            sortIconView.setImageResource(R.drawable.icon_audio_litre);
        } else {
            sortDescending = true;
            sortIconView.setImageResource(R.drawable.icon_audio_drop);
        }
        // Reverses the list returned by getData, then redraws every row.
        Collections.reverse(audioAdapter.getData());
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Example with a total scroll range of 300: an offset of 0 is EXPANDED, -300 or beyond is
     * COLLAPSED, and -150 is INTERNEDIATE.
     */
    private void onOffsetChanged(ImageView backIcon, TextView titleView, RelativeLayout toolbarLayout, AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (collapseState != CollapsingToolbarLayoutState.EXPANDED) {
                collapseState = CollapsingToolbarLayoutState.EXPANDED;
                updateCollapsedStyle(backIcon, titleView, toolbarLayout, false);
                // The expanded state calls StatusBarUtil.setDarkMode through setStatusBarLight;
                // the collapsed branch below calls setLightMode over the white toolbar.
                setStatusBarLight();
            }
        } else {
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (collapseState != CollapsingToolbarLayoutState.COLLAPSED) {
                    collapseState = CollapsingToolbarLayoutState.COLLAPSED;
                    updateCollapsedStyle(backIcon, titleView, toolbarLayout, true);
                    setStatusBarDark();
                }
            } else {
                if (collapseState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                    // Moving from COLLAPSED into the middle range restores the expanded look, but
                    // the status bar mode stays as it was. Coming from EXPANDED changes nothing,
                    // because that look is already applied.
                    if (collapseState == CollapsingToolbarLayoutState.COLLAPSED) {
                        updateCollapsedStyle(backIcon, titleView, toolbarLayout, false);
                    }
                    collapseState = CollapsingToolbarLayoutState.INTERNEDIATE;
                }
            }
        }
    }

    private void setStatusBarDark() {
        if (currentActivity != null) {
            com.jaeger.library.StatusBarUtil.setLightMode(currentActivity);
        }
    }

    private void setStatusBarLight() {
        if (currentActivity != null) {
            com.jaeger.library.StatusBarUtil.setDarkMode(currentActivity);
        }
    }

    private void showDescriptionDialog() {
        if (albumDetail != null && StringUtils2.isNotEmpty(albumDetail.getDescription())) {
            AlbumDescDialog.show(this, albumDetail);
        }
    }

    /**
     * Collapsed means a white toolbar, the collapsed-state back and add icons, a visible title and
     * the header root hidden. Expanded means a transparent toolbar, the alternate icons, no title
     * and the header shown.
     */
    private void updateCollapsedStyle(ImageView backIcon, android.widget.TextView titleView, RelativeLayout toolbarLayout, boolean isCollapsed) {
        backIcon.setImageResource(isCollapsed ? R.drawable.post_icon_back : R.drawable.icon_podcast_brk);
        addIconView.setImageResource(isCollapsed ? R.drawable.icon_add_audio : R.drawable.icon_podcast_add);
        titleView.setVisibility(isCollapsed ? View.VISIBLE : View.GONE);
        toolbarLayout.setBackgroundResource(isCollapsed ? R.color.white : R.color.transparent);
        rootLayout.setVisibility(isCollapsed ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        // An absent or empty id skips the header request, so albumDetail stays null and every
        // action that needs it does nothing.
        albumId = getIntent().getStringExtra("albumId");
        if (StringUtils2.isNotEmpty(albumId)) {
            viewModel.loadAlbumDetail(albumId);
        }

        this.audioListHelper = new CommonListAdapterTool<>(refreshLayout, audioAdapter, true);
        this.audioListHelper.setPageLoadListener(this);
        this.audioListHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        this.audioListHelper.setEmptyText(StringUtils2.getString(R.string.podcast_txt_no_audioid));

        // Pull-to-refresh is off. The list is reloaded from onResume and after a delete, and it
        // grows only through load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        audioAdapter.setClickListener(this::onAudioItemClick);
        audioAdapter.setDeleteListener(this::onAudioDeleteClick);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        this.audioListHelper.postLoadMore();
    }

    private void onAudioItemClick(RecordsBean item, int tag) {
        // Item taps are ignored until the header has loaded, because the player needs the album id
        // it carries.
        if (albumDetail == null || item == null) return;
        PodCastPlayerDetailsActivity.start(currentActivity,
                albumDetail.getAlbumId(),
                item.getAudioId(), false);
    }

    private void onAudioDeleteClick(RecordsBean item, SwipeMenuView menuView) {
        // The delete request is sent only when the user confirms; cancel does nothing.
        DialogHelper.showDialog(context, 0,
                StringUtils2.getString(R.string.post_txt_notice),
                StringUtils2.getString(R.string.podcas_create_release_tips),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {

                    @Override
                    public void onOk() {
                        viewModel.deleteAudio(item.getAudioId());
                    }

                    @Override
                    public void onCancel() {
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included, so coming back from the player or another
        // screen reloads the list.
        audioListHelper.postRefresh();
    }

    private void toggleSubscribe() {
        // Visitors whose kyc value is "0" are sent to login instead of subscribing.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return;
        }
        if (albumDetail != null) {
            // A creator cannot subscribe to their own album.
            if (albumDetail.getFendanoUserId().equals(UserCookies.getUserInfo().getUserId())) return;
            if (albumDetail.isIsSubscriber()) {
                viewModel.unsubscribeAlbum(albumId);
            } else {
                viewModel.subscribeAlbum(albumId);
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAlbumDetailLiveData().observe(this, this::bindHead);
        viewModel.getSubscribeLiveData().observe(this, this::onSubscribeSuccess);
        viewModel.getUnsubscribeLiveData().observe(this, this::onUnsubscribeSuccess);
        viewModel.getDeletedAudioLiveData().observe(this, this::onAudioDeleted);
        viewModel.audioListLiveData.observe(this, this::showAudioList);
        // Song-change events from the bus only schedule a delayed redraw; the Integer payload is
        // not used.
        LiveBus.get().with("podcast_song_change", Integer.class).observe(this, this::onSongChanged);
    }

    private void bindHead(AlbumDetailsHeadBean bean) {
        if (bean == null) return;
        albumDetail = bean;
        // Only the album's creator gets the add icon and swipe-to-delete rows; others keep the
        // defaults.
        if (albumDetail.getFendanoUserId().equals(UserCookies.getUserInfo().getUserId())) {
            SelectSourceDialog.setAlbum(albumDetail);
            addIconView.setVisibility(View.VISIBLE);
            audioAdapter.setSwipeEnabled(true);
        }
        // Converts 10dp to pixels and uses it for all four corners of the cover.
        int radius = hubert.guide.util.ScreenUtils.dp2px(context, 10);
        ImageUtils.loadImageRounded(albumCoverView, bean.getAlbumCover(), radius, radius, radius, radius);
        ImageUtils.loadImageWithDefault(avatarView, bean.getHeadUrl());
        albumNameView.setText(bean.getAlbumTitle());
        descriptionView.setText(bean.getDescription());
        authorNameView.setText(bean.getAuthor());
        subscriberCount = albumDetail.getSubscriberCount();
        setCountText(subscriberCountView, subscriberCount);
        setCountText(worksCountView, bean.getWorks());
        playCountView.setText(StringUtils2.formatCount(bean.getPlayCount()));
        updateSubscribeButton(bean);
        // Once loaded, a blurred copy of the cover becomes the collapsing toolbar's background.
        ImageUtils.loadBlurred(this, bean.getAlbumCover(), new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                collapsingToolbar.setBackground(resource);
            }
        });
    }

    private void onSubscribeSuccess(Boolean isSuccess) {
        // The Boolean payload is not read. The model posts here only after a successful response,
        // so reaching this point means the subscribe went through.
        albumDetail.setIsSubscriber(true);
        updateSubscribeButton(albumDetail);
        // Pre-increment updates the field before it is displayed; for example, 12 becomes 13 both
        // on screen and in subscriberCount.
        setCountText(subscriberCountView, ++subscriberCount);
    }

    private void onUnsubscribeSuccess(Boolean isSuccess) {
        albumDetail.setIsSubscriber(false);
        updateSubscribeButton(albumDetail);
        setCountText(subscriberCountView, --subscriberCount);
    }

    private void onAudioDeleted(String audioId) {
        if (StringUtils2.isNotEmpty(audioId)) {
            // Only a non-empty id triggers a reload, and the whole list is fetched again rather
            // than one row being removed.
            audioListHelper.postRefresh();
        }
    }

    private void showAudioList(PodCastAudioListBean model) {
        if (audioListHelper == null) return;
        if (model == null) {
            // A null result shows the network-error placeholder instead of the list.
            audioListHelper.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
            return;
        }
        // Shows the total followed by a localized suffix; for example, a total of 42 shows "42"
        // and then the suffix text.
        audioSizeView.setText(model.getTotal() + StringUtils2.getString(R.string.podcast_txt_audios_size));
        List<RecordsBean> list = model.getRecords();
        audioListHelper.setPageData(0, list);
    }

    private void onSongChanged(Integer integer) {
        // Created lazily inside a LiveData observer, which runs on the main thread, so the posted
        // runnable also runs on the main looper.
        if (handler == null) handler = new Handler();
        // Redraws all rows 500 ms after a song change.
        handler.postDelayed(new Runnable() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void run() {
                if (audioAdapter != null) {
                    audioAdapter.notifyDataSetChanged();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending redraw, so it cannot run after the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


    private void setCountText(android.widget.TextView textView, int count) {
        // Shows the raw integer, unlike the play count, which goes through formatCount.
        textView.setText(String.valueOf(count));
    }

    private void updateSubscribeButton(AlbumDetailsHeadBean bean) {
        if (bean.getFendanoUserId().equals(UserCookies.getUserInfo().getUserId())) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            subscribeButton.setVisibility(View.INVISIBLE);
            return;
        }
        Drawable podcast_icon_add_check = getResources().getDrawable(R.drawable.icon_sub_check);
        Drawable icon_sub_add = getResources().getDrawable(R.drawable.icon_sub_add);
        // setCompoundDrawables draws with the drawables' own bounds, so both icons first get
        // bounds from their minimum size; without them the icon would have empty bounds.
        podcast_icon_add_check.setBounds(0, 0, podcast_icon_add_check.getMinimumWidth(), podcast_icon_add_check.getMinimumHeight());
        icon_sub_add.setBounds(0, 0, icon_sub_add.getMinimumWidth(), icon_sub_add.getMinimumHeight());
        subscribeButton.setBackgroundResource(bean.isIsSubscriber() ? R.drawable.podcast_no_sub_selector : R.drawable.podcast_sub_selector);
        subscribeButton.setCompoundDrawables(!bean.isIsSubscriber() ? icon_sub_add : podcast_icon_add_check, null, null, null);
        subscribeButton.setText(StringUtils2.getString(bean.isIsSubscriber() ? R.string.podcast_txt_subscribed : R.string.podcast_txt_subscribe));
        // Posts a subscribe notice every time the button is restyled for a non-owner, the first
        // header bind included.
        LiveBus.get().post("pod_cast_subscribe_notice", Boolean.valueOf(true));
    }

    // The list helper counts pages from 0, the server from 1.
    @Override
    public void onPageLoad(int page) {
        // For example, helper page 0 requests pageNo 1, which is also the only page for which the
        // model shows a loading indicator.
        viewModel.loadAudioPage(page + 1, albumId);
    }

}

/*
 * Shows a user's posts as a three-column image grid with pull-to-refresh and paging, using the
 * paired view model for data. initData builds the grid, reads the target user id and type from the
 * fragment arguments, sets up the refresh spinner and starts a first load. The view model reports
 * results through three LiveData streams: refresh, load-more and error. Each handler re-enables
 * paging and stops the spinner. Load-more is turned off while a refresh is in flight, so a refresh
 * and a page request do not overlap.
 */
package com.belvelio.sasa.post.business.user;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostUserAlbumAdapter;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.post.PostDetailActivity;
import com.belvelio.sasa.common.util.layoutmg.GridSpaceItemDecoration;
import com.belvelio.sasa.post.business.view.loadmore.AlbumLoadMoreView;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PostAlbumFragment extends AbsLifecycleFragment<PostUserAlbumViewModel> {

    private PostUserAlbumAdapter albumAdapter;
    private String targetUserId;
    private int targetUserType;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_album_user;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        initRecyclerView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave the id null and the type 0, and these are sent to the
            // request as they are.
            targetUserId = bundle.getString("targetUserId");
            targetUserType = bundle.getInt("targetUserType");
        }
        initSwipeRefresh();
        loadData(true);
    }

    /**
     * Null-checked because initSwipeRefresh returns early when rootView is null.
     */
    private void setRefreshing(boolean status) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(status);
        }
    }

    private void initSwipeRefresh() {
        // Prefers a refresh layout wrapping the whole root; if it exists, the inner one is
        // disabled so only one layout reacts to the pull gesture.
        if (rootView == null) return;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_root);
        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        } else {
            findView(R.id.swipe_refresh_layout).setEnabled(false);
        }
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.color_main));
    }

    /**
     * Refreshing with false marks the request as not user-visible, so the view model allows the
     * HTTP cache and shows no loading dialog.
     */
    private void setRefreshListener() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this::refreshAlbum);
        }
    }

    private void refreshAlbum() {
        loadData(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initListener() {
        super.initListener();
        setRefreshListener();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_post_album);
        // Each cell is a third of the screen width; on a 1080px-wide screen that is 360px, with
        // 2dp gaps added by the decoration.
        int spacingWidth = ScreenUtils.dp2px(context, 2);
        int itemSize = ScreenUtils.getScreenWidth(context) / 3;
        // The adapter starts with no data and is filled later by updateList.
        albumAdapter = new PostUserAlbumAdapter(null, itemSize);
        albumAdapter.setLoadMoreView(new AlbumLoadMoreView());
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        albumAdapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        albumAdapter.closeLoadAnimation();
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(3, spacingWidth, spacingWidth));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MomentBean momentBean = (MomentBean) adapter.getItem(position);
        assert momentBean != null;
        PostDetailActivity.start(context, momentBean.getArticleId());
    }

    /**
     * Always requests the first page. Load-more is disabled until a result or an error re-enables
     * it.
     */
    private void loadData(boolean isShow) {
        viewModel.loadAlbum(targetUserId, targetUserType, false, isShow);
        albumAdapter.setEnableLoadMore(false);
    }

    private void loadMore() {
        viewModel.loadAlbum(targetUserId, targetUserType, true, false);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Refresh and load-more results arrive on separate streams, so the adapter knows whether
        // to replace or append.
        viewModel.getRefreshList().observe(this, object -> onRefreshResult(object));
        viewModel.getLoadMoreList().observe(this, object -> onLoadMoreResult(object));
        viewModel.getErrorMessage2().observe(this, object -> onLoadMoreFailed(object));
    }

    /**
     * A null list leaves the old grid in place, but the spinner still stops.
     */
    private void onRefreshResult(ArrayList<MomentBean> object) {
        albumAdapter.setEnableLoadMore(true);
        setRefreshing(false);
        if (object != null) {
            updateList(true, object);
        }
    }

    private void onLoadMoreResult(ArrayList<MomentBean> object) {
        albumAdapter.setEnableLoadMore(true);
        setRefreshing(false);
        if (object != null) {
            updateList(false, object);
        }
    }

    /**
     * Sent for failed refreshes as well as failed pages; either way the footer shows the failed
     * state.
     */
    private void onLoadMoreFailed(String object) {
        albumAdapter.setEnableLoadMore(true);
        setRefreshing(false);
        albumAdapter.loadMoreFail();
    }


    /**
     * A refresh replaces the data, and a page with items is appended. Any batch of fewer than 20
     * items, for example 12, ends paging with loadMoreEnd; otherwise the footer returns to its
     * idle state.
     */
    private void updateList(boolean isRefresh, List<MomentBean> list) {
        int size = list == null ? 0 : list.size();
        if (isRefresh) {
            albumAdapter.setNewData(list);
            albumAdapter.disableLoadMoreIfNotFullPage();
        } else if (size > 0) {
            albumAdapter.addData(list);
        }
        if (size < 20) {
            albumAdapter.loadMoreEnd();
        } else {
            albumAdapter.loadMoreComplete();
        }
    }
}

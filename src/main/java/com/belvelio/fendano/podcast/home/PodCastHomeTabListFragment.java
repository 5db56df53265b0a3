/*
 * Shows one category's albums in a two-column grid with pull-to-refresh and paging, and opens the
 * player details screen for a tapped album. Refresh and load-more call
 * PodCastHomeTabListViewModel.loadAlbums with the category id and the newest flag. Results on
 * getRecordsLiveData are appended when the view model's pageNumber is past 1 and replace the list
 * otherwise. A static click lock keeps double taps from starting the details screen twice, and a
 * LiveBus album-update event redraws all rows.
 */
package com.belvelio.fendano.podcast.home;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.home.bean.CategoryRecordBean;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.home.play.adapter.PodCastHomeTabListAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PodCastHomeTabListFragment extends BasePodCastFragment<PodCastHomeTabListViewModel> implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;

    private PodCastHomeTabListAdapter adapter;
    private String categoryId;
    private boolean isNewest;
    // Blocks opening the details screen again until a fragment resumes.
    public static boolean clickLocked;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_home_tab_list;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Both values are read only from savedInstanceState, under "id" and "isNewest". Without
        // saved state, categoryId stays null and isNewest stays false when they are sent with the
        // request.
        if (savedInstanceState != null) {
            isNewest = savedInstanceState.getBoolean("isNewest", false);
            categoryId = savedInstanceState.getString("id");
        }
        initView();
        // bindClickListener must follow initView, which creates the adapter.
        bindClickListener();

    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        refreshLayout.autoRefresh();
    }

    private void initView() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerViewHelper.getInstance().setup(recyclerView);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter = new PodCastHomeTabListAdapter());
        adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.view_placeholder_figure, null));
    }

    private void bindClickListener() {
        adapter.setOnItemListener(data -> {
            openDetail(data);
        });
    }

    private void openDetail(RecordsBean data) {
        if (!clickLocked) {
            // The album's id goes first and an empty string is passed for the audio id.
            PodCastPlayerDetailsActivity.start(getActivity(), data.getId(), "", false);
            clickLocked = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        clickLocked = false;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewModel.loadAlbums(true, categoryId, isNewest);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        viewModel.loadAlbums(false, categoryId, isNewest);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getRecordsLiveData().observe(this, record -> showRecords(record));
        LiveBus.get().with("pod_cast_notification_list_album_update", String.class).observe(this, b -> onAlbumUpdate(b));
    }

    private void showRecords(CategoryRecordBean record) {
        if (record != null) {
            // A page number above 1 means a load-more result, such as the second page. A null
            // records list leaves the adapter data unchanged.
            if (viewModel.pageNumber > 1) {
                refreshLayout.finishLoadMore();
                if (record.getRecords() != null) adapter.addData(record.getRecords());
            } else {
                refreshLayout.finishRefresh();
                if (record.getRecords() != null) adapter.setNewData(record.getRecords());
            }
        }
    }

    private void onAlbumUpdate(String albumId) {
        // The album id is ignored, and every row is rebound.
        adapter.notifyDataSetChanged();
    }
}

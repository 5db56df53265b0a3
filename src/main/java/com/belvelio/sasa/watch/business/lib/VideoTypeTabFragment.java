/*
 * Shows a vertical list of video rows inside a pull-to-refresh layout, filled with placeholder
 * items rather than loaded data. setupViews registers this fragment as the refresh and load-more
 * listener and sets up the RecyclerView with a linear layout, an item decoration and a
 * VideoTypeTabAdapter. It then attaches the click handler and the placeholder list. Clicking any
 * row opens the video detail screen with an empty id.
 */
package com.belvelio.sasa.watch.business.lib;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.VideoTypeTabAdapter;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.view.VideoTypeTabItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class VideoTypeTabFragment extends BaseWatchFragment<ViewTypeTabViewModel> implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoTypeTabAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_type_tab;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Both gestures are enabled, and this fragment is registered for each through the listener
        // interfaces it implements.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VideoTypeTabItemDecoration());
        adapter = new VideoTypeTabAdapter(R.layout.fragment_lib_list_item);
        recyclerView.setAdapter(adapter);

        // The adapter must exist before the click listener and data are set on it, so these calls
        // come last.
        setupItemClick();
        fillPlaceholderData();

    }

    private void setupItemClick() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // TODO: 点击跳转详情
                VideoDetailActivity.start(getActivity(), "");
            }
        });
    }

    // 填充 30 个占位条目
    private void fillPlaceholderData() {
        List<Object> list = new ArrayList<>();
        // One shared Object is added 30 times, so every row holds the same instance.
        Object video = new Object();
        for (int i = 0; i < 30; i++) {
            list.add(video);
        }
        // setNewData replaces the adapter's whole list with the placeholders.
        adapter.setNewData(list);
    }


    @Override
    public void onRefresh(RefreshLayout refreshlayout) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {

    }
}

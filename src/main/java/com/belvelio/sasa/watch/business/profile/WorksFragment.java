/*
 * Shows one user's works as a vertical list that grows only by load-more, since pull-to-refresh is
 * turned off. onInit reads the tab settings and builds the views. loadData and each load-more call
 * ask WorksViewModel for the next page, and showList appends the result. First-page errors arrive
 * through the response LiveData and are shown by showError. Empty and error states are placed into
 * the content layout as holder views.
 */
package com.belvelio.sasa.watch.business.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.util.ActivityRegistry;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.WorkListAdapter;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.CenterVideoItemBean;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.util.ErrorCodeChecker;
import com.belvelio.sasa.watch.view.AlbumContentListItemDecoration;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class WorksFragment extends BaseWatchFragment<WorksViewModel> implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private WorkListAdapter adapter;

    private RelativeLayout contentLayout;
    private BaseContentHolderView emptyView;
    private int tabType;
    private String tabName;
    private String userId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_works_list;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        // Tab type, name and user id are read from the saved-state bundle; when it is null the
        // fields keep their defaults of 0 and null.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            tabType = bundle.getInt("type", 0);
            tabName = bundle.getString("name");
            userId = bundle.getString("userId");
        }

        initViews();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findView(R.id.activity_recycler_view);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Only loading more is enabled, so the list is extended but not reset by a pull.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        adapter = new WorkListAdapter(R.layout.fragment_works_list_item);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.addItemDecoration(new AlbumContentListItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        initListener();
        initEmpty();
    }

    protected void initListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For an item with sub type 1 and live state 0, any open VideoDetailActivity and
                // LiveAudienceActivity instances are closed first, so the detail screen opened
                // next is not stacked on top of them. In every case the screen width, height, id
                // and pro id go to the detail screen.
                CenterVideoItemBean videoBean = (CenterVideoItemBean) adapter.getItem(position);
                if (videoBean != null) {
                    if (videoBean.getSubType() == 1 && videoBean.getLiveState() == 0) {
                        ActivityRegistry.finishActivities("VideoDetailActivity");
                        ActivityRegistry.finishActivities("LiveAudienceActivity");
                    }
                    VideoDetailActivity.startWithScreen(
                            activity,
                            videoBean.getScreenWide(), videoBean.getScreenHigh(),
                            videoBean.getId(), videoBean.getProId());
                }
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getWorks().observe(this, works -> {
            showList(works);
        });

        viewModel.getRespLiveData().observe(this, resp -> {
            showError(resp);
        });
    }

    private void showList(BaseListRespond respond) {
        // Load-more is finished before the null check, so the footer stops spinning even when no
        // data came back.
        refreshLayout.finishLoadMore();

        if (respond == null) {
            return;
        }

        // A non-empty page removes any holder view and is appended after the existing items, since
        // pages arrive one after another.
        if (respond.getList() != null && respond.getList().size() > 0) {
            ContentHolderUtil.removeHolderView(contentLayout);

            adapter.addData(respond.getList());
        } else {
            // An empty page shows the empty holder only if nothing has been loaded yet; an empty
            // later page leaves the loaded items in place.
            if (adapter.getItemCount() == 0) {
                ContentHolderUtil.addHolderView(contentLayout, new BaseContentHolderView(getActivity()));
            }
        }
    }

    private void showError(BaseResp resp) {
        // Any error clears the list. An expired subscription shows the server's message; any
        // other error shows the network-error text.
        adapter.setNewData(null);
        if (ErrorCodeChecker.isSubscribeExpired(resp.getCode())) {
            showNetworkError(resp.getMsg());
        } else {
            showNetworkError(getString(R.string.watch_holder_base_network_err));
        }
    }

    private void initEmpty() {
    }

    @Override
    public void loadData() {
        super.loadData();

        // Paging state lives in the view model, so this call and onLoadMore both ask for whatever
        // page comes next.
        viewModel.loadWorks(userId);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        viewModel.loadWorks(userId);
    }

    /**
     * The error holder is created once and reused; it is updated with the given text and the
     * network icon, then inserted at child index 1 of the content layout.
     */
    private void showNetworkError(String err) {
        if (emptyView == null) {
            emptyView = new BaseContentHolderView(getActivity());
        }
        emptyView.setDesByString(err);
        emptyView.setImgByResId(R.drawable.post_icon_block_network);
        ContentHolderUtil.addHolderViewAt(contentLayout, emptyView, 1);
    }
}

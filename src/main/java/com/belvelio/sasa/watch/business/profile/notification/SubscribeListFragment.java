/*
 * Shows a paged, pull-to-refresh list of subscription notices. initViews prepares the empty-state
 * text, then wires the refresh layout, the RecyclerView and a CommonListAdapterTool, which asks
 * this fragment for pages through onPageLoad. Each page request goes to the view model, and its
 * LiveData result reaches onNoticePageLoaded through one shared observer. That observer hands
 * either the rows or a network-error placeholder back to the tool. A "watch_notification_del_all"
 * bus event reloads the list from the start.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.bean.watch.WatchNoticeBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchNoticePageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

/**
 * 订阅通知列表
 */

public class SubscribeListFragment extends AbsLifecycleFragment<NotificationViewModel> implements CommonListAdapterTool.PageLoadListener {

    private String emptyText;

    private SmartRefreshLayout refreshLayout;

    private SubscribeListAdapter adapter;

    private CommonListAdapterTool<WatchNoticeBean> adapterTool;

    // 同一个观察者复用，避免重复注册
    private Observer<WatchNoticePageData> noticeObserver = pageData -> onNoticePageLoaded(pageData);

    public static SubscribeListFragment newInstance() {
        return new SubscribeListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_notification_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The string resource can hold a literal backslash-n pair; replacing it with a real
        // newline lets the empty-state text span several lines.
        emptyText = StringUtils2.getString(R.string.watch_have_no_subscribe_new).replace("\\n", "\n");
        initList();
    }

    private void initList() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener((RefreshLayout refreshLayout) -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> onLoadMore(refreshLayout));

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubscribeListAdapter();
        recyclerView.setAdapter(adapter);

        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        adapterTool = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        adapterTool.setPageLoadListener(this);
        adapterTool.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        adapterTool.setEmptyText(emptyText);

        // Starts the first load as soon as the list is wired, without waiting for a pull gesture.
        adapterTool.postRefresh();

        // The Boolean carried by the event is ignored, so any post, true or false, reloads the
        // list; adapterTool is assigned above, so it is non-null by the time this handler can run.
        LiveBus.getDefault().with("watch_notification_del_all", Boolean.class).observe(this, this::onDeleteAllNotices);
    }

    private void onRefresh(RefreshLayout layout) {
        if (adapterTool != null) {
            adapterTool.postRefresh();
        }
    }

    private void onLoadMore(RefreshLayout layout) {
        if (adapterTool != null) {
            adapterTool.postLoadMore();
        }
    }

    private void onDeleteAllNotices(Boolean delAll) {
        adapterTool.postRefresh();
    }

    @Override
    public void onPageLoad(int page) {
        if (viewModel == null) {
            LogUtils.logFormattedWithTag("SubscribeListFragment", "liveData ===== 为空==================");
            return;
        }
        // The first argument, 2, is passed unchanged, and page is the number CommonListAdapterTool
        // asked for.
        MutableLiveData<WatchNoticePageData> noticeLiveData = viewModel.fetchNotices(2, page);
        if (noticeLiveData == null) {
            LogUtils.logFormattedWithTag("SubscribeListFragment", "liveData ===== 为空==================");
            return;
        }
        // If the view model returns a LiveData this fragment already observes, LiveData ignores a
        // second registration of the same observer with the same owner, so each result reaches
        // onNoticePageLoaded once instead of once per page request.
        noticeLiveData.observe(this, noticeObserver);
    }

    private void onNoticePageLoaded(WatchNoticePageData pageData) {
        if (adapterTool == null) {
            LogUtils.logFormattedWithTag("SubscribeListFragment", "mAdapterTool ===== 为空 =====");
            return;
        }
        // A failed request shows the network-error image and text instead of touching the list
        // data; on success the reported total count and this page's rows go to the tool.
        if (!pageData.isRequestSuccess()) {
            adapterTool.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        } else {
            adapterTool.setPageData(pageData.getCount(), pageData.getList());
        }
    }

}

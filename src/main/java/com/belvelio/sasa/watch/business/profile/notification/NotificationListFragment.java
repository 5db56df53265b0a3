/*
 * Shows the paged notification list in a pull-to-refresh view. initViews wires the refresh layout
 * and NotificationListAdapter into a CommonListAdapterTool, registers this fragment as its page
 * listener and starts the first refresh. The tool calls onPageLoad with a page index; onPageLoad
 * asks NotificationViewModel for type 1 notices and observes the returned LiveData. Each delivered
 * page goes through showPage back into the tool. Two LiveBus events, posted after clearing all
 * notices or after an appeal succeeds, reload the list from the start.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.os.Bundle;

import androidx.annotation.Nullable;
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

public class NotificationListFragment extends AbsLifecycleFragment<NotificationViewModel> implements CommonListAdapterTool.PageLoadListener {
    private SmartRefreshLayout refreshLayout;

    private CommonListAdapterTool<WatchNoticeBean> adapterTool;

    private NotificationListAdapter listAdapter;

    private String emptyText;

    public NotificationListFragment() {

    }

    public static NotificationListFragment newInstance() {
        return new NotificationListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_notification_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The resource text contains a literal backslash-n, which is turned into a real line break
        // before it is handed to the empty-state view.
        emptyText = StringUtils2.getString(R.string.watch_have_no_notification).replace("\\n", "\n");
        initViews();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        listAdapter = new NotificationListAdapter();
        recyclerView.setAdapter(listAdapter);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // From here on the tool owns paging: the refresh and load-more gestures are forwarded to
        // it, and it calls back onPageLoad with the index to fetch.
        adapterTool = new CommonListAdapterTool<>(refreshLayout, listAdapter, true);
        adapterTool.setPageLoadListener(this);
        adapterTool.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        adapterTool.setEmptyText(emptyText);
        // The first load starts once adapterTool and its listener are set, which the lines above
        // guarantee.
        adapterTool.postRefresh();
        // Both events trigger the same full refresh, and their Boolean payload is ignored.
        LiveBus.get().with("watch_notification_del_all", Boolean.class).observeEvent(this, this::onNoticesChanged);
        LiveBus.get().with("watch_appeal_apply_success", Boolean.class).observeEvent(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean refresh) {
                onNoticesChanged(refresh);
            }
        });
    }

    private void onRefresh(RefreshLayout rl) {
        if (adapterTool != null) {
            adapterTool.postRefresh();
        }
    }

    private void onLoadMore(RefreshLayout rl) {
        if (adapterTool != null) {
            adapterTool.postLoadMore();
        }
    }

    private void onNoticesChanged(Boolean refresh) {
        adapterTool.postRefresh();
    }

    @Override
    public void onPageLoad(int pageIndex) {
        if (viewModel == null) {
            LogUtils.logFormattedWithTag("NotificationListFragment", "liveData ===== 为空==================");
            return;
        }
        MutableLiveData<WatchNoticePageData> liveData = viewModel.fetchNotices(1, pageIndex);
        if (liveData == null) {
            LogUtils.logFormattedWithTag("NotificationListFragment", "liveData ===== 为空==================");
            return;
        }
        liveData.observe(this, dataObserver);
    }

    /**
     * Kept as a field so every onPageLoad registers the identical observer object; the field
     * initializer runs at construction, before any page load.
     */
    private Observer<WatchNoticePageData> dataObserver = this::showPage;

    private void showPage(WatchNoticePageData notices) {
        if (adapterTool == null) {
            LogUtils.logFormattedWithTag("NotificationListFragment", "mAdapterTool ===== 为空 =====");
            return;
        }
        // On success the tool receives the total count and this page's list. On failure the list
        // shows the network error image and text instead.
        if (notices.isRequestSuccess()) {
            adapterTool.setPageData(notices.getCount(), notices.getList());
        } else {
            adapterTool.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        }
    }
}

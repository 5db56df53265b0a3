/*
 * Shows a paged list of pay-per-view order records with pull-to-refresh and load-more. Paging runs
 * as on the watch history screen. The adapter tool calls onPageLoad, which asks
 * WatchPayHistoryViewModel.loadOrders for a page, and the posted page data comes back to
 * onHistoryLoaded. A successful pay-submit event on the LiveBus channel reloads the list, and a
 * true refresh state from the view model empties it.
 */
package com.belvelio.sasa.watch.business.profile.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.WatchPayHistoryBean;
import com.belvelio.sasa.watch.business.bean.WatchPayHistoryPageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

public class WatchPayHistoryActivity extends BaseWatchActivity<WatchPayHistoryViewModel> implements CommonListAdapterTool.PageLoadListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CommonListAdapterTool<WatchPayHistoryBean> adapterTool;
    private WatchPayHistoryAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, WatchPayHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Shares the watch history layout, so the same view ids are looked up below.
        return R.layout.activity_watch_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.setDefaultStyle();
        titleBar.setTitleText(StringUtils2.getString(R.string.watch_profile_history_pay));
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftImage(R.drawable.post_icon_back);
        titleBar.leftTextView.setVisibility(View.GONE);
        // The right text stays hidden because this screen offers no title-bar action.
        titleBar.rightTextView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Both gestures only forward to the adapter tool; the handlers' null checks cover a
        // gesture arriving before the tool exists.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        // Null data is replaced by the adapter library with an empty list, so onClearResult can
        // clear it in place.
        adapter = new WatchPayHistoryAdapter(null);
        recyclerView.setAdapter(adapter);
        adapterTool = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        adapterTool.setPageLoadListener(this);
        adapterTool.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        adapterTool.setEmptyText(StringUtils2.getString(R.string.watch_have_no_pay_history));
        // Issued after setPageLoadListener so the first page request reaches onPageLoad.
        adapterTool.postRefresh();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (adapterTool != null) {
            adapterTool.postRefresh();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (adapterTool != null) {
            adapterTool.postLoadMore();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // The refresh-state observer reuses the clear handler, so a true value empties the list.
        // The LiveBus event is observed with this activity as lifecycle owner.
        viewModel.getRefreshState().observe(this, this::onClearResult);
        viewModel.getHistoryData().observe(this, this::onHistoryLoaded);
        LiveBus.getInstance().with("watch_pay_pay_submit_order", PrePayStateReq.class).observeEvent(this, this::onPaySubmitted);
    }

    /**
     * Empties the adapter's list in place and lets the tool update its empty placeholder; a false
     * value changes nothing.
     */
    private void onClearResult(Boolean clearResult) {
        if (clearResult) {
            if (adapter != null) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
            if (adapterTool != null) {
                adapterTool.updatePlaceholder();
            }
        }
    }


    /**
     * Unlike the watch history screen, no title-bar state depends on the rows here, so handling
     * ends once the page data is passed on.
     */
    private void onHistoryLoaded(WatchPayHistoryPageData watchPayHistoryPageData) {

        if (adapterTool == null) {
            LogUtils.logFormattedWithTag("MyHistoryActivity", "mAdapterTool ===== 为空 =====");
            return;
        }

        // A failed request shows the network error state and returns before any data change.
        if (!watchPayHistoryPageData.isRequestSuccess()) {
            adapterTool.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
            return;
        }

        // 更新页面数据
        adapterTool.setPageData(watchPayHistoryPageData.getCount(), watchPayHistoryPageData.getList());

    }

    /**
     * Only a successful pay result reloads the list; a failed one leaves it as it is.
     */
    private void onPaySubmitted(PrePayStateReq prePayStateReq) {
        if (prePayStateReq.isOk()) {
            // 刷新数据
            adapterTool.postRefresh();
        }
    }


    @Override
    public void onPageLoad(int page) {
        if (viewModel == null) {
            LogUtils.logFormattedWithTag("MyHistoryActivity", "liveData ===== 为空==================");
            return;
        }
        viewModel.loadOrders(page);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the tool free what it holds; this screen has no dialog to dismiss.
        if (adapterTool != null) {
            adapterTool.release();
        }
    }
}

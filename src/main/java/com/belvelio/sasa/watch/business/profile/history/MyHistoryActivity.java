/*
 * Shows a paged list of watch history records with pull-to-refresh and load-more, and lets the
 * user clear all records. Refresh and load-more gestures go to a CommonListAdapterTool, which asks
 * this activity for pages through onPageLoad. That calls MyHistoryViewModel.loadHistory, and the
 * posted page comes back through the history LiveData into onHistoryLoaded. The title bar's right
 * text opens a confirm dialog, and its OK asks the view model to clear history. A true clear
 * result then empties the adapter. The right text is visible only while the adapter holds rows.
 */
package com.belvelio.sasa.watch.business.profile.history;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.WatchHistoryBean;
import com.belvelio.sasa.watch.business.bean.WatchHistoryPageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

public class MyHistoryActivity extends BaseWatchActivity<MyHistoryViewModel> implements CommonListAdapterTool.PageLoadListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The clear-confirm dialog currently shown, or null; it is kept so a new dialog can replace
     * the old one and onDestroy can dismiss it.
     */
    private Dialog clearDialog;
    private CommonListAdapterTool<WatchHistoryBean> adapterTool;
    private MyHistoryAdapter adapter;

    /**
     * Opens this screen; the intent carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Same layout as WatchPayHistoryActivity, so both screens look up tb_title, recyclerView
        // and refreshLayout.
        return R.layout.activity_watch_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews() {
        // Builds the title bar, the list and the paging tool, in that order; the tool needs the
        // adapter and refresh layout that are set up before it.
        titleBar = findViewById(R.id.tb_title);
        titleBar.setDefaultStyle();
        titleBar.setTitleText(StringUtils2.getString(R.string.watch_history));

        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftImage(R.drawable.post_icon_back);
        titleBar.leftTextView.setVisibility(View.GONE);

        titleBar.rightTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        // A tap on the right text opens the clear dialog, but the text starts hidden;
        // onHistoryLoaded shows it once rows exist.
        titleBar.setRightText(StringUtils2.getString(R.string.watch_clear)).setOnClickListener(this::setTranslucentStatusBar);
        titleBar.rightTextView.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Refresh and load-more only forward to the adapter tool; no request is made from these
        // handlers directly.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        // Starts with null data; the adapter library replaces null with an empty list, which
        // onClearResult relies on when it calls getData().clear().
        adapter = new MyHistoryAdapter(null);
        recyclerView.setAdapter(adapter);
        adapterTool = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        // The listener is registered before postRefresh so the first page request reaches
        // onPageLoad.
        adapterTool.setPageLoadListener(this);
        adapterTool.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        adapterTool.setEmptyText(StringUtils2.getString(R.string.watch_have_no_history));
        adapterTool.postRefresh();
    }

    /**
     * Click handler for the title bar's right text; it only shows the clear-history confirm
     * dialog.
     */
    private void setTranslucentStatusBar(View view) {
        showClearDialog();

    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // The null check covers a gesture arriving before initViews has built the tool.
        if (adapterTool != null)
            adapterTool.postRefresh();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (adapterTool != null) {
            adapterTool.postLoadMore();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Both observers are bound to this activity's lifecycle, so they receive values only while
        // it is active and are removed when it is destroyed.
        viewModel.getClearResult().observe(this, this::onClearResult);
        viewModel.getHistoryData().observe(this, this::onHistoryLoaded);
    }

    /**
     * Runs when a clear succeeds; the view model posts only true here, so a failed clear reaches
     * the error LiveData instead and leaves the list alone. The adapter's list is emptied in
     * place, updatePlaceholder lets the tool show its empty state, and the clear button is hidden
     * because nothing is left.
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

            if (titleBar != null) {
                titleBar.rightTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Receives each page posted by loadHistory. A failed request shows the network-error state and
     * leaves the current rows as they are. Otherwise the page's count and list go to the tool.
     */
    private void onHistoryLoaded(WatchHistoryPageData watchHistoryPageData) {

        if (adapterTool == null) {
            LogUtils.logFormattedWithTag("MyHistoryActivity", "mAdapterTool ===== 为空 =====");
            return;
        }

        if (!watchHistoryPageData.isRequestSuccess()) {
            adapterTool.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
            return;
        }

        // 更新页面数据
        adapterTool.setPageData(watchHistoryPageData.getCount(), watchHistoryPageData.getList());

        if (titleBar == null) {
            return;
        }

        // Checked after setPageData so the check sees the rows once this page is applied; the
        // clear button shows only when at least one row is present.
        if (adapter != null && adapter.getData().size() > 0) {
            titleBar.rightTextView.setVisibility(View.VISIBLE);
        } else {
            titleBar.rightTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPageLoad(int page) {
        if (viewModel == null) {
            LogUtils.logFormattedWithTag("MyHistoryActivity", "liveData ===== 为空==================");
            return;
        }
        viewModel.loadHistory(page);
    }


    /**
     * 删除全部播放记录的弹窗
     */
    private void showClearDialog() {

        // Any earlier dialog is closed first, so only one confirm dialog exists and clearDialog
        // refers to the visible one.
        dismissClearDialog();

        clearDialog = DialogHelper.showConfirmWithCallback(context, "Clear History?"
                , new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        // OK only starts the request; the list is emptied later in onClearResult
                        // once the server reports success.
                        viewModel.clearHistory();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }


    /**
     * 关闭弹窗
     */
    private void dismissClearDialog() {
        if (clearDialog != null && clearDialog.isShowing()) {
            clearDialog.dismiss();
        }
        // Nulled even when the user already closed the dialog, so a later call never touches a
        // stale instance.
        clearDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a showing dialog is not left attached to a destroyed activity, and the
        // tool is released after it.
        dismissClearDialog();

        if (adapterTool != null) {
            adapterTool.release();
        }
    }
}

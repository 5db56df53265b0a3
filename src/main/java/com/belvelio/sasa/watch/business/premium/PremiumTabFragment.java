/*
 * Shows the paged premium album list and keeps it in step with PremiumViewModel. Pull-to-refresh
 * asks for page 0 and load-more asks for the next page. LiveData observers then either put the
 * results into the adapter or insert a holder view for the empty and error states. The first load
 * is started by onLoadFinished through autoRefresh. handleResult replaces the list when the view
 * model's page index is 0 and appends to it otherwise. A failed first page clears the list and
 * shows either the server message or a retryable network error. Tapping a row opens that album's
 * content list, and the title bar's left and right buttons close the activity or open search.
 */
package com.belvelio.sasa.watch.business.premium;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.bean.PremiumResultEntity;
import com.belvelio.sasa.watch.business.search.WatchSearchResultListActivity;
import com.belvelio.sasa.watch.business.sub.AlbumContentListActivity;
import com.belvelio.sasa.watch.util.ErrorCodeChecker;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PremiumTabFragment extends BaseWatchFragment<PremiumViewModel>
        implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener, com.scwang.smartrefresh.layout.listener.OnRefreshListener {
    private LinearLayout holderLayout;
    private SmartRefreshLayout refreshLayout;
    private PremiumAdapter adapter;
    private BaseContentHolderView contentHolderView;
    /**
     * Read by onResumeRefresh to decide whether to refresh again. handleResult clears it once a
     * non-null result arrives.
     */
    private boolean pendingRefresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_sub_tab;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        initView();
    }

    @Override
    public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // The view model increments its page index before sending, so this asks for the page after
        // the last one requested.
        loadPremium(true);
    }

    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        loadPremium(false);
    }

    private void initView() {
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_premium_title));
        titleBar.show();
        titleBar.titleTv.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
        titleBar.centerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleBar.setLeftIcon(R.drawable.watch_icon_close_gray);
        titleBar.rightTv.setVisibility(View.VISIBLE);
        titleBar.setRightIcon(R.drawable.watch_sarech);
        // Holder views for the empty and error states are inserted into this layout at index 1 and
        // removed again by ContentHolderUtil.
        holderLayout = rootView.findViewById(R.id.ll_album_sub_holder);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new PremiumAdapter();
        recyclerView.setAdapter(adapter);
        // The position indexes the adapter's own data list, which holds only ListBean items, so
        // the cast matches what PremiumAdapter was given.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PremiumResultEntity.ListBean listBean = (PremiumResultEntity.ListBean) adapter.getData().get(position);
                AlbumContentListActivity.start(context,listBean.getId());
            }
        });
    }

    private void loadPremium(boolean isLoadMore) {
        viewModel.requestPage(isLoadMore);
    }

    /**
     * A single holder view is created lazily and reused for both the empty and error states. When
     * hasError is false, only the insert happens, so the view keeps whatever description and image
     * it already has.
     */
    private void showError(boolean hasError) {
        if (contentHolderView == null) {
            contentHolderView = new BaseContentHolderView(getActivity());
        }
        if (hasError) {
            contentHolderView.setListener((action, tag) -> onRetry(action, tag));
            contentHolderView.setDesByResId(R.string.watch_holder_base_network_err);
            contentHolderView.setImgByResId(R.drawable.post_icon_empty_network);
        }
        ContentHolderUtil.addHolderViewAt(holderLayout, contentHolderView, 1);
    }

    /**
     * The holder is removed before autoRefresh, which triggers onRefresh and so
     * loadPremium(false), requesting page 0 again.
     */
    private void onRetry(String action, String tag) {
        ContentHolderUtil.removeHolderView(holderLayout);
        refreshLayout.autoRefresh();
    }

    /**
     * Shows the server's message with the block image. Unlike showError(true), it sets no retry
     * listener here.
     */
    private void showErrorMessage(String message) {
        if (contentHolderView == null) {
            contentHolderView = new BaseContentHolderView(getActivity());
        }
        contentHolderView.setDesByString(message);
        contentHolderView.setImgByResId(R.drawable.post_icon_block_network);
        ContentHolderUtil.addHolderViewAt(holderLayout, contentHolderView, 1);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        // The first page is loaded through autoRefresh rather than a direct request, so the
        // refresh header is shown and onRefresh does the work.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        if (pendingRefresh) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedId == R.id.titleRightTv) {
            WatchSearchResultListActivity.startWithType(context, true, 11, null, null);
        } else if (clickedId == R.id.titleLeftTv) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Lists and error responses arrive on separate LiveData, so a failed request reaches
        // handleResult as null and, for page 0, also reaches handleError.
        viewModel.getListLiveData().observe(this, (listBeans) -> handleResult(listBeans));
        viewModel.getRespLiveData().observe(this, (resp) -> handleError(resp));
    }

    private void handleResult(PremiumResultEntity listBeans) {
        // Both indicators are stopped because the result does not say which gesture started the
        // request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The view model posts null on failure. Returning here leaves the list as it is, and any
        // page-0 error is handled by handleError.
        if (listBeans == null) return;
        pendingRefresh = false;
        // Index 0 means a refresh, so the data is replaced, or the empty holder is shown if the
        // page has no items.
        if (viewModel.getPageIndex() == 0) {
            if (listBeans.getList() != null && listBeans.getList().size() != 0) {
                ContentHolderUtil.removeHolderView(holderLayout);
                adapter.setNewData(listBeans.getList());
            } else {
                showError(false);
            }
        } else {
            // An empty load-more page rolls the index back so the next load-more asks for the same
            // page. For example, with the index at 2, load-more moves it to 3; an empty reply sets
            // it back to 2, and the next load-more requests 3 again.
            if (listBeans.getList() == null || listBeans.getList().size() == 0) {
                viewModel.decrementPage();
            }
            if (listBeans.getList() != null) {
                adapter.addData(listBeans.getList());
            }
        }
    }

    /**
     * The view model posts here only when its page index is 0 after a failure, so the whole list
     * is cleared before the holder is shown.
     */
    private void handleError(BaseResp baseResp) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.setNewData(null);
        // An expired-subscription code shows the server's own message. Any other code shows the
        // generic network error with retry.
        if (ErrorCodeChecker.isSubscribeExpired(baseResp.getCode())) {
            showErrorMessage(baseResp.getMsg());
        } else {
            showError(true);
        }
    }
}

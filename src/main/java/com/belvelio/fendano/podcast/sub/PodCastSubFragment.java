/*
 * Shows the user's subscribed albums in a pull-to-refresh list backed by PodCastSubViewModel.
 * Refresh and load-more gestures call loadSubscriptions with false and true. Results come back
 * through getSubscriptionData, which updates the adapter and finishes the layout's indicator. A
 * row's delete icon opens a confirmation dialog whose OK asks the view model to unsubscribe, and
 * the row is removed only when the confirmed album id is posted back. A LiveBus notice on
 * "pod_cast_subscribe_notice" also triggers a reload of page 1; its observer is registered in
 * observeViewModel and removed in onDestroy.
 */
package com.belvelio.fendano.podcast.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastFragment;
import com.belvelio.fendano.podcast.sub.adapter.PodCastAlbumSubTabListAdapter;
import com.belvelio.fendano.podcast.sub.bean.PodCastSubBean;
import com.belvelio.fendano.podcast.sub.bean.PodCastSubRecordRequestResult;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class PodCastSubFragment extends BasePodCastFragment<PodCastSubViewModel> implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private PodCastAlbumSubTabListAdapter adapter;
    /**
     * Kept as a field so onDestroy can unsubscribe the very instance that was registered on
     * LiveBus.
     */
    private Observer<Boolean> subscribeObserver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcast_sub;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        findView(R.id.img_search)
                .setOnClickListener(v -> onSearchClick(v));

        // Assigned here and used later by onDataLoaded and onSubscriptionsLoaded, so initViews
        // must run in onViewCreated before any data arrives.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        RecyclerViewHelper.getInstance().setup(recyclerView);

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        adapter = new PodCastAlbumSubTabListAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Shown by the adapter whenever it holds no rows, for example after a first page that
        // returned nothing.
        adapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.view_placeholder_figure, null));
        // Tapping the row content is handled by the adapter's own listener, which opens the album
        // details.
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        adapter.setDeleteListener((record, swipeMenu) -> showUnsubscribeDialog(record, swipeMenu));

        findView(R.id.img_close)
                .setOnClickListener(v -> onCloseClick(v));
    }

    private void onSearchClick(View view) {
        // The URL is built from AppConfig.imageCacheDir, a hash route and the current user's id,
        // and openWebPage signs it before loading.
        String searchUrl = AppConfig.imageCacheDir + "/#/search?searchFrom=album&login_user_id=" + UserCookies.getUserInfo().getUserId();
        openWebPage(searchUrl);
    }

    /**
     * Only OK acts. The dialog sends the album id to the view model, and the list changes later in
     * removeSubscription once the server confirms.
     */
    private void showUnsubscribeDialog(final RecordsBean record, SwipeMenuView swipeMenu) {
        DialogHelper.showDialog(context, 0,
                StringUtils2.getString(R.string.post_txt_notice),
                StringUtils2.getString(R.string.podcast_txt_unsubscribe_tip),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        viewModel.unsubscribeAlbum(record.getAlbumId());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private static void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    private void onCloseClick(View view) {
        activity.finish();
    }

    private void openWebPage(String url) {
        InnerWebViewActivity.launch(getActivity(), WebParamsBuilder.getInstance()
                .setTitle(StringUtils2.getString(R.string.common_ctrl_search))
                .setLoadUrl(PodCastUtils.signUrl(url)));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Advances the view model's page counter and fetches the next page of 20.
        viewModel.loadSubscriptions(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resets the page counter to 1, so the reply replaces the list instead of extending it.
        viewModel.loadSubscriptions(false);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // autoRefresh shows the indicator and invokes onRefresh, which performs the first page
        // load.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Repeated calls reuse one observer, which keeps the single unsubscribe in onDestroy
        // matched to what was registered.
        if (subscribeObserver == null) {
            subscribeObserver = aBoolean -> onNoticeReceived(aBoolean);
        }
        LiveBus.getInstance().with("pod_cast_subscribe_notice", Boolean.class).subscribe(subscribeObserver);
        // These two observers are tied to the fragment's lifecycle, unlike the LiveBus
        // subscription, which has to be removed by hand.
        viewModel.getSubscriptionData().observe(this, bean -> onSubscriptionsLoaded(bean));
        viewModel.getUnsubscribedAlbumId().observe(this, albumId -> removeSubscription(albumId));
    }

    private void onNoticeReceived(Boolean aBoolean) {
        // The Boolean payload is ignored; any notice reloads from page 1.
        viewModel.loadSubscriptions(false);
    }

    /**
     * Load-more results are appended and refresh results replace the list; a failed request,
     * which carries no records, leaves the list as it is. Either way, the
     * request's success flag is handed to the refresh layout.
     */
    private void onSubscriptionsLoaded(PodCastSubBean bean) {
        // The view model attaches a result object on both success and failure, so result is never
        // read from a bean without one.
        PodCastSubRecordRequestResult result = bean.getPodCastSubRecordRequestResult();
        List<RecordsBean> records = bean.getRecords();

        if (result.isAppend()) {
            if (records != null) {
                adapter.addData(records);
            }

            refreshLayout.finishRefresh(result.isSuccess());
        } else {
            if (result.isSuccess()) {
                // A successful refresh replaces the entire list with the first page's records.
                adapter.setNewData(records);
            }

            refreshLayout.finishLoadMore(result.isSuccess());
        }
    }

    private void removeSubscription(String albumId) {
        // Runs only after the server has accepted the unsubscribe request.
        adapter.removeAlbum(albumId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the observer registered in observeViewModel; nothing removes it automatically.
        if (subscribeObserver != null) {
            LiveBus.getInstance().with("pod_cast_subscribe_notice", Boolean.class).unsubscribe(subscribeObserver);
        }
    }
}

/*
 * Shows the user's album subscriptions in a pull-to-refresh list backed by AlbumSubViewModel.
 * Refresh and load-more both go through requestList, and onListLoaded merges each posted page into
 * the adapter or shows an empty or network-error placeholder. An item action opens a confirm
 * dialog, then an unsubscribe call whose successful result reloads the list. Album changes made
 * elsewhere arrive on the "watch_album_update" bus and only set pendingRefresh, which the next
 * onPageResume turns into a refresh, while a successful payment event refreshes at once.
 */
package com.belvelio.sasa.watch.business.sub;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.AlbumSubTabListAdapter;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.search.WatchSearchResultListActivity;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class AlbumSubTabFragment extends BaseWatchFragment<AlbumSubViewModel> implements OnRefreshListener, OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AlbumSubTabListAdapter adapter;
    private LinearLayout holderLayout;
    private BaseContentHolderView contentHolder;

    private int type;
    private String name;

    /**
     * Set by the "watch_album_update" bus event and cleared whenever a non-null list result
     * arrives.
     */
    private boolean pendingRefresh = false;
    private Dialog dialog;
    private Observer<Boolean> albumUpdatedObserver;

    public AlbumSubTabFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_album_sub_tab;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // When the fragment is recreated, type and name are restored from the saved state before
        // the views are built.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            name = savedInstanceState.getString("name");
        }
        initViews();
    }

    private void initViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_subscription_title));

        titleBar.reset();
        titleBar.titleText.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
        titleBar.titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        titleBar.setLeftIcon(R.drawable.watch_icon_close_gray);

        titleBar.rightView.setVisibility(View.VISIBLE);
        titleBar.setRightIcon(R.drawable.watch_sarech);

        holderLayout = rootView.findViewById(R.id.ll_album_sub_holder);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // autoRefresh leads to onRefresh and a page 0 request. The result comes back through a
        // posted LiveData value, so it reaches onListLoaded only after this method has attached
        // the adapter below.
        refreshLayout.autoRefresh();

        // Starts with no data, which arrives only through setNewData and addData in onListLoaded.
        adapter = new AlbumSubTabListAdapter(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        bindAdapterListener();
    }


    private void bindAdapterListener() {
        adapter.setListener((item, swipeMenuView) -> onSubscriptionItemAction(item, swipeMenuView));
    }

    /**
     * The swipe menu view is not used here, and every item action is treated as a request to
     * unsubscribe.
     */
    private void onSubscriptionItemAction(AlbumSubscriptionResultEntity item, SwipeMenuView swipeMenuView) {
        confirmUnsubscribe(item);
    }

    private void requestList(boolean loadMore) {
        viewModel.loadSubscribeList(loadMore);
    }

    /**
     * One holder view is created lazily and reconfigured on each call. In its network-error form,
     * retry removes the holder and refreshes. In its empty form, retry posts a tab-switch request
     * on the "watch_main_tab_switch" bus.
     */
    private void showHolder(boolean netError) {
        if (contentHolder == null) {
            contentHolder = new BaseContentHolderView(getActivity());
        }
        if (netError) {
            contentHolder.setListener((btn, tag) -> {
                ContentHolderUtil.removeHolderView(holderLayout);
                refreshLayout.autoRefresh();
            });
            contentHolder.setDesByResId(R.string.watch_holder_base_network_err);
            contentHolder.setImgByResId(R.drawable.post_icon_empty_network);
        } else {
            contentHolder.setRetryVisible(true);
            contentHolder.setRetryButtonStyle(getString(R.string.watch_holder_my_subcription_go), R.drawable.subscribe_album_bg_go, R.color.watch_color_green);
            contentHolder.setImgByResId(R.drawable.img_watch_holder_auto);
            contentHolder.setDesByResId(R.string.watch_holder_my_subcription_none);
            contentHolder.setListener((btn, tag) -> {
                LiveBus.getInstance().post("watch_main_tab_switch", 3);
                // 首页跳转到指定的 tab
            });
        }
        ContentHolderUtil.addHolderViewAt(holderLayout, contentHolder, 1);
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Refreshes only if an album change was reported while this page was not showing.
        if (pendingRefresh) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedId == R.id.titleRightTv) {
            WatchSearchResultListActivity.startWithType(context, true, 3, null, null);
        } else if (clickedId == R.id.titleLeftTv) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Each posted page goes to onListLoaded, or null when the request failed.
        viewModel.getSubscribeList().observe(this, this::onListLoaded);
        albumUpdatedObserver = this::setPendingRefresh;
        // observeForever keeps this observer attached whatever the fragment's lifecycle state is,
        // so it has to be removed by hand in onDestroy.
        LiveBus.getInstance().with("watch_album_update", Boolean.class).observeForever(albumUpdatedObserver);
        LiveBus.getInstance().with("watch_pay_pay_submit_order", PrePayStateReq.class).observe(this, this::onPayResult);
    }

    /**
     * Both the refresh and load-more indicators are stopped because the posted result does not say
     * which request produced it.
     */
    private void onListLoaded(BaseListRespond<AlbumSubscriptionResultEntity> entity) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        adapter.removeHeaderItems(false);

        // The view model posts null for any failed request, including a failed load-more, and that
        // shows the network-error holder.
        if (entity == null) {
            showHolder(true);
        } else {
            pendingRefresh = false;
            // Page 0 replaces the list and later pages append to it. An empty later page rolls the
            // counter back: an empty page 3 sets it to 2, so the next load-more asks for page 3
            // again.
            if (viewModel.getPage() == 0) {
                if (entity.getList() == null || entity.getList().size() == 0) {
                    adapter.setNewData(null);
                    showHolder(false);
                } else {
                    ContentHolderUtil.removeHolderView(holderLayout);
                    adapter.setNewData(entity.getList());
                }
            } else {
                if (entity.getList() == null || entity.getList().size() == 0) {
                    viewModel.rollbackPage();
                }
                adapter.addData(entity.getList());
            }
        }
    }

    private void setPendingRefresh(Boolean pending) {
        pendingRefresh = pending;
    }

    /**
     * Only a successful payment result triggers an immediate refresh.
     */
    private void onPayResult(PrePayStateReq res) {
        if (res.isOk()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestList(true);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestList(false);
    }

    /**
     * Any dialog still showing is dismissed first, so the dialog field refers only to the newest
     * one.
     */
    private void confirmUnsubscribe(final AlbumSubscriptionResultEntity item) {
        if (item == null) {
            return;
        }
        dismissDialog();
        dialog = DialogHelper.showDialog(getActivity(),
                0, StringUtils2.getString(R.string.watch_notice),
                StringUtils2.getString(R.string.watch_tip_unsubscribe_album),
                StringUtils2.getString(R.string.watch_yes),
                StringUtils2.getString(R.string.watch_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        dismissDialog();
                        unsubscribe(item);
                    }

                    @Override
                    public void onCancel() {
                        dismissDialog();
                    }
                });
    }

    /**
     * The reference is cleared even when the dialog had already closed, so later calls start from
     * null.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void unsubscribe(AlbumSubscriptionResultEntity item) {
        if (item == null) {
            LogUtils.logFormattedWithTag("AlbumSubTabFragment", "item 为空 ================");
            return;
        }

        if (viewModel == null) {
            LogUtils.logFormattedWithTag("AlbumSubTabFragment", "mViewModel 为空 ================");
            return;
        }
        // The view model returns the same LiveData on every call. Observing it again with the
        // single unsubscribeObserver instance and the same owner adds no second observer, so each
        // result is handled once.
        MutableLiveData<BaseResp> liveData = viewModel.unsubscribe(item.getId());
        if (liveData == null) {
            LogUtils.logFormattedWithTag("AlbumSubTabFragment", "liveData 为空 ================");
            return;
        }

        liveData.observe(this, unsubscribeObserver);
    }

    /**
     * Kept in a field so that repeated unsubscribe calls pass the same observer instance to
     * observe.
     */
    private Observer<BaseResp> unsubscribeObserver = this::onUnsubscribeResult;

    private void onUnsubscribeResult(BaseResp baseResp) {
        // On success the list is reloaded from page 0 instead of removing the item from the
        // adapter. A null or failed response shows a toast and leaves the list unchanged.
        if (baseResp != null && baseResp.isOk()) {
            requestList(false);
        } else {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.watch_tip_unsubscribe_album_fail));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // This bus observer is not tied to the fragment's lifecycle, so it is removed here to stop
        // updates reaching a destroyed fragment.
        if (albumUpdatedObserver != null) {
            LiveBus.getInstance().with("watch_album_update", Boolean.class).removeObserver(albumUpdatedObserver);
            albumUpdatedObserver = null;
        }
    }
}

/*
 * Shows the user's wish list in a RecyclerView with pull-to-refresh and load-more, using data from
 * WishListViewModel through LiveData. The first time the fragment becomes visible it calls
 * autoRefresh, which leads to onRefresh and loadList(false); load-more calls loadList(true). List
 * results arrive in showListData, removal indexes in removeItem, and first-page errors in
 * onRequestError. A "watch_wish_update" bus event sets needReload so the next resume refreshes,
 * and a successful pay event refreshes at once. The empty, network-error and server-message states
 * share one content-holder view, inserted at index 1 of wishListContainer.
 */
package com.belvelio.sasa.watch.business.wish;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.business.adapter.WishListAdapter;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.search.WatchSearchResultListActivity;
import com.belvelio.sasa.watch.util.ErrorCodeChecker;
import com.belvelio.sasa.watch.view.contentholder.BaseContentHolderView;
import com.belvelio.sasa.watch.view.contentholder.ContentHolderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class WishListFragment extends BaseWatchFragment<WishListViewModel> implements com.scwang.smartrefresh.layout.listener.OnLoadMoreListener,
        OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseContentHolderView contentHolder;
    private LinearLayout wishListContainer;
    private WishListAdapter wishAdapter;
    private Observer<Boolean> wishUpdateObserver;
    /**
     * Set by the "watch_wish_update" bus event and cleared only when non-null list data arrives.
     */
    private boolean needReload = false;

    @Override
    public int getLayoutId( ){
        return R.layout.fragment_wish_index;
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        initViews();
    }

    private void initViews( ) {
        titleBar.setTitle(StringUtils2.getString(R.string.watch_txt_wish_list_titles));

        titleBar.setup();
        titleBar.titleTv.setTextColor(getResources().getColor(R.color.text_color_purple_deep));
        titleBar.titleLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleBar.setLeftIcon(R.drawable.watch_icon_close_gray);
        titleBar.rightTv.setVisibility(View.VISIBLE);
        titleBar.setRightIcon(R.drawable.watch_sarech);

        wishListContainer = (LinearLayout) findView(R.id.ll_wish_list);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with no data; showListData fills it once the first page arrives.
        wishAdapter = new WishListAdapter(null);
        recyclerView.setAdapter(wishAdapter);

        bindListeners();
        initData();
    }

    private void bindListeners( ) {
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Deletion asks for confirmation first. The position goes to the view model, which posts
        // it back through removeLiveData only after the server confirms the delete.
        wishAdapter.setActionListener((position, videoId) -> {
            DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.watch_wish_list_delete),
                    new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk( ) {
                            viewModel.deleteWish(position, videoId);
                        }

                        @Override
                        public void onCancel( ) {
                        }
                    });
        });
    }

    public void initData( ) {
    }

    /**
     * One holder instance is created lazily and reused for every state. The network-error branch
     * wires the retry callback; the empty branch hides the retry control.
     */
    private void showContentHolder(boolean isNetworkErr) {
        if (contentHolder == null) {
            contentHolder = new BaseContentHolderView(getActivity());
        }

        if (isNetworkErr) {
            contentHolder.setListener(this::onRetryClick);
            contentHolder.setDesByResId(R.string.watch_holder_base_network_err);
            contentHolder.setImgByResId(R.drawable.post_icon_empty_network);
        }else {
            contentHolder.setRetryVisible(false);
            contentHolder.setImgByResId(R.drawable.img_watch_holder_auto);
            contentHolder.setDesByResId(R.string.watch_holder_my_wish_none);
        }
        // Inserted at child index 1 of wishListContainer; removeHolderView takes it out again when
        // data or a retry arrives.
        ContentHolderUtil.addHolderViewAt(wishListContainer, contentHolder, 1);
    }

    /**
     * Hides the holder and then calls refreshLayout.autoRefresh(), as onFirstVisible does.
     */
    private void onRetryClick(String tag, String des){
        ContentHolderUtil.removeHolderView(wishListContainer);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right title button opens the search screen; the left one closes the hosting
        // activity, if there is one.
        if (clickedViewId == R.id.titleRightTv) {
            WatchSearchResultListActivity.startWithType(activity, true, 2, null, null);
        } else if (clickedViewId == R.id.titleLeftTv) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /******************************************* liveData observer ******************************************************/
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getListLiveData().observe(this, this::showListData);
        viewModel.getRemoveLiveData().observe(this, this::removeItem);

        wishUpdateObserver = this::setNeedReload;
        // observeForever is not tied to the fragment lifecycle, so the flag can be set while the
        // fragment is in the background. The observer must be removed in onDestroy.
        LiveBus.get().with("watch_wish_update", Boolean.class).observeForever(wishUpdateObserver);

        LiveBus.get().with("watch_pay_pay_submit_order", PrePayStateReq.class)
                .observe(this, this::onPayStateChanged);

        viewModel.getRespLiveData().observe(this, this::onRequestError);
    }

    /**
     * Both refresh indicators are stopped before the null check, so a failed load, which posts
     * null, still ends the spinner.
     */
    private void showListData(BaseListRespond data) {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        wishAdapter.removeHeaders(false);

        if (data == null) {
            return;
        }

        needReload = false;
        // On page 0 an empty list clears the adapter and shows the empty holder, and a non-empty
        // list removes any holder. On later pages an empty list steps the page back, so the next
        // load-more requests the same page again. Example: page 0 to 1 returns empty, the page
        // goes back to 0, and the next load-more asks for page 1 again.
        if (viewModel.getPage() == 0) {
            if (data.getList() == null || data.getList().size() == 0) {
                wishAdapter.setNewData(data.getList());
                showContentHolder(false);
            } else {
                ContentHolderUtil.removeHolderView(wishListContainer);
                wishAdapter.setNewData(data.getList());
            }
        } else {
            if (data.getList() == null || data.getList().size() == 0) {
                viewModel.decrementPage();
            } else {
                wishAdapter.addData(data.getList());
            }
        }
    }

    private void removeItem(Integer index) {
        wishAdapter.remove(index);
    }

    private void setNeedReload(Boolean reload) {
        needReload = reload;
    }

    private void onPayStateChanged(PrePayStateReq e) {
        if (e.isOk()) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Clears the list and chooses the holder by error code. A subscription-expired code shows the
     * server's message, and any other error shows the network-error holder with retry. The view
     * model posts here only when its page is 0 after a failure.
     */
    private void onRequestError(BaseResp resp) {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        wishAdapter.setNewData(null);

        if (ErrorCodeChecker.isSubscribeExpired(resp.getCode())) {
            showErrorMessage(resp.getMsg());
        } else {
            showContentHolder(true);
        }
    }

    /****************************************** life circle *********************************************************/

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reloads when a "watch_wish_update" event arrived since the last successful load.
        if (needReload) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        refreshLayout.autoRefresh();
    }

    /**************************************** refresh listener ****************************************************/
    @Override
    public void onLoadMore(RefreshLayout layout) {
        // Both callbacks go through the view model, which keeps the page count; true moves to the
        // next page and false restarts from page 0.
        viewModel.loadList(true);
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        viewModel.loadList(false);
    }


    /********************************************* clear **********************************************************/
    @Override
    public void onDestroy( ) {
        super.onDestroy();

        // Removes the forever observer added in observeViewModel; without this the bus would keep
        // this fragment reachable after it is destroyed.
        if (wishUpdateObserver != null) {
            LiveBus.get().with("watch_wish_update", Boolean.class).removeObserver(wishUpdateObserver);
            wishUpdateObserver = null;
        }
    }

    /**
     * Reuses the same holder as showContentHolder, replacing its text and image but leaving its
     * retry settings as they were.
     */
    private void showErrorMessage(String str) {
        if (contentHolder == null) {
            contentHolder = new BaseContentHolderView(getActivity());
        }

        contentHolder.setDesByString(str);
        contentHolder.setImgByResId(R.drawable.post_icon_block_network);
        ContentHolderUtil.addHolderViewAt(wishListContainer, contentHolder, 1);
    }
}

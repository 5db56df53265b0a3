/*
 * Shows the user's albums in a paged, pull-to-refresh list with an empty-state placeholder; its
 * button, like the title bar's add icon, opens CreateAlbumActivity. CommonListAdapterTool drives
 * paging by calling onPageLoad, which asks AlbumsViewModel for that page and observes the returned
 * LiveData. onPageLoaded then hands the count and items to the tool or shows a network error
 * state. A delete from an item's swipe menu is confirmed in a dialog, and the id the view model
 * reports back removes the row locally. A watch_create_album_success event from the create screen
 * triggers a full refresh.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchAlbumPageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

public class MyAlbumsActivity extends BaseWatchActivity<AlbumsViewModel> implements CommonListAdapterTool.PageLoadListener {
    private TitleBar tbTitle;
    private SmartRefreshLayout refreshLayout;
    private CommonListAdapterTool<AlbumSubscriptionResultEntity> adapterTool;
    private Dialog confirmDialog;
    private MyAlbumsAdapter adapter;

    /**
     * One observer reused for every page request, so observing the view model's shared page
     * LiveData again on each load registers the same observer.
     */
    private Observer<WatchAlbumPageData> pageObserver = this::onPageLoaded;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyAlbumsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_albums;
    }

    @Override
    public void initViews() {
        tbTitle = findViewById(R.id.tb_title);
        tbTitle.initDefault();
        tbTitle.setTitle(StringUtils2.getString(R.string.watch_profile_my_albums));
        tbTitle.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        tbTitle.setLeftIcon(R.drawable.post_icon_back);
        tbTitle.leftText.setVisibility(View.GONE);
        tbTitle.setRightIcon(R.drawable.icon_my_albuss_new);
        tbTitle.rightView.setOnClickListener(this::onAddClick);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        adapter = new MyAlbumsAdapter();
        recyclerView.setAdapter(adapter);

        // Ties the refresh layout, adapter and empty-state placeholder together; page requests
        // come back to this activity through onPageLoad.
        adapterTool = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        adapterTool.setPageLoadListener(this);
        adapterTool.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        adapterTool.setEmptyText(StringUtils2.getString(R.string.watch_have_no_album));
        adapterTool.setPlaceholderBtnText(StringUtils2.getString(R.string.watch_add));
        adapterTool.setPlaceholderBtnBackground(R.drawable.watch_selector_half_c_s_15af9f_bg_trans);
        adapterTool.setPlaceholderBtnVisibility(View.VISIBLE);
        // The delete callback only opens the confirmation; nothing is removed until the server
        // accepts the delete.
        adapter.setOnDeleteListener(this::onItemClick);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        adapterTool.setPlaceholderBtnListener(this::onPlaceholderBtnClick);

        // Loading shows before the first load, and the view model clears it when the page response
        // arrives.
        viewModel.getLoadingLiveData().postValue(true);
        adapterTool.postRefresh();
    }

    private void onAddClick(View v) {
        CreateAlbumActivity.start(activity);
    }

    private void onItemClick(AlbumSubscriptionResultEntity albumResultEntity, SwipeMenuView swipeMenuView) {
        confirmDelete(albumResultEntity);
    }

    /**
     * Pull-to-refresh and load-more are delegated to the adapter tool.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        if (adapterTool != null)
            adapterTool.postRefresh();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (adapterTool != null)
            adapterTool.postLoadMore();
    }

    private void onPlaceholderBtnClick(View view) {
        CreateAlbumActivity.start(activity);
    }

    /**
     * The two events update the list differently: a deletion removes one row by id, and a creation
     * triggers a full refresh.
     */
    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getDeletedAlbumIdLiveData().observe(this, this::onAlbumDeleted);

        LiveBus.get().with("watch_create_album_success", Boolean.class).observe(this, this::onAlbumCreated);
    }

    /**
     * An empty id is ignored.
     */
    private void onAlbumDeleted(String deletedAlbumId) {
        if (StringUtils2.isNotEmpty(deletedAlbumId)) {
            adapter.removeAlbumById(deletedAlbumId);
        }
    }

    private void onAlbumCreated(Boolean isAlbumCreated) {
        if (isAlbumCreated) {
            if (adapterTool != null) {
                adapterTool.postRefresh();
            }
        }
    }

    /**
     * The view model returns the same LiveData on every call, so the shared pageObserver receives
     * each page's result.
     */
    @Override
    public void onPageLoad(int pageNum) {
        MutableLiveData<WatchAlbumPageData> mutableLiveData = viewModel.loadAlbumPage(pageNum);
        if (mutableLiveData == null) {
            LogUtils.logFormattedWithTag("MyAlbumsActivity", "albumListLiveData ===== \u4e3a\u7a7a =====");
            return;
        }
        mutableLiveData.observe(this, pageObserver);
    }

    /**
     * A failed request shows the network error placeholder and returns; a success passes the total
     * count and this page's items to the tool.
     */
    private void onPageLoaded(WatchAlbumPageData albumPageData) {
        if (adapterTool == null) {
            LogUtils.logFormattedWithTag("MyAlbumsActivity", "mAdapterTool ===== \u4e3a\u7a7a =====");
            return;
        }
        if (!albumPageData.isRequestSuccess()) {
            adapterTool.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
            return;
        }
        adapterTool.setPageData(albumPageData.getCount(), albumPageData.getList());
    }

    private void deleteAlbum(String id) {
        viewModel.deleteAlbum(id);
    }

    /**
     * Dismisses any earlier dialog first, so confirmDialog tracks at most one; a null entity stops
     * after that dismissal without opening a new dialog. Confirming deletes by the entity's id,
     * and cancelling does nothing.
     */
    private void confirmDelete(AlbumSubscriptionResultEntity albumResultEntity) {
        dismissDialog();

        if(albumResultEntity ==null)
            return;

        confirmDialog = DialogHelper.showDialog(this, 0,
                StringUtils2.getString(R.string.watch_delete_album_title),
                StringUtils2.getString(R.string.watch_delete_album_tip),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        deleteAlbum(albumResultEntity.getId());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Clears the reference even when the dialog was already closed, so later calls start fresh.
     */
    private void dismissDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        confirmDialog = null;
    }

    /**
     * Closes any open dialog so it does not outlive the activity, then releases the adapter tool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();

        if (adapterTool != null)
            adapterTool.release();
    }
}

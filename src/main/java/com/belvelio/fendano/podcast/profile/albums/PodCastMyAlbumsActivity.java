/*
 * Shows the user's podcast albums in a paged, pull-to-refresh list. initView wires the
 * RecyclerView, the adapter and a CommonListAdapterTool page loader. Refresh and load-more
 * gestures go to the loader, which calls back onPageLoad; that asks the view model for the page,
 * and the view model's pageData result flows back through onPageLoaded into the loader. The edit
 * icon on a row opens a bottom menu: edit opens the album editor, and delete asks for confirmation
 * before the view model deletes the album and the adapter drops it. A bus event posted after an
 * album is created triggers a fresh refresh.
 */
package com.belvelio.fendano.podcast.profile.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.profile.albums.adapter.PodCastMyAlbumsAdapter;
import com.belvelio.fendano.podcast.profile.bean.PodCastAlbumPageData;
import com.belvelio.fendano.podcast.profile.createalbum.PodCastCreateAlbumActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements PageLoadListener so that the page loader can call onPageLoad whenever it needs a
 * page.
 */
public class PodCastMyAlbumsActivity extends BasePodCastActivity<PodCastMyAlbumsViewModel> implements CommonListAdapterTool.PageLoadListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private PodCastMyAlbumsAdapter adapter;
    /**
     * Holds the paging state for the list; it is created in initView and released in onDestroy.
     */
    private CommonListAdapterTool<RecordsBean> pageLoader;
    /**
     * The confirmation dialog currently shown, kept so that it can be dismissed before another is
     * opened and when the activity is destroyed.
     */
    private Dialog dialog;
    public static void start(Context context) {
        Intent intent = new Intent(context, PodCastMyAlbumsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_my_albums_item;
    }

    @Override
    public void initView() {
        TitleBar titleBar = findViewById(R.id.tb_title);
        titleBar.applyStyle();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_profile_my_albums));
        titleBar.titleView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.text_color_purple_deep));
        titleBar.setLeftIcon(R.drawable.post_icon_back);
        titleBar.setRightIcon(R.drawable.icon_add_audio);
        titleBar.rightView.setOnClickListener(this::onCreateAlbumClick);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        adapter = new PodCastMyAlbumsAdapter();
        recyclerView.setAdapter(adapter);
        pageLoader = new CommonListAdapterTool<>(refreshLayout,adapter,true);
        // Pages are numbered from 1, which matches the view model treating pageNum == 1 as the
        // first page.
        pageLoader.setFirstPage(1);
        pageLoader.setPageLoadListener(this);
        pageLoader.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        pageLoader.setEmptyText(StringUtils2.getString(R.string.watch_have_no_album));
        pageLoader.setPlaceholderBtnText(StringUtils2.getString(R.string.watch_add));
        pageLoader.setPlaceholderBtnBackground(R.drawable.watch_selector_half_c_s_15af9f_bg_trans);
        pageLoader.setPlaceholderBtnVisibility(View.VISIBLE);
        // The adapter's edit icon calls this listener, which opens the edit/delete menu for that
        // row.
        adapter.setOnDeleteListener(this::showItemMenu);
        // The button on the empty-state placeholder opens album creation, the same as the title
        // bar's right icon.
        pageLoader.setPlaceholderBtnListener(this::adjustViewForStatusBar);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void onCreateAlbumClick(View v) {
        PodCastCreateAlbumActivity.start(context);
    }

    private void adjustViewForStatusBar(View v) {
        PodCastCreateAlbumActivity.start(context);
    }

    private void onRefresh(RefreshLayout l) {
        pageLoader.postRefresh();
    }

    private void onLoadMore(RefreshLayout l) {
        pageLoader.postLoadMore();
    }

    /**
     * Each menu item carries its action code in extra: 0 for edit, 1 for delete. The selection
     * listener reads the code back to choose the action.
     */
    public void showItemMenu(RecordsBean data){
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.common_ctrl_edit),0 , com.belvelio.sasa.post.R.drawable.icon_edit_post));
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.common_ctrl_del), 1, com.belvelio.sasa.post.R.drawable.post_icon_dialog_del));
        DialogBottom dialogBottom = new DialogBottom(activity, items);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialogBottom, DialogBottom.BottomItem item, int position) {
                // Casting to int works because createItem was given the int codes 0 and 1 above.
                int index = (int) item.extra;
                if (index == 0) {
                    // Edit reopens the create-album screen with this album's id.
                    PodCastCreateAlbumActivity.start(activity,data.getId());
                }else if (index == 1){
                    // Delete does not act at once; it goes through a confirmation dialog first.
                    confirmDelete(data);
                }
            }
        });
        dialogBottom.show();
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // A successful delete is applied locally by removing the row, with no reload of the page.
        viewModel.getDeletedAlbumId().observe(this,this::onAlbumDeleted);
        // Any post on this bus key reloads from the first page; the Boolean value itself is not
        // checked.
        LiveBus.get().with("podCast_create_album_success", Boolean.class)
                .observe(this, this::onCreateSuccess);
        viewModel.pageData.observe(this, this::onPageLoaded);
    }

    private void onAlbumDeleted(String albumId) {
        // An empty or null id is ignored, so removeAlbum never receives one.
        if (StringUtils2.isNotEmpty(albumId)) {
            adapter.removeAlbum(albumId);
        }
    }

    private void onCreateSuccess(Boolean success) {
        refreshLayout.autoRefresh();
        // Returns the list to its top after starting the reload.
        recyclerView.scrollToPosition(0);
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_txt_create_successfully));
    }

    private void onPageLoaded(PodCastAlbumPageData data) {
        // A null page shows the network-error placeholder instead of passing records to the
        // loader.
        if (data==null){
            pageLoader.setEmptyStateImage(true,StringUtils2.getString(R.string.watch_holder_base_network_err),R.drawable.post_icon_empty_network);
        }else{
            // Hands the page's records to the loader, which decides whether to replace or append
            // them.
            pageLoader.setPageData(0, data.getRecords());
        }
    }

    @Override
    public void onPageLoad(int page) {
        viewModel.loadAlbums(page);
    }


    private void deleteAlbum(final String albumId) {
        viewModel.deleteAlbum(albumId);
    }
    private void confirmDelete(RecordsBean bean) {
        // Any earlier dialog is closed first, so at most one confirmation is open at a time; a
        // null bean then shows nothing.
        dismissDialog();
        if (bean == null) {
            return;
        }
        dialog = DialogHelper.showDialog(this, 0,
                StringUtils2.getString(R.string.podcas_create_release_title),
                StringUtils2.getString(R.string.podcast_txt_album_delete),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOk() {
                        // The album is deleted only on OK; cancel leaves everything as it was.
                        deleteAlbum(bean.getId());
                    }
                });
    }
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was already hidden, so a stale dialog is
        // never dismissed twice.
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so that it does not outlive its window, then lets the loader free
        // its resources.
        dismissDialog();
        pageLoader.release();
    }
}

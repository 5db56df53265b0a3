/*
 * Shows the user's saved posts in a pull-to-refresh list backed by PostSaveListViewModel. Refresh
 * and load-more gestures both call loadSaved, and onListResult either replaces or appends the
 * adapter data, then closes the matching gesture. Tapping an item opens PostDetailActivity.
 * Long-pressing offers a delete option that unsaves the post; the view model's getErrorMessage
 * stream then carries the unsaved article id back, so onRemoveResult drops that row.
 */
package com.belvelio.sasa.post.business.post;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostSaveListAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.SearchContentDataBean;
import com.belvelio.sasa.post.business.bean.SearchContentResultLiveData;
import com.belvelio.sasa.post.business.view.PostEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PostSaveListActivity extends BasePostActivity<PostSaveListViewModel> {

    private PostEmptyView emptyView;
    private RecyclerView recyclerView;
    private PostSaveListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private com.scwang.smartrefresh.layout.listener.OnLoadMoreListener loadMoreListener;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostSaveListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_save_list;
    }

    @Override
    public void setupViews() {

        emptyView = findViewById(R.id.post_empty_view);
        emptyView.getBtn_back().setVisibility(View.GONE);
        //标题栏
        titleBar.setTitle(StringUtils2.getString(R.string.post_ctrl_moment_saved_posts));//保存的动态
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        loadMoreListener = refreshLayout -> onLoadMore(refreshLayout);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PostSaveListAdapter(R.layout.activity_post_search_item, this);
        recyclerView.setAdapter(adapter);
        setItemListeners();
        //第一次进入刷新
        refreshLayout.autoRefresh();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadSaved(true);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadSaved(false);
    }

    /**
     * Long press builds a one-item bottom dialog whose extra 0 marks the delete action. Choosing
     * it calls unsave with the item's article id; the row is removed later, and only once the
     * unsave succeeds.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setItemListeners() {
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                SearchContentDataBean dataBean = (SearchContentDataBean) adapter.getData().get(position);
                ArrayList<DialogBottom.BottomItem> list = new ArrayList<>();
                list.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_delete), 0, R.drawable.post_icon_dialog_del));//删除
                DialogBottom bottomDialog = new DialogBottom(PostSaveListActivity.this.activity, list);
                bottomDialog.setListener(new DialogBottom.BottomItemListener() {
                    @Override
                    public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int position) {
                        // extra is compared as an int because createItem was given 0 for the
                        // delete entry.
                        if ((int) item.extra == 0) {
                            viewModel.unsave(dataBean.getArticleId());
                        }
                    }
                });
                bottomDialog.show();
                return true;
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SearchContentDataBean contentDataBean = (SearchContentDataBean) adapter.getData().get(position);
        PostDetailActivity.start(context, contentDataBean.getArticleId());
    }

    private void loadSaved(boolean loadMore) {
        viewModel.loadSaved(loadMore);
    }


    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getListLiveData().observe(this, resultLiveData -> onListResult(resultLiveData));
        // The view model posts the unsaved article id on this stream after a successful unsave, so
        // it is handled as a removal signal, not as an error.
        viewModel.getErrorMessage().observe(this, momentId -> onRemoveResult(momentId));
    }

    /**
     * A failed response changes no data, but updateRefreshState still runs so the spinner stops.
     * The empty view is updated only on a replace, so an append of zero items leaves it as it was.
     */
    private void onListResult(SearchContentResultLiveData listData) {
        List<SearchContentDataBean> dataBeans = listData.getData();
        if (listData.isRequestSuccess()) {
            if (listData.isAppend()) {
                adapter.addData(dataBeans);
            } else {
                if (dataBeans == null || dataBeans.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.setNewData(dataBeans);
            }
        }
        updateRefreshState(listData);
    }

    /**
     * Looks the row up by article id; -1 means the post is not in the current data, and then
     * nothing is removed.
     */
    private void onRemoveResult(String momentId) {
        int index = viewModel.indexOfArticle(adapter.getData(), momentId);
        if (index != -1) {
            adapter.remove(index);
        }
    }

    /**
     * Finishes the gesture that started the request (load-more for appends, refresh otherwise)
     * with its success flag, then enables load-more only while hasMoreData reports another page.
     */
    private void updateRefreshState(SearchContentResultLiveData listData) {
        if (listData.isAppend()) {
            refreshLayout.finishLoadMore(listData.isRequestSuccess());
        } else {
            refreshLayout.finishRefresh(listData.isRequestSuccess());
        }
        refreshLayout.setEnableLoadMore(listData.isHasMoreData());
    }

}

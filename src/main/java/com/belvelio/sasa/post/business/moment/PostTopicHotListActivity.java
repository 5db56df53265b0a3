/*
 * Shows the paginated hot-topic list with pull-to-refresh and load-more. The first load and
 * refresh ask PostTopicHotViewModel for the first page, and load-more asks for the next one. The
 * observer then either replaces or appends the adapter data. Tapping a topic opens
 * PostTopicMomentsActivity with that topic's name and id.
 */
package com.belvelio.sasa.post.business.moment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostTopicsListAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.HotTopicBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;

public class PostTopicHotListActivity extends BasePostActivity<PostTopicHotViewModel> {

    SmartRefreshLayout refreshLayout;
    private PostTopicsListAdapter mAdapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, PostTopicHotListActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_topic_hot_list;
    }

    @Override
    public void setupViews() {
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_title_topics));
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Both listeners, like the first load, go through loadTopics, so every request takes the
        // same path.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PostTopicsListAdapter(context);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which is replaced on refresh and
                // extended on load-more.
                HotTopicBean bean = mAdapter.getData().get(position);
                PostTopicMomentsActivity.start(context, bean.getName(), bean.getId());
            }
        });
        // The first load is a non-append request with loading shown.
        loadTopics(false);
    }


    @Override
    public void onClick(View v) {
        beforeClick();
        viewId = v.getId();
        if (viewId == com.belvelio.sasa.common.R.id.titleLeftTv) {//左侧返回
            if (!isBackIntercepted()) {
                finish();
            }
        }

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getTopicsLiveData().observe(this, hotTopicLiveData -> {
            // The matching indicator is stopped before the ok check, so it stops even when the
            // request failed.
            if(hotTopicLiveData.isAppend()){
                refreshLayout.finishLoadMore();//加载完成
            }else {
                refreshLayout.finishRefresh();//刷新完成
            }
            // Load-more stays enabled only while the response reports another page.
            refreshLayout.setEnableLoadMore(hotTopicLiveData.isHasNextPage());
            if (hotTopicLiveData.isOk()) {
                List<HotTopicBean> infoBeanList = hotTopicLiveData.getList();
                if (hotTopicLiveData.isAppend()) {
                    mAdapter.addData(infoBeanList);
                } else {
                    mAdapter.setNewData(infoBeanList);
                }
            }
        });

    }

    private void onRefresh(RefreshLayout layout) {
        loadTopics(false);
    }

    private void onLoadMore(RefreshLayout layout) {
        loadTopics(true);
    }

    /**
     * front means append. false becomes (append false, loading true): the page resets and the
     * request shows loading. true becomes (append true, loading false): the next page is fetched
     * quietly.
     */
    private void loadTopics(boolean front) {
        viewModel.loadTopics(front, !front);
    }
}

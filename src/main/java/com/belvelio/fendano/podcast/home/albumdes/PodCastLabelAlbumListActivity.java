/*
 * Shows the paged list of albums for one topic and opens an album's details screen when a row is
 * tapped. CommonListAdapterTool drives paging: initView wires it to the refresh layout and adapter
 * and posts the first refresh, the tool calls back onPageLoad with a page index, and the view
 * model's LiveData result flows through albumObserver into onAlbumsLoaded, which hands the page
 * back to the tool. Launch through start so the topic extra is present; initView reads it once and
 * every page query reuses it.
 */
package com.belvelio.fendano.podcast.home.albumdes;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.home.albumdes.adapter.PodCastLabelAlbumListAdapter;
import com.belvelio.fendano.podcast.home.bean.PodCastLabelAlbumBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Objects;

public class PodCastLabelAlbumListActivity extends BasePodCastActivity<PodCastAlbumDetailsModel> implements CommonListAdapterTool.PageLoadListener {


    private SmartRefreshLayout refreshLayout;
    private CommonListAdapterTool<RecordsBean> listHelper;

    /**
     * Read from the intent in initView and sent with every page query; without the extra it is
     * null and the title reads "#null".
     */
    private String topic;

    public static void start(Context context, String topic) {
        Intent intent = new Intent(context, PodCastLabelAlbumListActivity.class);
        intent.putExtra("topic", topic);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_label_album_list;
    }

    @Override
    public void initView() {
        topic = getIntent().getStringExtra("topic");
        titleBar.setTitle("#" + topic);

        RecyclerView mRecyclerView = findViewById(R.id.rv_list);
        refreshLayout = findViewById(R.id.refreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) Objects.requireNonNull(mRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        PodCastLabelAlbumListAdapter adapter = new PodCastLabelAlbumListAdapter();
        mRecyclerView.setAdapter(adapter);
        // Marks the screen as loading before the first page request is posted.
        viewModel.getLoadingLiveData().postValue(true);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecordsBean item = (RecordsBean) adapter.getData().get(position);
                PodCastAlbumDetailsActivity.start(PodCastLabelAlbumListActivity.this, item.getId());
            }
        });

        listHelper = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        listHelper.setPageLoadListener(this);
        // Requests the first page only after the page-load listener above is set.
        listHelper.postRefresh();

        // Pull-to-refresh and load-more both go through listHelper, so paging state stays in one
        // place.
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (listHelper != null) {
            listHelper.postRefresh();
        }
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (listHelper != null) {
            listHelper.postLoadMore();
        }
    }

    @Override
    public void onPageLoad(int pageIndex) {
        // The tool's page index is shifted by one before the query, so index 0 asks the view model
        // for page 1. A null LiveData means nothing is observed for that page.
        MutableLiveData<PodCastLabelAlbumBean> liveData = viewModel.queryAlbumByTopic(pageIndex + 1, topic);
        if (liveData == null) {
            return;
        }
        liveData.observe(this, albumObserver);
    }

    private Observer<PodCastLabelAlbumBean> albumObserver = podCastLabelAlbumBean -> onAlbumsLoaded(podCastLabelAlbumBean);

    private void onAlbumsLoaded(PodCastLabelAlbumBean bean) {
        if (listHelper == null) {
            return;
        }
        if (bean == null) {
            listHelper.setEmptyStateImage(true, StringUtils2.getString(R.string.watch_holder_base_network_err), R.drawable.post_icon_empty_network);
        } else {
            // total is parsed with Integer.parseInt, so a null or non-numeric total throws
            // NumberFormatException; a null bean instead shows the network-error empty state.
            listHelper.setPageData(Integer.parseInt(bean.getTotal()), bean.getRecords());
        }
    }
}

/*
 * Builds a header that shows hot topics in a horizontally scrolling grid, with one link that opens
 * the full hot-topic list and one that opens search. bindAdapter must run before setNewData,
 * because setNewData hands the topics to the adapter that bindAdapter creates. Each setNewData
 * call resizes the list and swaps its layout manager to fit the topic count.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostHotSearchHeadAdapter;
import com.belvelio.sasa.post.business.bean.HotTopicBean;
import com.belvelio.sasa.post.business.moment.PostTopicHotListActivity;
import com.belvelio.sasa.post.business.post.PostSearchResultActivity;

import java.util.List;

public class HotSearchHeadView extends LinearLayout {
    private RecyclerView recyclerView;
    private PostHotSearchHeadAdapter adapter;
    private Context context;

    public HotSearchHeadView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public PostHotSearchHeadAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only the first call creates the adapter and sets its click listener, so later calls keep the
     * original listener and just attach the same adapter again.
     */
    public void bindAdapter(Context context, BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        if (adapter == null) {
            adapter = new PostHotSearchHeadAdapter(context, null);
            adapter.setOnItemClickListener(onItemClickListener);

        }
        recyclerView.setAdapter(adapter);

    }

    public void setNewData(List<HotTopicBean> datas) {

        // Each grid row is 64dp tall, so the list's height is this value times the row count.
        int height = hubert.guide.util.ScreenUtils.dp2px(context, 64);
        int count = datas.size();
        GridLayoutManager layoutManager;
        // Horizontal grid: one row per topic, at most three rows
        if (count < 3) {
            // For two topics the height becomes 128dp with two rows. For zero topics the height is
            // 0, and Math.max keeps the span count at 1 because GridLayoutManager rejects a span
            // count below 1.
            this.recyclerView.getLayoutParams().height = height * count;
            layoutManager = new GridLayoutManager(context, Math.max(count, 1), RecyclerView.HORIZONTAL, false);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        } else {
            // With three or more topics the height stays at 192dp, and further topics fill new
            // columns that scroll sideways.
            this.recyclerView.getLayoutParams().height = height * 3;
            layoutManager = new GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        }
        recyclerView.setLayoutManager(layoutManager);
        adapter.setNewData(datas);
    }


    private void initView(Context context) {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_post_hot_search_head, this, true);
        recyclerView = view.findViewById(R.id.rv_expiring);
        view.findViewById(R.id.tv_view_all).setOnClickListener(v -> onViewAllClick(context, v));
        view.findViewById(R.id.tv_search).setOnClickListener(v -> onSearchClick(context, v));
    }

    private static void onViewAllClick(Context context, View view) {
        PostTopicHotListActivity.start(context);
    }

    private static void onSearchClick(Context context, View view) {
        PostSearchResultActivity.start(context);
    }

}

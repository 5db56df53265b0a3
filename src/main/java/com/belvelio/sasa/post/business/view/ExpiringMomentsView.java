/*
 * Wraps a horizontal RecyclerView of users with expiring moments. bind must run first, since it
 * creates the adapter; before that, setNewData and appendData do nothing and getAdapter returns
 * null. A scroll listener calls the load-more callback whenever scrolling stops at the right end.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.adapter.PostExpireUserAdapter;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoListRequestData;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed header strip of users with expiring moments. Scrolling to its end asks for the next
 * page through the load-more callback.
 */
public class ExpiringMomentsView extends FrameLayout {

    private final RecyclerView recyclerView;
    private PostExpireUserAdapter adapter;
    private Runnable loadMore;

    public ExpiringMomentsView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // canScrollHorizontally(1) is false when no content lies further right; it is
                // checked only when a scroll settles, so every stop at the end runs loadMore
                // again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMore != null && !rv.canScrollHorizontally(1)) {
                    loadMore.run();
                }
            }
        });
    }

    /** Sets the next-page callback and the item click listener, creating the list adapter. */
    public void bind(Runnable loadMore, BaseQuickAdapter.OnItemClickListener listener) {
        this.loadMore = loadMore;
        // Each bind starts a fresh, empty adapter, dropping any items shown before.
        adapter = new PostExpireUserAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(adapter);
    }

    public PostExpireUserAdapter getAdapter() {
        return adapter;
    }

    public void setNewData(List<ExpireUserInfoListRequestData.ExpirePostSimpleData> data) {
        if (adapter != null) {
            adapter.setNewData(data);
        }
    }

    public void appendData(List<ExpireUserInfoListRequestData.ExpirePostSimpleData> data) {
        // A null page is ignored; the items of a page are added after the existing ones.
        if (adapter != null && data != null) {
            adapter.addData(data);
        }
    }
}

/*
 * Contract for a pull-to-refresh container: listeners for refresh and load-more, switches for
 * refresh, load-more, over-scroll drag and nested scrolling, timing and header size, and calls to
 * end each action. Most setters return the layout so calls can chain. AppBarHelper uses
 * setEnableRefresh and isRefreshing.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    ViewGroup getLayout();


    RefreshLayout setReboundDuration(int duration);

    RefreshLayout setHeaderHeight(int heightDp);

    boolean isRefreshing();

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableOverScrollDrag(boolean enabled);


    RefreshLayout setEnableNestedScrolling(boolean enabled);


    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}

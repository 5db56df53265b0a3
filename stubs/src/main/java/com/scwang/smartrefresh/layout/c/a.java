// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): c.a is the obfuscated
// OnLoadMoreListener, whose callback receives the layout as api.j.
package com.scwang.smartrefresh.layout.c;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface a extends OnLoadMoreListener {
    void onLoadMore(@NonNull j refreshLayout);

    @Override
    default void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        onLoadMore((j) refreshLayout);
    }
}

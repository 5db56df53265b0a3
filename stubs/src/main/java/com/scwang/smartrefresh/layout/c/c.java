// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): c.c is the obfuscated
// OnRefreshListener, whose callback receives the layout as api.j.
package com.scwang.smartrefresh.layout.c;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.j;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface c extends OnRefreshListener {
    void onRefresh(@NonNull j refreshLayout);

    @Override
    default void onRefresh(@NonNull RefreshLayout refreshLayout) {
        onRefresh((j) refreshLayout);
    }
}

// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): api.j is the obfuscated
// RefreshLayout; callbacks receive it and callers use these short names:
// a(listener) set listener, a(bool) = setEnableLoadMore, b(bool) = setEnableRefresh,
// c(bool) = setEnableAutoLoadMore, g() / g(bool) = finishRefresh, h() / f(bool) = finishLoadMore,
// i() = isRefreshing, j() = autoRefresh, k() = autoLoadMore (RefreshLayout itself carries
// i(bool) / j(bool) / n() / o()).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface j extends RefreshLayout {

    j a(OnRefreshListener listener);

    j a(OnLoadMoreListener listener);

    j a(boolean enabled);

    j b(boolean enabled);

    j c(boolean enabled);

    j g();

    j g(boolean success);

    j h();

    j f(boolean success);

    boolean i();

    boolean j();

    boolean k();
}

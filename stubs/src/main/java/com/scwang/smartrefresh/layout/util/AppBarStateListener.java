// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): told by AppBarHelper how far
// the app bar around the content is scrolled.
package com.scwang.smartrefresh.layout.util;

public interface AppBarStateListener {
    /**
     * @param expanded         the app bar is fully expanded, so pulling down may refresh
     * @param collapsedRefresh refreshing while the app bar is fully collapsed
     */
    void onStateChanged(boolean expanded, boolean collapsedRefresh);
}

// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): gives AppBarHelper the layout
// it enables or disables.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayoutProvider {
    RefreshLayout getRefreshLayout();
}

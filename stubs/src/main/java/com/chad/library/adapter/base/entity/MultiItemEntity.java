// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by Maven Central): an item whose
// getItemType() picks its layout in a BaseMultiItemQuickAdapter.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

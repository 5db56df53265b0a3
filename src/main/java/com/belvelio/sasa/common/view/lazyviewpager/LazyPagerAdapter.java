/*
 * Base for pager adapters that build each page on first demand and remember it by position in a
 * sparse array. Subclasses implement createItem and are expected to store created pages in pages,
 * which isLoaded reads.
 */
package com.belvelio.sasa.common.view.lazyviewpager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class LazyPagerAdapter<T> extends PagerAdapter {

    protected SparseArray<T> pages;

    public LazyPagerAdapter() {
        pages = new SparseArray<>();
    }

    /**
     * 页面是否被加载过
     */
    public boolean isLoaded(int position) {
        // A position counts as loaded only while a non-null page is stored under that key.
        return pages.get(position) != null;
    }

    /**
     * 创建指定位置的页面
     */
    protected abstract T createItem(ViewGroup container, int position);
}

package com.belvelio.sasa.common.view.lazyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for tab screens: swiping can be turned off (pages change only through tabs or
 * setCurrentItem), page changes can skip the slide animation, and with lazy load on a jump to a
 * far page does not build the pages in between.
 */
public class LazyViewPager extends ViewPager {
    private boolean noScroll;
    private boolean noAnim;
    private boolean lazyLoad;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setNoAnim(boolean noAnim) {
        this.noAnim = noAnim;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    @Override
    public void setCurrentItem(int item) {
        // A smooth scroll instantiates every page on the way.
        super.setCurrentItem(item, !noAnim && !lazyLoad);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    /**
     * Opens the pager at position. Called before the first layout, only that page (and its
     * neighbours) are built, never page 0 first.
     */
    public void setDefaultItem(ViewPager pager, PagerAdapter adapter, int position) {
        if (pager.getAdapter() != adapter) {
            pager.setAdapter(adapter);
        }
        pager.setCurrentItem(position, false);
    }

    public void setCurrentPage(ViewPager pager, PagerAdapter adapter, int position) {
        setDefaultItem(pager, adapter, position);
    }

    public void setInitialItem(ViewPager pager, PagerAdapter adapter, int position) {
        setDefaultItem(pager, adapter, position);
    }
}

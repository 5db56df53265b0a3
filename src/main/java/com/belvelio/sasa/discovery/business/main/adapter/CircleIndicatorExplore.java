/*
 * Draws a row of circle dots that tracks which page of a BannerViewPager is showing.
 * setupWithViewPager stores the pager and item count, rebuilds the dots from that count and the
 * pager's current item, then registers a page-change listener that moves the highlight on every
 * selection and records it in the inherited lastPosition. At the end, the separate listener field
 * is invoked once with the current item so the dots match the visible page straight away. That
 * field listener is never itself registered on the pager.
 */
package com.belvelio.sasa.discovery.business.main.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.view.indicator.BaseCircleIndicator;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;

public class CircleIndicatorExplore extends BaseCircleIndicator {
    private int itemCount;
    private BannerViewPager viewPager;

    /**
     * Used only for the single direct call at the end of setupWithViewPager; it runs the same
     * select-and-record steps as the listener registered on the pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectIndicator(position);
            lastPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public CircleIndicatorExplore(Context context) {
        super(context);
    }

    public CircleIndicatorExplore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicatorExplore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleIndicatorExplore(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * With a null pager, the pager and count are still stored, but no dots are built and no
     * listener is set.
     */
    public void setupWithViewPager(@Nullable BannerViewPager viewPager, int itemCount) {
        this.viewPager = viewPager;
        this.itemCount = itemCount;
        if (this.viewPager == null) {
            return;
        }

        // Reset to -1 so that no page from an earlier setup is recorded against the new row of
        // dots.
        lastPosition = -1;
        rebuildIndicators();

        viewPager.setOnPageChangeListener(new OnPageChangeListenerAdapter() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectIndicator(position);
                lastPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
    }


    /**
     * Clears the old dots first so a repeated setup call does not append a second row. It needs a
     * non-null viewPager, which setupWithViewPager checks before calling it.
     */
    private void rebuildIndicators() {
        removeAllViews();
        createIndicators(itemCount, viewPager.getCurrentItem());
    }

}

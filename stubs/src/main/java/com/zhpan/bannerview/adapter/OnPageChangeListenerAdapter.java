// Stand-in for BannerViewPager's adapter.OnPageChangeListenerAdapter (zhpan bannerviewpager, not
// served): a ViewPager.OnPageChangeListener with empty methods to override.
package com.zhpan.bannerview.adapter;

import androidx.viewpager.widget.ViewPager;

public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

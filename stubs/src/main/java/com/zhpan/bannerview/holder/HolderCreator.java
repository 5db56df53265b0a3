// Stand-in for BannerViewPager's holder.HolderCreator (zhpan bannerviewpager, not served): makes the
// ViewHolder that binds one page.
package com.zhpan.bannerview.holder;

public interface HolderCreator {
    ViewHolder<?> createViewHolder();
}

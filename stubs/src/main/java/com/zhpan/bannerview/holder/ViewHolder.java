// Stand-in for BannerViewPager's holder.ViewHolder<T> (zhpan bannerviewpager, not served): the layout
// id of a page, and binding the page.
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}

// Stand-in for BannerViewPager's holder.ViewHolder<T> (zhpan bannerviewpager, not served) under its
// obfuscated name a.b: a() = layout id of a page, a(view, data, position, size) = bind the page.
package com.zhpan.bannerview.a;

import android.view.View;

public interface b<T> {
    int a();

    void a(View itemView, T data, int position, int size);
}

// Stand-in for BannerViewPager's holder.HolderCreator (zhpan bannerviewpager, not served) under its
// obfuscated name a.a: a() makes the ViewHolder that binds one page.
package com.zhpan.bannerview.a;

public interface a {
    b<?> a();
}

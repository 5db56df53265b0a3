package com.belvelio.sasa.watch.skin;

import android.view.View;

import com.belvelio.sasa.watch.business.view.LinearItemView;

import solid.ren.skinlibrary.util.d;

/**
 * 换肤时刷新 LinearItemView 的标题文字
 */
public class LinearItemTitleSkin extends solid.ren.skinlibrary.a.a.b {
    @Override
    protected void a(View v) {
        // Only a LinearItemView is updated; any other view passed in is left unchanged.
        if (v instanceof LinearItemView) {
            LinearItemView view = (LinearItemView) v;
            if (a()) {
                view.setTitle(d.a(a));
            }
        }
    }
}

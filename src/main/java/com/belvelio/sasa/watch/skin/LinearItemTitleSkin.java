/*
 * Skin attribute that, when a skin is applied, sets a LinearItemView's title from the skin string
 * that attrValueRefId refers to. Other views and non-string values are left unchanged.
 */
package com.belvelio.sasa.watch.skin;

import android.view.View;

import com.belvelio.sasa.watch.business.view.LinearItemView;

import solid.ren.skinlibrary.util.SkinResourcesUtils;

/**
 * 换肤时刷新 LinearItemView 的标题文字
 */
public class LinearItemTitleSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {
    @Override
    protected void applySkin(View v) {
        if (v instanceof LinearItemView) {
            LinearItemView view = (LinearItemView) v;
            if (isString()) {
                view.setTitle(SkinResourcesUtils.getString(attrValueRefId));
            }
        }
    }
}

package com.belvelio.sasa.post.privacyskin;

import android.view.View;

import com.belvelio.sasa.post.business.view.PrivacyItemView;

import solid.ren.skinlibrary.util.SkinResourcesUtils;

/**
 * Same flow as PrivacyDescSkin, but it writes the title; other view types are ignored.
 */
public class PrivacyTitleSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    protected void applySkin(View view) {
        if (view instanceof PrivacyItemView) {
            PrivacyItemView itemView = (PrivacyItemView) view;
            // The title stays as it is when the inherited isString() check fails.
            if (isString()) {
                itemView.setTitle(SkinResourcesUtils.getString(attrValueRefId));
            }
        }
    }
}

package com.belvelio.sasa.post.privacyskin;

import android.view.View;

import com.belvelio.sasa.post.business.view.PrivacyItemView;

import solid.ren.skinlibrary.util.SkinResourcesUtils;

/**
 * Applies only to PrivacyItemView; any other view is left untouched.
 */
public class PrivacyDescSkin extends solid.ren.skinlibrary.attr.base.SkinAttr {

    @Override
    protected void applySkin(View view) {
        if (view instanceof PrivacyItemView) {
            PrivacyItemView itemView = (PrivacyItemView) view;
            // The description is replaced only when the inherited isString() check passes;
            // otherwise the current text stays.
            if (isString()) {
                itemView.setDesc(SkinResourcesUtils.getString(attrValueRefId));
            }
        }
    }
}

package com.belvelio.sasa.post.privacyskin;

import android.view.View;

import com.belvelio.sasa.post.business.view.PrivacyItemView;

import solid.ren.skinlibrary.util.d;

/**
 * Applies only to PrivacyItemView; any other view is left untouched.
 */
public class PrivacyDescSkin extends solid.ren.skinlibrary.a.a.b {

    @Override
    protected void a(View view) {
        if (view instanceof PrivacyItemView) {
            PrivacyItemView itemView = (PrivacyItemView) view;
            // The description is replaced only when the inherited a() check passes; otherwise the
            // current text stays.
            if (a()) {
                itemView.setDesc(d.a(a));
            }
        }
    }
}

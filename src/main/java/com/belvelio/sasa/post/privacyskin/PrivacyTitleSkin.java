package com.belvelio.sasa.post.privacyskin;

import android.view.View;

import com.belvelio.sasa.post.business.view.PrivacyItemView;

import solid.ren.skinlibrary.util.d;

/**
 * Same flow as PrivacyDescSkin, but it writes the title; other view types are ignored.
 */
public class PrivacyTitleSkin extends solid.ren.skinlibrary.a.a.b {

    @Override
    protected void a(View view) {
        if (view instanceof PrivacyItemView) {
            PrivacyItemView itemView = (PrivacyItemView) view;
            // The title stays as it is when the inherited a() check fails.
            if (a()) {
                itemView.setTitle(d.a(a));
            }
        }
    }
}

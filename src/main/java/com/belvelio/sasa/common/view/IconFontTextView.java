/*
 * A TextView whose typeface is replaced in each constructor with the one returned by
 * FontUtils.getChStyleTypeface.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvelio.sasa.common.util.FontUtils;

/**
 * 带有自定义字体的TextView
 */
public class IconFontTextView extends AppCompatTextView {

    public IconFontTextView(Context context) {
        super(context);
        applyIconFont(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyIconFont(context);
    }

    private void applyIconFont(Context context) {
        // This runs after the superclass constructor, so it overrides any typeface set from XML
        // attributes.
        setTypeface(FontUtils.getChStyleTypeface(context));
    }
}

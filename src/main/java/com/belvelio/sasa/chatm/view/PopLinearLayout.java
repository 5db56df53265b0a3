/*
 * A LinearLayout subclass that adds no behaviour of its own; it only passes attributes and style
 * to LinearLayout and has no Context-only constructor.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class PopLinearLayout extends LinearLayout {
    public PopLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PopLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}

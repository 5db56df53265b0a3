/*
 * Keeps marquee scrolling running without real focus. TextView scrolls a marquee only while the
 * view reports focus, so this view always reports itself as focused.
 */
package com.belvelio.sasa.watch.business.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 自动获取焦点跑马灯效果
 */
public class AutoMarqueeTextView extends AppCompatTextView {
    public AutoMarqueeTextView(Context context) {
        this(context, null);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the view take focus as well, on top of the isFocused override below.
        setFocusable(true);
    }

    @Override
    public boolean isFocused() {
        // Returns true whatever the real focus state is, so any framework code that checks
        // isFocused on this view also sees true.
        return true;
    }
}

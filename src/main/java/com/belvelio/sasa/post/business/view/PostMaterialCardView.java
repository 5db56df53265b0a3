/*
 * MaterialCardView whose children never see touch input; taps reach only the card's own touch and
 * click handling.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.card.MaterialCardView;

/**
 * 拦截全部触摸事件，不再分发给子控件
 */
public class PostMaterialCardView extends MaterialCardView {

    public PostMaterialCardView(Context context) {
        super(context);
    }

    public PostMaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostMaterialCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on ACTION_DOWN sends the whole gesture to this card's onTouchEvent, so
        // child views get no events.
        return true;
    }
}

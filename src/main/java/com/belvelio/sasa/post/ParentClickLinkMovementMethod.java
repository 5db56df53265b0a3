/*
 * Link movement method that lets the superclass handle link touches. A release the superclass
 * leaves unhandled becomes a click on the TextView's parent, so tapping plain text acts like
 * tapping the enclosing view.
 */
package com.belvelio.sasa.post;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 *@描述： 未被链接处理的点击透传给父控件
 */

public class ParentClickLinkMovementMethod extends LinkMovementMethod {
    private static ParentClickLinkMovementMethod instance;
    
    public static ParentClickLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new ParentClickLinkMovementMethod();
        }
        return instance;
    }
    
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean handleClick = super.onTouchEvent(widget, buffer, event);
        
        // Only an ACTION_UP that the superclass reported as unhandled is forwarded. The superclass
        // result is returned unchanged, so the parent click does not mark the event consumed.
        if (!handleClick && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent parent = widget.getParent();
            // 非点击区域会透传给父控件
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).performClick();
            }
        }
        return handleClick;
    }
}

/*
 * A SeekBar that ignores touch input until setTouch(true) is called, so the user can drag it only
 * while the owner allows it.
 */
package com.belvelio.fendano.podcast.profile.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

@SuppressLint("AppCompatCustomView")
public class MyProgressBar extends SeekBar {
    /**
     * Starts false, so a new bar drops every touch event.
     */
    private boolean touch = false;

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, returning false leaves the event unconsumed and the progress unchanged.
        if (touch) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }

    }
}

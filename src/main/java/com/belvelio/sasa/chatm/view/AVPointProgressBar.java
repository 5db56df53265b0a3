/*
 * Draws three dots across the padded width and gives full alpha only to the dot at index current.
 * While running, a Runnable that reposts itself advances that index every 300 ms. startAnimation,
 * stopAnimation and detaching from the window set the running flag and remove pending steps, and
 * -1 marks no highlighted dot.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description：三个点的等待动画 (connecting / ringing indicator). One point after the other is
 * highlighted while the animation runs.
 */
public class AVPointProgressBar extends View {

    private static final int POINT_COUNT = 3;
    private static final long STEP_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no dot is highlighted; because step increments before drawing, the first dot lit is
     * index 0.
     */
    private int current = -1;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if a step still runs after running was cleared.
            if (!running) {
                return;
            }
            // Wraps around: from 2, (2 + 1) % 3 gives 0, so the order is 0, 1, 2, 0, ...
            current = (current + 1) % POINT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public AVPointProgressBar(Context context) {
        this(context, null);
    }

    public AVPointProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVPointProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Starts cycling the points; calling it while running does nothing.
     */
    public void startAnimation() {
        if (running) {
            return;
        }
        running = true;
        current = -1;
        // The first step is queued rather than run inline, and it takes current from -1 to 0.
        post(step);
    }

    /**
     * Stops the cycle and shows all points dimmed.
     */
    public void stopAnimation() {
        running = false;
        removeCallbacks(step);
        current = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending step stops the view from ticking after detach; clearing running
        // lets a later startAnimation begin again.
        removeCallbacks(step);
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Example: a 90 by 30 content area gives cell 30 and radius min(30, 30) / 4 = 7.5, with
        // centres at paddingLeft + 15, 45 and 75.
        float cell = w / (float) POINT_COUNT;
        float radius = Math.min(cell, h) / 4f;
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < POINT_COUNT; i++) {
            // Dimmed dots use alpha 90 of 255; when current is -1 every dot is dimmed.
            paint.setAlpha(i == current ? 255 : 90);
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2f, cy, radius, paint);
        }
    }
}

/*
 * Draws a looping ball spinner through a BallSpinFadeLoaderIndicator controller, which paints onto
 * this view's canvas with one shared Paint. Animation runs only while the view is attached and
 * visible. Attaching or setVisibility(VISIBLE) starts it, detaching cancels it, and any other
 * visibility ends it. The first start builds the controller's animators and later starts resume
 * them. Swapping in a new controller resets that flag so the new one builds its own animators.
 */
package com.dalviro.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalviro.progressindicator.indicator.BaseIndicatorController;
import com.dalviro.progressindicator.indicator.BallSpinFadeLoaderIndicator;

/**
 * Animated loading indicator drawn by a BaseIndicatorController, running while the view is
 * visible and attached. Indicator ids follow the original library's list; this build carries
 * id 22 (ball spin fade loader), which every id shows.
 */
public class AVLoadingIndicatorView extends View {
    public static final int BALL_SPIN_FADE_LOADER = 22;
    private static final int DEFAULT_SIZE_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseIndicatorController controller;
    /**
     * False until the current controller's animators have been built; startAnimation uses it to
     * choose between initAnimators and a plain START.
     */
    private boolean animatorsCreated;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        setIndicatorId(BALL_SPIN_FADE_LOADER);
    }

    /**
     * The id is not read: any value installs a fresh ball spin fade controller. The old controller
     * is cancelled first so its animators stop invalidating this view. The new one starts at once
     * only if the view is already attached and visible; otherwise attach or setVisibility starts
     * it later.
     */
    public void setIndicatorId(int indicatorId) {
        if (controller != null) {
            controller.changeAnimStatus(BaseIndicatorController.AnimStatus.CANCEL);
        }
        controller = new BallSpinFadeLoaderIndicator();
        controller.setTargetView(this);
        animatorsCreated = false;
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void startAnimation() {
        if (!animatorsCreated) {
            controller.initAnimators();
            animatorsCreated = true;
        } else {
            controller.changeAnimStatus(BaseIndicatorController.AnimStatus.START);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 30 dp square, e.g. 90 px at density 3, and lets resolveSize clamp it or
        // replace it with the parent's exact spec.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        controller.draw(canvas, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the animators from invalidating a view that is no longer in a
        // window.
        controller.changeAnimStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            // Guards calls that arrive before the constructor has assigned a controller.
            if (controller == null) {
                return;
            }
            if (visibility == VISIBLE) {
                startAnimation();
            } else {
                controller.changeAnimStatus(BaseIndicatorController.AnimStatus.END);
            }
        }
    }
}

package com.dalviro.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Controller that controls the behavior of the drawing indicators.
 */
public abstract class BaseIndicatorController {

    private List<Animator> animators;

    private View targetView;

    /**
     * Set the view to be animated
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Get the target view
     */
    public View getTargetView() {
        return targetView;
    }

    /**
     * Return the width of target view
     */
    public int getTargetWidth() {
        // setTargetView must have been called first. The same applies to getTargetHeight and
        // invalidateTarget.
        return targetView.getWidth();
    }

    /**
     * Return the height of target view
     */
    public int getTargetHeight() {
        return targetView.getHeight();
    }

    /**
     * Refresh the target view
     */
    public void invalidateTarget() {
        // postInvalidate allows animator callbacks to request a redraw from outside the UI thread.
        targetView.postInvalidate();
    }

    /**
     * Initialize animator
     */
    public void initAnimators() {
        this.animators = createAnimators();
    }

    /**
     * Start, end or cancel the animators
     */
    public void changeAnimStatus(AnimStatus status) {
        // Does nothing until initAnimators has run.
        if (animators == null) {
            return;
        }
        for (int i = 0, len = animators.size(); i < len; i++) {
            Animator animator = animators.get(i);
            boolean isRunning = animator.isRunning();
            switch (status) {
                case START:
                    // The running check keeps START from restarting an animator that is already
                    // playing. END and CANCEL skip animators that have stopped.
                    if (!isRunning) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isRunning) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isRunning) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }

    /**
     * Get the Animators to be applied to draw
     *
     * @return animators
     */
    public abstract List<Animator> createAnimators();

    /**
     * Draw each indicator
     */
    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * Animation Status
     * START
     * END
     * CANCEL
     */
    public enum AnimStatus {
        START, END, CANCEL
    }
}

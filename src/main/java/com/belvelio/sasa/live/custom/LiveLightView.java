/*
 * Image view that flies once along a given PathMeasure for three seconds, growing and then fading,
 * and marks itself idle at the end so a pool can reuse it. start builds a ValueAnimator over the
 * path length; the update listener turns each value into position, scale and alpha; the end
 * listener sets idle. release cancels any running animation and makes later start calls return at
 * once. The static yOffset is shared by every instance and subtracted from each y position.
 */
package com.belvelio.sasa.live.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PathMeasure;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class LiveLightView extends AppCompatImageView {
    /**
     * Set only by release and never cleared, so a released view can't be started again.
     */
    private boolean released;
    /**
     * Starts false; only the end listener sets it true, and a caller that takes the view for reuse
     * sets it false again.
     */
    private boolean idle;
    private TimeInterpolator interpolator;
    private PathMeasure pathMeasure;
    private float[] position;

    private float pathLength;
    private ValueAnimator animator;

    /**
     * Static, so one value applies to every instance at once.
     */
    public static int yOffset = 0;

    public LiveLightView(@NonNull Context context) {
        this(context, null);
    }

    public LiveLightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LiveLightView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * setInterpolator should run first; if it didn't, null is passed on, which ValueAnimator
     * treats as linear.
     */
    public void start(PathMeasure pathMeasure) {
        if (released) {
            return;
        }
        this.pathMeasure = pathMeasure;
        this.position = new float[2];
        this.pathLength = pathMeasure.getLength();
        // Animates the distance along the path, from 0 to its full length, so each value can go
        // straight to getPosTan.
        this.animator = ValueAnimator.ofFloat(0, pathLength);
        this.animator.setDuration(3000);
        this.animator.setInterpolator(interpolator);
        this.animator.addUpdateListener(updateListener);
        this.animator.addListener(animatorListener);
        this.animator.start();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // progress is the fraction of the path covered, from 0 to 1.
            float progress = value / pathLength;
            // Over the first 8% the scale ramps up from 0: 0.5 at progress 0.04 and 1.0 at 0.08
            // (0.08 × 12.5). After that it grows slowly, from 1.04 to 1.5 at the end.
            if (progress < 0.08F) {
                setScaleX(progress * 12.5F);
                setScaleY(progress * 12.5F);
            }else {
                setScaleX(1 + progress * 0.5F);
                setScaleY(1 + progress * 0.5F);
            }

            // In the second half alpha falls from 1 at progress 0.5 to 0 at the end, e.g. 0.5 at
            // progress 0.75.
            if (progress > 0.5) {
                setAlpha((1 - progress) * 2);
            }

            // position is reused every frame; getPosTan fills it with the x and y of the point at
            // that distance, and no tangent is asked for.
            pathMeasure.getPosTan(value, position, null);
            float x = position[0];
            float y = position[1];
            // setX and setY place the view's top-left corner on the path point.
            setX(x);
            setY(y - yOffset);
        }
    };

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Needed because a reused view was left at alpha 0 by its previous fade.
            setAlpha(1.0F);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Frees the view for reuse; a cancel also ends here, since Animator calls
            // onAnimationEnd after onAnimationCancel.
            setIdle(true);
        }
    };

    public void release() {
        this.released = true;
        if (animator != null) {
            if (animator.isStarted() || animator.isRunning()) {
                animator.cancel();
            }
        }
        this.updateListener = null;
        this.animatorListener = null;
    }
}

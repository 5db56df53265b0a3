/*
 * Paints eight balls evenly around a circle and animates each ball's size and opacity on a
 * staggered one-second loop, so the dimmest ball appears to travel around the ring.
 * createAnimators writes into the per-ball scale and alpha arrays and invalidates the target, and
 * draw reads those arrays on each frame.
 */
package com.dalviro.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Eight balls on a circle that shrink and fade one after another, like a spinner.
 */
public class BallSpinFadeLoaderIndicator extends BaseIndicatorController {
    private static final int COUNT = 8;
    private static final float SCALE = 1.0f;
    private static final int ALPHA = 255;

    private final float[] scaleFloats = new float[COUNT];
    private final int[] alphas = new int[COUNT];

    public BallSpinFadeLoaderIndicator() {
        for (int i = 0; i < COUNT; i++) {
            scaleFloats[i] = SCALE;
            alphas[i] = ALPHA;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The ball radius is a tenth of the width, and the ring sits one radius inside the edge so
        // full-size balls just touch it. Width 90 gives radius 9 and ring 36, with ball i at i ×
        // 45 degrees.
        float radius = getTargetWidth() / 10f;
        float ring = getTargetWidth() / 2f - radius;
        for (int i = 0; i < COUNT; i++) {
            double angle = 2 * Math.PI * i / COUNT;
            float x = (float) (getTargetWidth() / 2f + ring * Math.cos(angle));
            float y = (float) (getTargetHeight() / 2f + ring * Math.sin(angle));
            canvas.save();
            canvas.translate(x, y);
            // Scaling after translate shrinks each ball about its own centre rather than about the
            // view's origin.
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        // Each ball lags its neighbour by 120 ms, which spreads the eight cycles across most of
        // one 1000 ms loop.
        int[] delays = {0, 120, 240, 360, 480, 600, 720, 840};
        for (int i = 0; i < COUNT; i++) {
            // The index is copied into a final local so each lambda writes to its own ball's slot.
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.addUpdateListener(animation -> {
                scaleFloats[index] = (float) animation.getAnimatedValue();
                invalidateTarget();
            });
            // The animators are started here, not by the caller. Both animators of a ball share
            // its delay, so its size and fade stay in step.
            scaleAnim.start();
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.addUpdateListener(animation -> {
                alphas[index] = (int) animation.getAnimatedValue();
                invalidateTarget();
            });
            alphaAnim.start();
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}

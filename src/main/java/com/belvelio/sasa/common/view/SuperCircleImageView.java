/*
 * Clips the image to rounded corners each time it draws. The radius setters only store values and
 * invalidate. onDraw rebuilds the clip path from the view's current size, so the clip follows size
 * changes without extra calls.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image clipped to a rounded rectangle whose four corner radii (pixels) are set one by one or all
 * together; used for chat image, video and location bubbles.
 */
public class SuperCircleImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public SuperCircleImageView(Context context) {
        super(context);
    }

    public SuperCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float radius) {
        topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = radius;
        invalidate();
    }

    public void setTopLeftRadius(float radius) {
        topLeftRadius = radius;
        invalidate();
    }

    public void setTopRightRadius(float radius) {
        topRightRadius = radius;
        invalidate();
    }

    public void setBottomLeftRadius(float radius) {
        bottomLeftRadius = radius;
        invalidate();
    }

    public void setBottomRightRadius(float radius) {
        bottomRightRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Radii go as x,y pairs clockwise from the top-left corner: top-left, top-right,
        // bottom-right, bottom-left. The bottom pair is therefore listed right before left.
        clipPath.addRoundRect(rect, new float[]{
                topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
        // Saving and restoring keeps the clip from reaching later drawing on this canvas. The
        // background is drawn before onDraw, so it is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

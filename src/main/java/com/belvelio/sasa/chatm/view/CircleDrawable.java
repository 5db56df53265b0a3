/*
 * A Drawable that fills a circle of the given radius, centred in its bounds, with one anti-aliased
 * paint. size sets both the intrinsic width and height and the dirty rectangle, onBoundsChange
 * moves that rectangle to the bounds' corner, and the setters for color, radius, alpha and filter
 * redraw through invalidateSelf.
 */
package com.belvelio.sasa.chatm.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Description：定制绘制颜色
 */

public class CircleDrawable extends Drawable {
    private static final String TAG = "a";
    private float size;
    private Paint paint;
    final Rect bounds = new Rect(0, 0, 0, 0);
    private float radius;

    public CircleDrawable(int color, float radius, float size) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.radius = radius;
        setSize(size);
    }



    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();

        // Drawn one pixel inside the radius: radius 10 paints a circle of radius 9 around the
        // bounds' centre.
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius - 1, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Redraws only when the alpha actually changes.
        if (alpha != paint.getAlpha()) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the anti-aliased circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (size * 2.0f) + 2;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (size * 2.0f) + 2;
    }

    public void setSize(float sz) {
        this.size = sz;
        // Example: size 10 gives right and bottom of 22, matching getIntrinsicWidth; this setter
        // does not redraw.
        bounds.right = bounds.bottom = (int) (size * 2.0f) + 2;
    }

    @Override
    public Rect getDirtyBounds() {
        return bounds;
    }


    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        // offsetTo keeps the width and height from setSize and only moves the top-left corner to
        // the new bounds.
        bounds.offsetTo(r.left, r.top);
    }
}

// Part of the PhotoEditor stand-in (the app's fork has a crop mode): a frame over the image, of a
// fixed width/height ratio (0 = the whole image), that the user drags into place; outside it the
// image is dimmed.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a movable crop frame inside the image bounds: setBounds and setRatio recompute the largest
 * centred frame of that width/height ratio (a ratio of 0 or less gives the whole bounds), drags
 * shift it with clamping so it stays within the bounds, and drawing dims the four strips around
 * it; frame() hands out a copy.
 */
class CropOverlayView extends View {
    private final Paint dim = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds;
    private final RectF frame = new RectF();
    private float ratio;
    private float lastX;
    private float lastY;

    CropOverlayView(Context context) {
        super(context);
        dim.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    void setBounds(RectF bounds) {
        this.bounds = bounds;
        layoutFrame();
    }

    void setRatio(float ratio) {
        this.ratio = ratio;
        layoutFrame();
    }

    RectF frame() {
        return new RectF(frame);
    }

    /** The largest frame of the ratio that fits the image, centred. */
    private void layoutFrame() {
        if (bounds == null) {
            return;
        }
        float w = bounds.width();
        float h = bounds.height();
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        frame.set(bounds.centerX() - w / 2, bounds.centerY() - h / 2, bounds.centerX() + w / 2, bounds.centerY() + h / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bounds == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, dx));
                dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, dy));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, dim);
        canvas.drawRect(0, frame.bottom, w, h, dim);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dim);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dim);
        canvas.drawRect(frame, border);
    }
}

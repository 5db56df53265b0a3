// Part of the PhotoEditor stand-in: the brush layer. While drawing is on, each touch stroke becomes a
// Stroke (black, 25 px, the library's default brush) that the editor can undo and redo.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class BrushDrawingView extends View {

    static final class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    interface Listener {
        void onStrokeStart();

        void onStrokeEnd(Stroke stroke);
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private Path current;
    private Paint currentPaint;
    private float lastX;
    private float lastY;
    private boolean drawing;
    private Listener listener;

    BrushDrawingView(Context context) {
        super(context);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    void add(Stroke stroke) {
        strokes.add(stroke);
        invalidate();
    }

    void remove(Stroke stroke) {
        strokes.remove(stroke);
        invalidate();
    }

    void clear() {
        strokes.clear();
        invalidate();
    }

    /**
     * Each stroke gets this fixed paint, whereas the library's brush view takes its colour, size
     * and opacity from setters and also has an eraser mode.
     */
    private static Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(25f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                currentPaint = newPaint();
                current.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onStrokeStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.lineTo(x, y);
                    Stroke stroke = new Stroke(current, currentPaint);
                    strokes.add(stroke);
                    current = null;
                    if (listener != null) {
                        listener.onStrokeEnd(stroke);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current, currentPaint);
        }
    }
}

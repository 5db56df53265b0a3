/*
 * Draws a play icon: a background circle plus strokes built from two vertical bars, an arc, a
 * closed triangle path and an outer circle arc. onSizeChanged derives the centre, a size unit, two
 * rectangles and the triangle path, and measures the path's length. onDraw chooses what to stroke
 * from progress, in bands below 0, up to 0.3, 0.6 and 0.8, and above. With progress at 1, as the
 * constructors set it, only the background circle and the full triangle outline are drawn.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.shuyu.gsyvideoplayer.R;

public class ENPlayView extends View {

    public static int STATE_IDLE = 0;
    public static int STATE_PLAYING = 1;

    public static int DEFAULT_LINE_COLOR = 0xFFFFFFFF;
    public static int DEFAULT_BG_LINE_COLOR = 0xFF22FF55;
    public static int DEFAULT_LINE_WIDTH = 4;
    public static int DEFAULT_BG_LINE_WIDTH = 4;
    public static int DEFAULT_DURATION = 1200;

    private float progress;
    private int state = STATE_PLAYING;

    public ENPlayView(Context context) {
        this(context, null);
        progress = 1f;
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 1f;
        // Attributes come from the video player library's styleable. Widths are read as plain
        // integers, and only the defaults are converted from dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.play);
        int lineColor = typedArray.getColor(R.styleable.play_play_line_color, DEFAULT_LINE_COLOR);
        int lineBgColor = typedArray.getColor(R.styleable.play_play_bg_line_color, DEFAULT_BG_LINE_COLOR);
        int lineWidth = typedArray.getInteger(R.styleable.play_play_line_width, dpToPx(DEFAULT_LINE_WIDTH));
        int lineBgWidth = typedArray.getInteger(R.styleable.play_play_bg_line_width, dpToPx(DEFAULT_BG_LINE_WIDTH));
        typedArray.recycle();

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        // Corners of paths drawn with linePaint are rounded with a radius of 1.
        linePaint.setPathEffect(new CornerPathEffect(1));

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setColor(lineBgColor);
        bgPaint.setStrokeWidth(lineBgWidth);

        linePath = new Path();
        segmentPath = new Path();
        pathMeasure = new PathMeasure();
        duration = DEFAULT_DURATION;
    }

    private RectF arcRect;
    private RectF circleRect;
    private PathMeasure pathMeasure;
    private Path linePath;
    private Path segmentPath;
    private float pathLength;
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    private int unit;
    private Paint linePaint;
    private Paint bgPaint;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawing uses 90% of the view's size. The unit is width divided by 4dp in pixels,
        // using integer division: w = 200 px at density 2 gives width 180 and unit 180 / 8 = 22.
        width = w * 9 / 10;
        height = h * 9 / 10;
        unit = width / dpToPx(4);
        centerX = w / 2;
        centerY = h / 2;
        // arcRect is a 2-unit square just below the centre. The triangle's left edge runs at
        // centerX - unit from +1.6 to -1.6 units, and its apex is at centerX + unit.
        arcRect = new RectF(centerX - unit, centerY + unit * 0.6f, centerX + unit, centerY + unit * 2.6f);
        circleRect = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        linePath.reset();
        linePath.moveTo(centerX - unit, centerY + unit * 1.6f);
        linePath.lineTo(centerX - unit, centerY - unit * 1.6f);
        linePath.lineTo(centerX + unit, centerY);
        linePath.close();
        pathMeasure.setPath(linePath, false);
        // The full perimeter is cached so the stages below can take segments as fractions of it.
        pathLength = pathMeasure.getLength();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background circle is drawn in every stage, with radius width / 2.
        canvas.drawCircle(centerX, centerY, width / 2, bgPaint);
        if (progress < 0) {
            // Below 0 the right bar is shifted by unit * 10 * progress, and the outer circle is
            // drawn whole.
            canvas.drawLine(centerX + unit, centerY - unit * 1.6f + unit * 10 * progress, centerX + unit, centerY + unit * 1.6f + unit * 10 * progress, linePaint);
            canvas.drawLine(centerX - unit, centerY - unit * 1.6f, centerX - unit, centerY + unit * 1.6f, linePaint);
            canvas.drawArc(circleRect, -105, 360, false, linePaint);
        } else if (progress <= 0.3) {
            // As progress goes from 0 to 0.3, the right bar's top slides down to its bottom, the
            // inner arc sweeps 600 * progress degrees (180 at 0.3) and the outer arc shrinks. At
            // 0.15 the bar's top is at centerY, the inner arc covers 90° and the outer arc starts
            // at -51° and sweeps 306°.
            canvas.drawLine(centerX + unit, centerY - unit * 1.6f + unit * 3.2f / 0.3f * progress, centerX + unit, centerY + unit * 1.6f, linePaint);
            canvas.drawLine(centerX - unit, centerY - unit * 1.6f, centerX - unit, centerY + unit * 1.6f, linePaint);
            if (progress != 0) {
                canvas.drawArc(arcRect, 0, 600 * progress, false, linePaint);
            }
            canvas.drawArc(circleRect, -105 + 360 * progress, 360 - 360 * progress, false, linePaint);
        } else if (progress <= 0.6) {
            // From 0.3 to 0.6 the inner arc's start moves from 0° to 180° while its sweep falls to
            // 0. The triangle segment starts at 2% of the path and its end grows from 38% to 80%.
            canvas.drawArc(arcRect, 600 * (progress - 0.3f), 180 - 600 * (progress - 0.3f), false, linePaint);
            segmentPath.reset();
            pathMeasure.getSegment(pathLength * 0.02f, pathLength * 0.42f / 0.3f * (progress - 0.3f) + pathLength * 0.38f, segmentPath, true);
            canvas.drawPath(segmentPath, linePaint);
            canvas.drawArc(circleRect, -105 + 360 * progress, 360 - 360 * progress, false, linePaint);
        } else if (progress <= 0.8) {
            segmentPath.reset();
            // From 0.6 to 0.8 a window of 78% of the triangle slides forward until it ends at the
            // full length.
            pathMeasure.getSegment(pathLength * 0.02f + pathLength * 0.2f / 0.2f * (progress - 0.6f), pathLength * 0.8f + pathLength * 0.2f / 0.2f * (progress - 0.6f), segmentPath, true);
            canvas.drawPath(segmentPath, linePaint);
            canvas.drawArc(circleRect, -105 + 360 * progress, 360 - 360 * progress, false, linePaint);
        } else {
            segmentPath.reset();
            // Above 0.8 the start is negative until progress reaches 1; getSegment clamps a
            // negative start to 0, so the whole triangle is drawn without the outer arc.
            pathMeasure.getSegment(unit * 10 * (progress - 1), pathLength, segmentPath, true);
            canvas.drawPath(segmentPath, linePaint);
        }

    }

    private int duration;

    /**
     * 获取当前控件状态
     */
    public int getCurrentState() {
        return state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Converts dp to pixels with the display's metrics, truncating the result.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}

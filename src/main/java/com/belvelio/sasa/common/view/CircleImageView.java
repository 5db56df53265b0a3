/*
 * Replaces ImageView drawing completely, since super.onDraw is never called, so scaleType has no
 * effect. The circle takes the smaller side of the padded content box. A ColorDrawable is filled
 * as a plain disk. Any other drawable becomes a bitmap that a BitmapShader scales to cover the box
 * and centres. When the width is above zero, the ring is stroked last, inside the circle's outer
 * edge.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvelio.sasa.common.R;

/**
 * Round image (avatars): the drawable is centre-cropped into a circle, with an optional border ring.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Anti-aliasing smooths the circle's edge.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates no new matrix.
     */
    private final Matrix shaderMatrix = new Matrix();
    private int borderColor = Color.BLACK;
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The styleable attributes give the border width and colour, defaulting to 0 px and black;
        // the TypedArray is recycled right after reading them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        a.recycle();
        // The stroke style is set once; colour and width are applied on each draw, so the setters
        // take effect on the next invalidate.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /** Border width in pixels; 0 draws no ring. */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // A 100 × 80 box gives a radius of 40.
        float radius = Math.min(w, h) / 2f;
        Drawable drawable = getDrawable();
        if (drawable instanceof ColorDrawable) {
            bitmapPaint.setShader(null);
            bitmapPaint.setColor(((ColorDrawable) drawable).getColor());
            // The fill radius is reduced by the border so that the ring covers the outer band and
            // not the image.
            canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        } else {
            // With no drawable nothing is filled, but the ring is still drawn.
            Bitmap bitmap = toBitmap(drawable);
            if (bitmap != null) {
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // Takes the larger factor so the image covers both sides (centre-crop). A 100 ×
                // 100 box and a 200 × 100 bitmap give max(0.5, 1.0) = 1.0.
                float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
                shaderMatrix.setScale(scale, scale);
                // Centres the scaled bitmap on (cx, cy). In the example above it shifts 50 px
                // left, and the circle trims the overflow.
                shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
                shader.setLocalMatrix(shaderMatrix);
                bitmapPaint.setShader(shader);
                canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
            }
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the inset of half the width keeps its outer edge
            // at radius. Radius 40 with border 4 strokes at 38, covering 36 to 40, which meets the
            // fill edge at 36.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used as is.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size report -1; the minimum of 1 keeps createBitmap from failing,
        // and such drawables are rendered at 1 × 1 and scaled up. A new bitmap is made on every
        // call.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}

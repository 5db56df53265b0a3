/*
 * Draws a circular badge holding the upper-cased first character of a string, on top of whatever
 * the ImageView itself draws. setText normalises the text and requests a redraw; onDraw paints the
 * circle and centres the character, sizing both from the view width, which onMeasure also uses for
 * the height.
 */
package com.fendano.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A view that render a char avatar.
 */
@SuppressLint("AppCompatCustomView")
public class CharAvatarView extends ImageView {
    private final static String TAG = "CharAvatarView";

    private String text;
    private int textHash;

    private Paint textPaint;
    private Paint circlePaint;
    private Rect textBounds;

    public CharAvatarView(Context context) {
        this(context, null);
    }

    public CharAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        textBounds = new Rect();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view square, which the circle
        // drawing relies on.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            circlePaint.setColor(Color.parseColor("#FFD200"));

            // Centred at half the width with a radius of half the width, so the circle fills the
            // square view.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, circlePaint);

            textPaint.setColor(Color.WHITE);
            // Text size is half the width; a 96 px view draws 48 px text.
            textPaint.setTextSize(getWidth() / 2);
            textPaint.setStrokeWidth(3);
            textPaint.getTextBounds(text, 0, 1, textBounds);

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // The font-metric top is negative, so this baseline centres the glyph vertically; with
            // height 96, top -44 and bottom 12 it is (96 - 12 + 44) / 2 = 64.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, getWidth() / 2, baseline, textPaint);
        }
    }

    private static final int[] AVATAR_COLORS = new int[]{
            -15024996, -15294331, -932849, -812014, -13710223, -14176672, -1671646, -2927616,
            -13330213, -14057287, -1618884, -4179669, -6596170, -7453523, -4340793, -13350562, -13877680, -6969946,
            -8418163, -1275969, -2592595, -616571, -6577282, -4943275, -4943275, -5684938
    };

    /**
     * Shows the upper-cased first char of the given text.
     *
     * @param text The text used to be the avatar's char.
     */
    public void setText(String text) {
        // Null or empty input becomes a space, so chars[0] always exists and onDraw still draws
        // the circle.
        text = (text == null || text.isEmpty()) ? " " : text;
        char[] chars = text.toCharArray();
        this.text = String.valueOf(chars[0]);
        this.text = this.text.toUpperCase();
        this.textHash = this.text.hashCode();
        invalidate();
    }
}

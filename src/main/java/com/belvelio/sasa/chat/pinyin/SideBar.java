/*
 * Draws a vertical index strip of 28 labels (a resource string, then A to Z, then "#") and turns
 * the finger's height on the strip into one of them. onDraw splits the height into equal slots and
 * paints each label, with a filled circle and white text behind the selected one.
 * dispatchTouchEvent maps the touch y to a slot and stores it in selectedIndex. It then redraws,
 * reports the label to the registered listener and moves an optional IconFontTextView bubble next
 * to the finger. Lifting or cancelling clears the selection and hides the bubble.
 */
package com.belvelio.sasa.chat.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.view.IconFontTextView;
import com.belvelio.sasa.common.util.DensityUtil;
import com.belvelio.sasa.common.util.FontUtil;
import com.belvelio.sasa.common.util.PhoneUtil;

public class SideBar extends View {
    /**
     * The array is static, so all instances share it. Index 0 is read from a string resource once,
     * when the class loads. Slot sizes in onDraw and the slot lookup in dispatchTouchEvent both
     * depend on this array's length.
     */
    public static String[] sectionLetters = {PhoneUtil.getString(R.string.u_2605), "A", "B",
            "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means nothing is selected, so onDraw draws no circle.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private IconFontTextView textView;
    private OnTouchingLetterChangedListener touchListener;
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(IconFontTextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        // Integer division: a 560 px view with 28 labels gives 20 px slots, and any remainder is
        // left blank at the bottom.
        int gap = height / sectionLetters.length;

        for (int i = 0; i < sectionLetters.length; i++) {
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#15af9f"));
                float x = width / 2;
                // The circle is centred in the middle of the slot, pushed down by seven ninths of
                // 9 dp, with a radius of a third of the view width.
                float y = i * gap + gap / 2 + DensityUtil.dp2px(9.0F) * 7.0F / 9.0F;
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, width / 3, paint);
            }
            Typeface tf = FontUtil.getTypeface(getContext());
            paint.setTypeface(tf);
            paint.setColor(Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(11.0F));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#ffffff"));
                paint.setFakeBoldText(true);
            }
            // Centres the label horizontally. Its baseline sits on the bottom edge of its slot.
            float x = width / 2 - paint.measureText(sectionLetters[i]) / 2;
            canvas.drawText(sectionLetters[i], x, i * gap + gap, paint);
            // Clears the colour and fake-bold settings so the selected label's look does not carry
            // over to the next label.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = selectedIndex;
        final OnTouchingLetterChangedListener listener = touchListener;
        // Finds the slot under the finger. For example, y = 100 in a 560 px view gives 100 / 560 *
        // 28 = 5, which is "E". A touch at or below the bottom gives 28 or more, and the range
        // check below drops it.
        final int c = (int) (y / getHeight() * sectionLetters.length);

        // Every action except UP and CANCEL is treated as selecting, including DOWN and MOVE.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.rp_sidebar_background);
                // The listener and the bubble update only when the slot changes, so a finger
                // moving inside one slot reports its label once.
                if (oldChoose != c) {
                    if (c >= 0 && c < sectionLetters.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(sectionLetters[c]);
                        }

                        if (textView != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                            // Sets the bubble's bottom edge at the finger, clamped so it never
                            // goes above the top. The cast requires the bubble's parent to supply
                            // margin layout params.
                            int top = (int) event.getY() - textView.getHeight();
                            if (top < 0) {
                                top = 0;
                            }
                            params.topMargin = top;
                            textView.setLayoutParams(params);

                            textView.setText(sectionLetters[c]);
                            textView.setVisibility(View.VISIBLE);
                        }
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event, so the strip receives the whole gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }
}

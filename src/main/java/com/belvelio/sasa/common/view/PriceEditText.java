/*
 * Filters typed amounts and resizes their text. Each change runs limitDecimals and then fitText.
 * Edits made inside limitDecimals trigger the watcher again, so one pass fixes one problem and the
 * next pass checks the result. fitText always starts from oriSize, so a shortened amount grows
 * back. It also needs a measured width, which is why onSizeChanged and setOriSize call it too.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Amount field: digits with at most one decimal point and two decimals. The text shrinks from its
 * original size so a long amount still fits the width. getPriceText drops grouping commas.
 */
public class PriceEditText extends AppCompatEditText {
    private static final int DECIMALS = 2;
    /**
     * Starting size for fitText; taken from the inflated text size and replaceable through
     * setOriSize.
     */
    private float oriSize;

    public PriceEditText(Context context) {
        this(context, null);
    }

    public PriceEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PriceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        oriSize = getTextSize();
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                limitDecimals(s);
                fitText();
            }
        });
    }

    /** Original (largest) text size in pixels. */
    public void setOriSize(float oriSize) {
        this.oriSize = oriSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, oriSize);
        fitText();
    }

    /** The amount without grouping separators, e.g. "1,234.50" gives "1234.50". */
    public String getPriceText() {
        return getText() == null ? "" : getText().toString().replace(",", "").trim();
    }

    private void limitDecimals(Editable s) {
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot < 0) {
            return;
        }
        // A leading dot becomes "0.", e.g. ".5" turns into "0.5".
        if (dot == 0) {
            s.insert(0, "0");
            return;
        }
        int secondDot = text.indexOf('.', dot + 1);
        // Removes only the second dot in this pass; the re-run that follows handles any further
        // dot.
        if (secondDot >= 0) {
            s.delete(secondDot, secondDot + 1);
            return;
        }
        // Cuts digits past two decimals: "12.345" has three digits after the dot at index 2, so
        // index 5 onward is deleted, leaving "12.34".
        if (text.length() - dot - 1 > DECIMALS) {
            s.delete(dot + DECIMALS + 1, text.length());
        }
    }

    private void fitText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing is measured.
        if (available <= 0 || oriSize <= 0) {
            return;
        }
        // Measures with a copy so the trial sizes don't change the view's own paint.
        Paint paint = new Paint(getPaint());
        float size = oriSize;
        paint.setTextSize(size);
        String text = getText() == null ? "" : getText().toString();
        // Steps down 1 px while the text is too wide, but never below a third of oriSize: from 48
        // px it stops at 16 px even if the text still overflows.
        while (size > oriSize / 3 && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText();
        }
    }
}

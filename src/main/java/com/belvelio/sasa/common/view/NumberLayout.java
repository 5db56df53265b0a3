package com.belvelio.sasa.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

/**
 * Red unread badge. A count above 99 shows "99+"; zero or less hides the badge. In dot mode (muted
 * chats, group tips) only a small red dot is shown.
 */
public class NumberLayout extends FrameLayout {
    private static final int MAX = 99;
    private final TextView numberView;
    private final View dotView;

    public NumberLayout(Context context) {
        this(context, null);
    }

    public NumberLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        numberView = new TextView(context);
        numberView.setBackgroundResource(R.drawable.bg_number_badge);
        numberView.setTextColor(0xFFFFFFFF);
        numberView.setTextSize(11);
        numberView.setGravity(Gravity.CENTER);
        numberView.setMinWidth((int) (18 * density));
        numberView.setMinHeight((int) (18 * density));
        numberView.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dotView = new View(context);
        dotView.setBackgroundResource(R.drawable.bg_number_badge);
        int dot = (int) (8 * density);
        addView(dotView, new LayoutParams(dot, dot, Gravity.CENTER));
        setValue(0);
    }

    /** Shows the count as a number. */
    public void setValue(int count) {
        updateDisplay(count, false);
    }

    /** A red dot when count is above zero. */
    public void setRedDot(int count) {
        updateDisplay(count, true);
    }

    /** Shows the count as a number, or as a dot when dotOnly is set. */
    public void updateDisplay(int count, boolean dotOnly) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (dotOnly) {
            numberView.setVisibility(GONE);
            dotView.setVisibility(VISIBLE);
        } else {
            dotView.setVisibility(GONE);
            numberView.setVisibility(VISIBLE);
            numberView.setText(count > MAX ? MAX + "+" : String.valueOf(count));
        }
    }
}

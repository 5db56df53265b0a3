package com.belvelio.sasa.common.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.R;

/**
 * Row of page dots; the selected page's dot uses the selected drawable. Subclasses connect it to a
 * pager and keep lastPosition up to date.
 */
public class BaseCircleIndicator extends LinearLayout {
    private static final int DEFAULT_SIZE_DP = 5;

    protected int lastPosition = -1;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    private int selectedDrawable;
    private int unselectedDrawable;

    public BaseCircleIndicator(Context context) {
        this(context, null);
    }

    public BaseCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseCircleIndicator);
        indicatorWidth = a.getDimensionPixelSize(R.styleable.BaseCircleIndicator_ci_width, size);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.BaseCircleIndicator_ci_height, size);
        indicatorMargin = a.getDimensionPixelSize(R.styleable.BaseCircleIndicator_ci_margin, size);
        selectedDrawable = a.getResourceId(R.styleable.BaseCircleIndicator_ci_drawable,
                R.drawable.indicator_dot_selected);
        unselectedDrawable = a.getResourceId(R.styleable.BaseCircleIndicator_ci_drawable_unselected,
                R.drawable.indicator_dot_unselected);
        a.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Builds count dots, the one at currentPosition selected. */
    public void createIndicators(int count, int currentPosition) {
        removeAllViews();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(indicatorWidth, indicatorHeight);
            lp.leftMargin = indicatorMargin;
            lp.rightMargin = indicatorMargin;
            dot.setBackgroundResource(i == currentPosition ? selectedDrawable : unselectedDrawable);
            addView(dot, lp);
        }
        lastPosition = currentPosition;
    }

    /** Moves the selection from lastPosition to position. */
    public void selectIndicator(int position) {
        if (lastPosition == position) {
            return;
        }
        View last = lastPosition >= 0 ? getChildAt(lastPosition) : null;
        if (last != null) {
            last.setBackgroundResource(unselectedDrawable);
        }
        View current = getChildAt(position);
        if (current != null) {
            current.setBackgroundResource(selectedDrawable);
        }
    }
}

/*
 * Lays labels out left to right and wraps them into lines, with a measuring pass and a positioning
 * pass that apply the same wrap rule. Each label is a TextView built from a string and tagged with
 * its text and index, and its colours follow its selected state. Clicks go through onClick, which
 * decides on selection and then reports to the click listener. Every real selection change passes
 * through setLabelSelected, which keeps the list of selected positions and fires the change
 * listener.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelio.sasa.post.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping row of text labels. Each label carries its data and position; in MULTI mode a click
 * toggles the label's selection, and a selected label keeps being selected while fewer than
 * minSelect labels would remain.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    public enum SelectType {
        /** Labels can't be selected. */
        NONE,
        /** Any number of labels can be selected. */
        MULTI
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * View tags keyed by resource ids let a label carry its text and index without a separate map;
     * onClick and setLabelSelected read them back.
     */
    private static final int KEY_DATA = R.id.labels_key_data;
    private static final int KEY_POSITION = R.id.labels_key_position;

    /**
     * Spacing in pixels, fixed at construction from dp values.
     */
    private final int wordMargin;
    private final int lineMargin;
    private final int labelPaddingH;
    private final int labelPaddingV;

    private SelectType selectType = SelectType.NONE;
    private int minSelect;
    private boolean indicator;
    /**
     * Positions of the selected labels, kept in step with each label's selected state; it holds no
     * duplicates, because setLabelSelected returns early when the state wouldn't change.
     */
    private final List<Integer> selected = new ArrayList<>();
    private OnLabelClickListener labelClickListener;
    private OnLabelSelectChangeListener labelSelectChangeListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wordMargin = dp(8);
        lineMargin = dp(8);
        labelPaddingH = dp(12);
        labelPaddingV = dp(5);
    }

    /**
     * Truncates toward zero, so dp(5) at density 1.5 gives 7.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for labels; when the width is UNSPECIFIED there is no limit and every label
        // goes on one line.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A label wraps only when the line already holds one, so a label wider than maxWidth
            // still gets a line to itself. Example with maxWidth 200 and wordMargin 8: widths 90
            // and 90 give 188 and share a line; a third label of 30 would need 226, so it starts a
            // new line and 188 counts toward contentWidth.
            if (lineWidth > 0 && !unbounded && lineWidth + wordMargin + w > maxWidth) {
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight + lineMargin;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? wordMargin : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // Closes the last line; with no visible children both values stay 0 and only padding is
        // measured.
        contentWidth = Math.max(contentWidth, lineWidth);
        contentHeight += lineHeight;
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps by the same rule as onMeasure, but against the laid-out width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the trailing wordMargin, so x + w is the line width so far plus
            // the margin and the new label.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + wordMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    /** Replaces all labels; the selection is cleared. */
    public void setLabels(List<String> labels) {
        // Old positions would point at the new labels, so the selection is reset; removing the
        // views fires no change callbacks.
        removeAllViews();
        selected.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            addView(createLabel(labels.get(i), i));
        }
    }

    private TextView createLabel(String text, int position) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding(labelPaddingH, labelPaddingV, labelPaddingH, labelPaddingV);
        // Colours and background switch on the selected state, so setSelected alone updates the
        // look.
        label.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, Color.parseColor("#333333")}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, roundRect(Color.parseColor("#7B61FF")));
        background.addState(new int[]{}, roundRect(Color.parseColor("#F2F2F5")));
        label.setBackground(background);
        label.setTag(KEY_DATA, text);
        label.setTag(KEY_POSITION, position);
        label.setOnClickListener(this);
        return label;
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(14));
        return drawable;
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView)) {
            return;
        }
        TextView label = (TextView) v;
        // Read before the selection check so the click listener gets the index even when nothing
        // is selectable.
        int position = (Integer) label.getTag(KEY_POSITION);
        // An indicator only shows labels; a click selects nothing.
        if (!indicator && selectType == SelectType.MULTI) {
            if (label.isSelected()) {
                // Deselection stops at the floor: with minSelect 1 and one label selected, size 1
                // is not above 1, so the click leaves it selected. The click listener still fires.
                if (selected.size() > minSelect) {
                    setLabelSelected(label, false);
                }
            } else {
                setLabelSelected(label, true);
            }
        }
        // Fires in every mode, including NONE and indicator.
        if (labelClickListener != null) {
            labelClickListener.onLabelClick(label, label.getTag(KEY_DATA), position);
        }
    }

    private void setLabelSelected(TextView label, boolean select) {
        if (label.isSelected() == select) {
            return;
        }
        int position = (Integer) label.getTag(KEY_POSITION);
        label.setSelected(select);
        if (select) {
            selected.add(position);
        } else {
            // Integer.valueOf makes this remove by value; remove(int) would remove the element at
            // that index.
            selected.remove(Integer.valueOf(position));
        }
        if (labelSelectChangeListener != null) {
            labelSelectChangeListener.onLabelSelectChange(label, label.getTag(KEY_DATA), select, position);
        }
    }

    /** Selects the labels at these positions (MULTI mode only); others are left as they are. */
    public void setSelects(List<Integer> positions) {
        // Null or out-of-range positions are skipped, and the selections are checked against
        // neither minSelect nor any maximum.
        if (selectType != SelectType.MULTI || positions == null) {
            return;
        }
        for (Integer position : positions) {
            if (position != null && position >= 0 && position < getChildCount()) {
                setLabelSelected((TextView) getChildAt(position), true);
            }
        }
    }

    /** Deselects every label, ignoring minSelect. */
    public void clearAllSelect() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each label that was selected fires the change listener as it is cleared.
            setLabelSelected((TextView) getChildAt(i), false);
        }
    }

    public void setSelectType(SelectType selectType) {
        // null falls back to NONE; changing the type clears the selection, which fires change
        // callbacks.
        this.selectType = selectType == null ? SelectType.NONE : selectType;
        clearAllSelect();
    }

    public void setMinSelect(int minSelect) {
        // Checked only when a click would deselect a label; the current selection is not adjusted.
        this.minSelect = minSelect;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        this.labelSelectChangeListener = listener;
    }
}

/*
 * A stepper that shows an integer value, formatted by TimeUtil.formatMinSecInt, with add and minus
 * buttons. A click changes the value by step and clamps it to min or max. It disables the button
 * that reached the bound, re-enables the other one, then notifies the ValueChangeListener. The
 * setters change fields or text directly; they do not call the listener or change button states.
 */
package com.belvelio.fendano.podcast.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.fendano.podcast.R;

public class NumberView extends LinearLayout {

    private ImageButton addButton;
    private ImageButton minusButton;
    private TextView valueText;

    /**
     * Bounds, step and starting value come from XML attributes, defaulting to max 999999, min 0,
     * step 1 and default 1.
     */
    private int max;
    private int min;
    private int step;
    private int defaultValue;
    private int currentValue;

    public interface ValueChangeListener{
        void onValueChanged(int currentValue);
    }

    private ValueChangeListener valueChangeListener;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        // Also resets the current value, so the shown value jumps to the new default.
        this.currentValue = defaultValue;
        updateValueText();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Updates only the value and its text: there is no bounds check, listener call or button state
     * change.
     */
    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
        updateValueText();
    }

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run first because initAttributes writes the value text and the minus
        // button state.
        initViews(context);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberView);
        max = typedArray.getInt(R.styleable.NumberView_max, 999999);
        min = typedArray.getInt(R.styleable.NumberView_min, 0);
        step = typedArray.getInt(R.styleable.NumberView_step, 1);
        defaultValue = typedArray.getInt(R.styleable.NumberView_defaultValue, 1);
        typedArray.recycle();
        currentValue = defaultValue;
        updateValueText();
        // The minus button starts disabled when the starting value equals min; the add button's
        // state is not set here.
        if (currentValue == min) {
            minusButton.setEnabled(false);
        } else {
            minusButton.setEnabled(true);
        }
    }

    private void initViews(Context context) {
        // The layout is inflated without attaching, then added by hand, so the lookups below go
        // through the inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_number, this, false);
        addView(view);
        addButton = (ImageButton) view.findViewById(R.id.iv_add);
        minusButton = (ImageButton) view.findViewById(R.id.iv_minus);
        valueText = (TextView) view.findViewById(R.id.edit_value);

        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds step, then clamps at max and disables add. For example, value 5, step 3 and
                // max 7 give 8, which becomes 7, and the listener receives the clamped value.
                currentValue += step;
                minusButton.setEnabled(true);
                if (currentValue >= max) {
                    currentValue = max;
                    addButton.setEnabled(false);
                }

                updateValueText();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(currentValue);
                }
            }
        });

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the add handler: subtracts step, then clamps at min and disables minus
                // once it is reached.
                currentValue -= step;
                addButton.setEnabled(true);
                if (currentValue <= min) {
                    currentValue = min;
                    minusButton.setEnabled(false);
                }

                updateValueText();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(currentValue);
                }
            }
        });
    }

    private void updateValueText() {
        // The value is shown as a minute-second time through TimeUtil, not as a plain number.
        valueText.setText(TimeUtil.formatMinSecInt(currentValue));
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

}

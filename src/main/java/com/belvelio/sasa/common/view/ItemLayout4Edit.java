package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvelio.sasa.common.R;

/**
 * Form row: a title above an input field. Picker rows (date, region, nationality) turn the input
 * off so a tap reaches the row's click listener.
 */
public class ItemLayout4Edit extends LinearLayout {
    public TextView titleView;
    public LinearLayout contentLayout;
    public EditText valueEt;
    /** The same field as valueEt. */
    public EditText editText;
    private ImageView arrowView;

    public ItemLayout4Edit(Context context) {
        this(context, null);
    }

    public ItemLayout4Edit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLayout4Edit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_custom_itemlayout_edit, this, true);
        titleView = findViewById(R.id.titleTv);
        contentLayout = findViewById(R.id.ll_content);
        valueEt = findViewById(R.id.et_value);
        editText = valueEt;
        arrowView = findViewById(R.id.arrowIv);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout4Edit);
        titleView.setText(array.getString(R.styleable.ItemLayout4Edit_itemLabel));
        valueEt.setText(array.getString(R.styleable.ItemLayout4Edit_itemValue));
        valueEt.setHint(array.getString(R.styleable.ItemLayout4Edit_itemHint));
        array.recycle();
    }

    public void setValue(String value) {
        valueEt.setText(value);
    }

    public String getText() {
        return valueEt.getText().toString();
    }

    public void setMaxLength(int maxLength) {
        valueEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Shown but not editable (greyed). */
    public void setReadOnly() {
        disableInput();
        valueEt.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray_light));
    }

    /** The field takes no focus or touches; taps go to the row. */
    public void disableInput() {
        valueEt.setFocusable(false);
        valueEt.setFocusableInTouchMode(false);
        valueEt.setClickable(false);
        valueEt.setLongClickable(false);
        valueEt.setCursorVisible(false);
    }

    /** Picker row: arrow at the end, input off. */
    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
        disableInput();
    }
}

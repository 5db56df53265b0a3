/*
 * A row that pairs a PriceEditText amount field with a currency label, styled from XML attributes.
 * initView reads colors, pixel sizes and an enable flag, then applies them; when editing is
 * enabled, the container gets an underline background. Tapping the container focuses the amount
 * field and requests the soft keyboard. Callers set texts, attach watchers, cap the length and
 * read the amount through PriceEditText's getPriceText.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.ScreenUtil;

public class PriceCurrencyEditText extends LinearLayout {

    private PriceEditText priceEdit;
    private TextView currencyView;

    private int priceColor;
    private int currencyColor;
    private float priceSize;
    private float currencySize;
    private boolean editEnabled;

    public PriceCurrencyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public PriceCurrencyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_price_currency_edit, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PriceCurrencyEditText);
        // A missing color attribute gives 0, a fully transparent ARGB value.
        priceColor = typedArray.getColor(R.styleable.PriceCurrencyEditText_priceTextColor, 0);
        currencyColor = typedArray.getColor(R.styleable.PriceCurrencyEditText_currencyTextColor, 0);
        // getDimension returns pixels, and the default converts 14dp to pixels to match.
        priceSize = typedArray.getDimension(R.styleable.PriceCurrencyEditText_priceTextSize, ScreenUtil.dpToPx(14.0F));
        currencySize = typedArray.getDimension(R.styleable.PriceCurrencyEditText_currencyTextSize, ScreenUtil.dpToPx(14.0F));
        editEnabled = typedArray.getBoolean(R.styleable.PriceCurrencyEditText_editEnable,true);

        typedArray.recycle();

        if (editEnabled) {
            setBackground(getResources().getDrawable(R.drawable.bg_edittext_line));
        }

        priceEdit = findViewById(R.id.et_price);
        currencyView = findViewById(R.id.tv_currency);

        priceEdit.setTextColor(priceColor);
        priceEdit.setOriSize(priceSize);
        currencyView.setTextColor(currencyColor);
        // COMPLEX_UNIT_PX uses the pixel value as read, so it is not scaled a second time.
        currencyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,currencySize);

        priceEdit.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        currencyView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Only the amount field is disabled; the container's click listener below is still set.
        priceEdit.setEnabled(editEnabled);

        setOnClickListener(v-> {
            showKeyboard(context, v);
        });
    }

    private void showKeyboard(Context context, View v) {
        // The field is focused before showSoftInput, which opens the keyboard for the focused
        // view.
        priceEdit.requestFocus();
        priceEdit.setCursorVisible(true);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(priceEdit, InputMethodManager.SHOW_FORCED);
    }

    public void setPriceEditText(String str) {
        priceEdit.setText(str);
    }

    public void setCurrencyText(String str) {
        currencyView.setText(str);
    }

    public void addTextWatcher(TextWatcher watcher) {
        priceEdit.addTextChangedListener(watcher);
    }

    public String getPrice() {
        return priceEdit.getPriceText();
    }

    public PriceEditText getPriceEditText() {
        return priceEdit;
    }

    public PriceCurrencyEditText setMaxLength(int length) {
        // Replaces every filter on the amount field with a single length filter, and returns this
        // for chaining.
        priceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }
}

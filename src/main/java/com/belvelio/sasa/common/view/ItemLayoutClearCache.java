/*
 * Inflates a clear-cache row layout into this view and keeps its icon, label, tips, value, clear
 * and divider views as public fields. The constructor reads the ItemLayout styleable attributes
 * once, recycles the TypedArray, and then passes the values through the same public setters that
 * callers use later. As a result, XML attributes and code calls go through the same code path.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

public class ItemLayoutClearCache extends LinearLayout {
    public ImageView icon;
    public TextView label, tips, value,clear;
    public View line;

    public ItemLayoutClearCache(Context context) {
        this(context, null);
    }

    public ItemLayoutClearCache(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemLayoutClearCache(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this with attachToRoot true adds the inflated children to this view, so the
        // findViewById lookups below only find them after this line has run.
        LayoutInflater.from(context).inflate(R.layout.view_custom_itemlayout_clear, this, true);

        icon = findViewById(R.id.iconIv);
        label = findViewById(R.id.labelTv);
        tips = findViewById(R.id.tipsTv);
        value = findViewById(R.id.valueTv);
        clear = findViewById(R.id.clearTv);
        line = findViewById(R.id.lineLL);

        // Each getter below returns its given default when the attribute is not set in XML.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout);
        Drawable iconDrawable = ta.getDrawable(R.styleable.ItemLayout_itemIcon);
        String labelStr = ta.getString(R.styleable.ItemLayout_itemLabel);
        String valueStr = ta.getString(R.styleable.ItemLayout_itemValue);
        String hitValueStr = ta.getString(R.styleable.ItemLayout_itemHint);
        // The icon defaults to shown and the divider defaults to hidden.
        boolean isIconSwitch = ta.getBoolean(R.styleable.ItemLayout_isIcon, true);
        ta.getBoolean(R.styleable.ItemLayout_isArrow, true);
        boolean isLine = ta.getBoolean(R.styleable.ItemLayout_isLine, false);
        ta.getInteger(R.styleable.ItemLayout_itemUnread, 0);
        ta.getBoolean(R.styleable.ItemLayout_isSwitch, false);
        ta.getBoolean(R.styleable.ItemLayout_itemSwitchChecked, false);
        // The default of 0 tells setIconSize to keep the size from the layout.
        float iconSize = ta.getDimension(R.styleable.ItemLayout_itemIconSize, 0);
        // The TypedArray must not be read after recycle, so every read comes before this call.
        ta.recycle();

        setIcon(isIconSwitch, iconDrawable);
        setLabelText(labelStr);
        setValue(valueStr);
        setLineVisibility(isLine);
        setIconSize(iconSize);
        setHitValue(hitValueStr);
    }

    /**
     * Hiding uses GONE, so the icon takes no space. The drawable is set only when shown, so hiding
     * leaves the previous drawable in place.
     */
    public void setIcon(boolean isIcon, Drawable iconDrawable) {
        icon.setVisibility(isIcon ? View.VISIBLE : View.GONE);
        if (isIcon) {
            icon.setImageDrawable(iconDrawable);
        }
    }

    /**
     * The size is in pixels, as getDimension returns it, and any value of zero or below is
     * ignored. Width and height get the same truncated value, for example 36.7 becomes a 36 by 36
     * icon.
     */
    public void setIconSize(float size) {
        if (size <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        lp.width = lp.height = (int) size;
        icon.setLayoutParams(lp);
    }

    public void setLabelText(String txt) {
        label.setText(txt);
    }

    public void setValue(CharSequence txt) {
        value.setText(txt);
    }
    /**
     * Does the same as setValue but takes only a String.
     */
    public void setValueTv(String txt){
        value.setText(txt);

    }

    /**
     * The hint text goes to the tips view, not the value view.
     */
    public void setHitValue(CharSequence txt) {
        tips.setText(txt);
    }

    public void setLineVisibility(boolean bVisible) {
        line.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    /**
     * The same view is also reachable through the public clear field.
     */
    public TextView getClearTv(){
        return clear;
    }
}

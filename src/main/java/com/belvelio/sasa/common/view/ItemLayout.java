package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

/**
 * Settings row. Child views come from view_custom_itemlayout and are public so callers can change
 * them directly.
 */
public class ItemLayout extends LinearLayout {
    public ImageView iconView;
    public TextView labelView;
    public ImageView arrowView;
    public TextView valueView;
    public NumberLayout numberLayout;
    public SlideSwitchView switchView;
    public View lineView;

    public ItemLayout(Context context) {
        this(context, null);
    }
    public ItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_custom_itemlayout, this, true);
        iconView = findViewById(R.id.iconIv);
        labelView = findViewById(R.id.labelTv);
        arrowView = findViewById(R.id.arrowIv);
        valueView = findViewById(R.id.valueTv);
        numberLayout = findViewById(R.id.numberLayout);
        switchView = findViewById(R.id.slideSwitchView);
        lineView = findViewById(R.id.lineLL);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout);
        Drawable itemIcon = array.getDrawable(R.styleable.ItemLayout_itemIcon);
        String label = array.getString(R.styleable.ItemLayout_itemLabel);
        String value = array.getString(R.styleable.ItemLayout_itemValue);
        // Defaults: icon and arrow shown, line and switch hidden, unread 0, switch off.
        boolean isIcon = array.getBoolean(R.styleable.ItemLayout_isIcon,true);
        boolean isArrow = array.getBoolean(R.styleable.ItemLayout_isArrow, true);
        boolean isLine = array.getBoolean(R.styleable.ItemLayout_isLine,false);
        int isUnread = array.getInteger(R.styleable.ItemLayout_itemUnread, 0);
        boolean isSwitch = array.getBoolean(R.styleable.ItemLayout_isSwitch, false);
        boolean isChecked = array.getBoolean(R.styleable.ItemLayout_itemSwitchChecked, false);
        // 0 when unset. getDimension yields pixels, which setIconSize applies as they are.
        float iconSize = array.getDimension(R.styleable.ItemLayout_itemIconSize, 0);
        array.recycle();

        setIcon(isIcon,itemIcon);
        setLabelText(label);
        setValue(value);
        setArrowVisibility(isArrow);
        setLineVisibility(isLine);
        setUnread(isUnread);
        setSwitchVisibility(isSwitch);
        setSwitchChecked(isChecked);
        setIconSize(iconSize);
    }

    public void setIcon(boolean isIcon,Drawable icon) {
        // A hidden icon uses GONE and keeps whatever drawable it had before.
        iconView.setVisibility(isIcon ? View.VISIBLE : View.GONE);
        if (isIcon) {
            iconView.setImageDrawable(icon);
        }
    }
    public void setIconSize(float iconSize) {
        // Zero or negative keeps the size from the layout. Otherwise width and height are set to
        // the truncated value, so 24.7 becomes 24.
        if (iconSize <= 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) iconSize;
        iconView.setLayoutParams(layoutParams);
    }

    public void setLabelText(String label) {
        labelView.setText(label);
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public void setValueTv(String value) {
        valueView.setText(value);
    }

    public void setArrowVisibility(boolean isArrow) {
        // INVISIBLE keeps the arrow's space, unlike the icon, line and switch, which use GONE.
        arrowView.setVisibility(isArrow ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLineVisibility(boolean isLine) {
        lineView.setVisibility(isLine ? View.VISIBLE : View.GONE);
    }

    public void setSwitchVisibility(boolean isVisibility) {
        switchView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void setUnread(int unread){
        numberLayout.setValue(unread);
    }

    public void setSwitchChecked(boolean isChecked) {
        switchView.setChecked(isChecked);
    }
    /**
     * Same effect as setSwitchVisibility.
     */
    public void setSwitchViewVisibility(boolean isVisibility) {
        switchView.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }

    public void toggleSwitch() {
        switchView.setChecked(!switchView.isChecked());
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedChangeListener(ItemLayout.OnCheckedChangeListener listener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (listener != null) {
            switchView.setOnCheckedChangeWidgetListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adds this ItemLayout as the first argument so one listener can serve several
                    // rows.
                    listener.onCheckChange(ItemLayout.this, buttonView, isChecked);
                }
            });
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckChange(ItemLayout view, CompoundButton buttonView, boolean isChecked);
    }

}

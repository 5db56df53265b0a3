/*
 * Settings-style row with a left icon, a label, a value text and a divider line. The constructor
 * fills these from XML attributes and sizes the icon. A second, editing area holds an image card
 * with a zoom button and a check mark, driven by showImage and showVerified. The shorter
 * constructors chain to the three-argument one, so every instance inflates the same layout and
 * reads the same attributes. A null attribute set yields the defaults.
 */
package com.belvelio.sasa.live.views;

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

import androidx.cardview.widget.CardView;

import com.belvelio.sasa.common.util.ImageLoadUtil;
import com.belvelio.sasa.live.R;

/**
 * @Desc: 直播条目自定义控件<br>
 */
public class LiveItemLayout extends LinearLayout {
    public ImageView iconImage;
    public TextView labelText, valueText;
    //编辑控件
    private CardView imageCard;
    private ImageView image;
    private View checkMark, zoomButton;
    public View lineView;

    public LiveItemLayout(Context context) {
        this(context, null);
    }

    public LiveItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated children sit under this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_live_custom_itemlayout, this, true);
        iconImage = findViewById(R.id.iconIv);
        labelText = findViewById(R.id.labelTv);
        valueText = findViewById(R.id.labelName);
        //编辑控件
        imageCard = findViewById(R.id.cv_img_root);
        image = findViewById(R.id.iv_img);
        zoomButton = findViewById(R.id.btn_zoom);
        checkMark = findViewById(R.id.iv_green_yes);
        //线
        lineView = findViewById(R.id.lineLL);
        //默认值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemLayout);
        Drawable icon = array.getDrawable(R.styleable.ItemLayout_itemIcon);
        String label = array.getString(R.styleable.ItemLayout_itemLabel);
        String value = array.getString(R.styleable.ItemLayout_itemValue);
        // When the attributes are absent, the icon defaults to shown and the divider to hidden.
        boolean isIconVisibility = array.getBoolean(R.styleable.ItemLayout_isIcon, true);
        array.getBoolean(R.styleable.ItemLayout_isArrow, true);
        boolean isLineVisibility = array.getBoolean(R.styleable.ItemLayout_isLine, false);
        array.getInteger(R.styleable.ItemLayout_itemUnread, 0);
        array.getBoolean(R.styleable.ItemLayout_isSwitch, false);
        array.getBoolean(R.styleable.ItemLayout_itemSwitchChecked, false);
        // getDimension returns pixels as a float; the default 0 makes setIconSize keep the
        // layout's size.
        float iconSize = array.getDimension(R.styleable.ItemLayout_itemIconSize, 0);
        array.recycle();
        // These setters run after recycle because they use only the values already copied out of
        // the array.
        setIcon(isIconVisibility, icon);
        setLabelText(label);
        setValue(value);
        setLineVisibility(isLineVisibility);
        setIconSize(iconSize);
    }

    /**
     * 设置左侧图标参数
     */
    public void setIcon(boolean isVisible, Drawable drawable) {
        iconImage.setVisibility(isVisible ? VISIBLE : GONE);
        // The drawable is only set when visible; hiding leaves the previous drawable in place.
        if (isVisible) iconImage.setImageDrawable(drawable);
    }

    public void setIconSize(float size) {
        // Zero or negative sizes, including the default 0, keep the layout's own size. Positive
        // values are truncated and applied to both sides, so 24.7 gives 24 by 24.
        if (size <= 0) return;
        ViewGroup.LayoutParams layoutParams = iconImage.getLayoutParams();
        layoutParams.width = layoutParams.height = (int) size;
        // Setting the params again requests a new layout, which writing the fields alone would
        // not.
        iconImage.setLayoutParams(layoutParams);
    }


    /**
     * 设置左侧文字
     */
    public void setLabelText(String label) {
        labelText.setText(label);
    }

    /**
     * 设置右侧文案值
     */
    public void setValue(CharSequence value) {
        valueText.setText(value);
    }


    /**
     * 设置下划线是否显示
     */
    public void setLineVisibility(boolean isVisibility) {
        lineView.setVisibility(isVisibility ? VISIBLE : GONE);
    }

    // ========================================== editing area ==========================================

    /**
     * 展示图片
     *
     * @param uri        图片链接
     * @param clickEvent 放大按钮点击事件
     */
    public void showImage(String uri, View.OnClickListener clickEvent) {
        // Only the card is made visible; the zoom button and check mark keep their current
        // visibility, so after showVerified the zoom button stays hidden.
        imageCard.setVisibility(VISIBLE);
        ImageLoadUtil.loadImageWithDefault(image, uri);
        zoomButton.setOnClickListener(clickEvent);
    }

    /**
     * 显示绿色对勾，隐藏放大按钮
     */
    public void showVerified() {
        // Any listener set by showImage stays attached to the hidden zoom button.
        imageCard.setVisibility(VISIBLE);
        zoomButton.setVisibility(GONE);
        checkMark.setVisibility(VISIBLE);
    }
}

package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

/**
 * One action of the web page menu: an icon above its label.
 */
public class WebViewItem extends LinearLayout {
    private final ImageView iconView;
    private final TextView valueView;

    public WebViewItem(Context context) {
        this(context, null);
    }

    public WebViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_webview_item, this, true);
        iconView = findViewById(R.id.iv_icon);
        valueView = findViewById(R.id.tv_name);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WebViewItem);
        iconView.setImageDrawable(array.getDrawable(R.styleable.WebViewItem_itemIcon));
        valueView.setText(array.getString(R.styleable.WebViewItem_itemLabel));
        array.recycle();
    }

    public void setIconRes(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }
}

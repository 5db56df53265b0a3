/*
 * A compound row for choosing a card type. It inflates an icon, a name, a checkbox and a gap view
 * into itself, and every constructor goes through initViews. Callers set the image, the name and
 * the checkbox state. The view's tag is redirected to the checkbox, so tag lookups on the row and
 * on the checkbox return the same object.
 */
package com.belvelio.sasa.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.wallet.R;

public class ItemBindCardPartView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private CheckBox checkBox;
    private View gapView;

    public ItemBindCardPartView(Context context) {
        super(context);
        initViews();
    }

    public ItemBindCardPartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemBindCardPartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_link_card_type_v2_part, this);
        iconView = findViewById(R.id.iv_img);
        nameView = findViewById(R.id.tv_name);
        checkBox = findViewById(R.id.cb_choose);
        gapView = findViewById(R.id.view_gap);
    }

    /**
     * 设置图片
     * @param url
     */
    public void setImage(String url) {
        ImageUtils.loadImageWithDefault(iconView, url);
    }

    public void setCardName(String name) {
        nameView.setText(name);
    }

    /**
     * 设置可选中状态
     * @param enabled
     */
    public CheckBox setChooseEnabled(boolean enabled) {
        // Disabling only blocks user toggling and leaves the checked state as it is. The name
        // turns dark gray when enabled and light when disabled. The checkbox is returned so the
        // caller can attach listeners.
        checkBox.setEnabled(enabled);
        nameView.setTextColor(getResources().getColor(enabled ? R.color.text_color_gray_dark : R.color.text_color_light));
        return checkBox;
    }

    public CheckBox setChecked(boolean checked) {
        checkBox.setChecked(checked);
        return checkBox;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setShowGap(int visibility) {
        gapView.setVisibility(visibility);
    }

    @Override
    public void setTag(Object tag) {
        // Overrides the row's own tag storage. setTag and getTag both act on the checkbox, so a
        // checkbox click handler reading v.getTag() sees what callers stored on the row.
        checkBox.setTag(tag);
    }

    @Override
    public Object getTag() {
        return checkBox.getTag();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}

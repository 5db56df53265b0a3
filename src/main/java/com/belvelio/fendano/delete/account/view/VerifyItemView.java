/*
 * Builds one verification option as a row with an icon, a label and a description that is shown
 * only on request.
 */
package com.belvelio.fendano.delete.account.view;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.delete.account.R;

/**
 * description: 验证项
 */
public class VerifyItemView extends LinearLayout {

    private ImageView iconView;
    private TextView labelText;
    private TextView describeText;

    public VerifyItemView(Context context) {
        this(context, null, 0);
    }

    public VerifyItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wg_verify_item, this);

        iconView = (ImageView) findViewById(R.id.iconIv);
        labelText = (TextView) findViewById(R.id.labelTv);
        describeText = (TextView) findViewById(R.id.describeTv);
    }

    /**
     * Puts the tag on the view itself, where getTag() can read it back. It loads the label text
     * through StringUtils2 from the resource id and makes the row visible, so the row can be set
     * up while it is hidden.
     */
    public void setup(int iconResId, int labelResId, String tag) {
        setTag(tag);
        iconView.setImageResource(iconResId);
        labelText.setText(StringUtils2.getResString(labelResId));
        setVisibility(VISIBLE);
    }

    /**
     * Makes the description visible and sets the Spanned text, which keeps any styling spans it
     * carries.
     */
    public void setDescribe(Spanned describe) {
        describeText.setVisibility(VISIBLE);
        describeText.setText(describe);
    }
}

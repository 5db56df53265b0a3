/*
 * One box of the code entry that only displays a character and switches between a focused and a
 * filled look. VerifyCodesView sets its text and its focus.
 */
package com.belvelio.fendano.delete.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.fendano.delete.account.R;

/**
 * description: 验证码输入框单个输入项组件
 */
public class VerifyCodesItemView extends LinearLayout {

    private Context context;
    private TextView inputText;
    private View lineView;

    public VerifyCodesItemView(Context context) {
        this(context, null, 0);
    }

    public VerifyCodesItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodesItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.wg_verify_codes_item, this);

        inputText = (TextView) findViewById(R.id.inputTv);
        lineView = findViewById(R.id.lineView);
    }

    public void setItemText(String text) {
        inputText.setText(text);
    }

    /**
     * Focused shows the focus background and the underline. Unfocused uses the fill background and
     * sets the line to GONE, so the line takes no space.
     */
    public void setFocusStyle(boolean isFocuse) {
        inputText.setBackgroundResource(isFocuse ? R.drawable.bg_input_focus : R.drawable.bg_input_fill);
        lineView.setVisibility(isFocuse ? VISIBLE : GONE);
    }
}

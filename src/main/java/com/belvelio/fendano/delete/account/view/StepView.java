/*
 * Draws one numbered step of a step row: a number label, a description, and connector lines on
 * both sides. setStep fills it when bound, updateProgress recolors it from the account's current
 * step, and setSetStyle switches between the bright and dimmed looks.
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
 *  注销账号流程步骤
 */
public class StepView extends LinearLayout {

    private View leftLine;
    private View rightLine;
    private TextView stepText;
    private TextView describeText;

    public StepView(Context context) {
        this(context, null, 0);
    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wg_step, this);

        leftLine = findViewById(R.id.leftLineView);
        rightLine = findViewById(R.id.rightLineView);
        stepText = (TextView) findViewById(R.id.stepTv);
        describeText = (TextView) findViewById(R.id.stepDescribeTv);
    }

    /**
     * Shows position + 1, so position 0 displays 1. The left connector is hidden at position 0 and
     * the right one at position 4.
     */
    public void setStep(int position, String text, boolean isLight) {
        stepText.setText("" + (position + 1));
        describeText.setText(text);
        setSetStyle(isLight);

        leftLine.setVisibility(position == 0 ? INVISIBLE : VISIBLE);
        rightLine.setVisibility(position == 4 ? INVISIBLE : VISIBLE);
    }

    private void setSetStyle(boolean isLight) {
        stepText.setTextColor(getResources().getColor(isLight ? R.color.white : R.color.color_D0D3E0));
        describeText.setTextColor(getResources().getColor(isLight ? R.color.color_1F2F62 : R.color.color_D0D3E0));
        stepText.setBackgroundResource(isLight ? R.drawable.bg_step_enable : R.drawable.bg_step_disable);

    }

    /**
     * The left line and the bright style apply when currentAccountStep < myCurrentStep, and the
     * right line only when currentAccountStep < myCurrentStep - 1. With myCurrentStep 3 and
     * currentAccountStep 2, the left line is colored and the right one stays grey. The style
     * chosen here replaces the one set by setStep.
     */
    public void updateProgress(int myCurrentStep,int currentAccountStep){
        leftLine.setBackgroundResource(currentAccountStep < myCurrentStep ? R.color.color_main : R.color.color_D0D3E0);
        rightLine.setBackgroundResource(currentAccountStep < (myCurrentStep - 1) ? R.color.color_main : R.color.color_D0D3E0);
        setSetStyle(currentAccountStep < myCurrentStep);
    }
}

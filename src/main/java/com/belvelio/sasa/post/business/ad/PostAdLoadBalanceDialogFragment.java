/*
 * Bottom-sheet dialog where the user types an amount to pay, optionally showing an available
 * balance passed in the "balance" argument. A TextWatcher enables the confirm button only while
 * the text parses to a number above zero. Tapping confirm dismisses the dialog and hands the raw
 * text to the PayConfirmListener set through setPayConfirmListener.
 */
package com.belvelio.sasa.post.business.ad;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jiguang.imui.chatinput.emoji.EmoticonsKeyboardUtils;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;

/**
 * Ad balance amount input dialog.
 */
public class PostAdLoadBalanceDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    /**
     * Optional receiver of the confirmed amount; when it is null, confirming just closes the
     * dialog.
     */
    private PayConfirmListener payListener;
    //Available balance
    private TextView tvBalance;
    private EditText etAmount;
    //Pay completed
    private TextView tvPayDone;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ad_load_balance;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    /**
     * Stretches the dialog to full screen width, keeps its height to its content and pins it to
     * the bottom edge.
     */
    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the method returns before any view is bound or listener attached, so
        // the buttons stay unwired and only outside-tap cancel closes the dialog.
        if (args == null) return;
        String balance = args.getString("balance");

        etAmount = (EditText) findView(R.id.et_amount);
        tvBalance = (TextView) findView(R.id.tv_balance);
        tvPayDone = (TextView) findView(R.id.tv_pay_done);

        // The balance line is shown only for a non-empty value and is built as label + ":" +
        // balance + currency string; for example, a "balance" of "12.50" is placed between the two
        // resource strings.
        if (StringUtils2.isNotEmpty(balance)) {
            tvBalance.setVisibility(View.VISIBLE);
            tvBalance.setText(StringUtils2.getString(R.string.post_txt_ad_available_balance) + ":" + balance + StringUtils2.getString(R.string.post_txt_usd));
        }

        tvPayDone.setOnClickListener(this);
        findView(R.id.btn_close).setOnClickListener(this);
        // Opens the soft keyboard on the amount field at once so the user can type without tapping
        // it first.
        EmoticonsKeyboardUtils.openSoftKeyboard(etAmount);
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Re-checks the whole field after every edit. For example, "1.5" enables the button,
            // "0" and "" disable it, and "abc" throws NumberFormatException, which is caught as
            // not positive. Until the first edit, the button keeps the state set by the layout.
            @Override
            public void afterTextChanged(Editable editable) {
                String amount = etAmount.getText().toString();
                boolean positive;
                try {
                    positive = StringUtils2.isNotEmpty(amount)
                            && Float.parseFloat(amount) > 0;
                } catch (NumberFormatException e) {
                    positive = false;
                }
                if (positive) {
                    // White text and the green background mark the enabled state, while the gray
                    // pair marks the disabled state; clickable and enabled are switched together.
                    tvPayDone.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvPayDone.setClickable(true);
                    tvPayDone.setEnabled(true);
                    tvPayDone.setBackgroundResource(R.drawable.bg_green_light_cor_22);
                } else {
                    tvPayDone.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray_6));
                    tvPayDone.setClickable(false);
                    tvPayDone.setEnabled(false);
                    tvPayDone.setBackgroundResource(R.drawable.bg_gray_light_cor_22);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pay_done) {
            // The dialog is dismissed before the listener runs, and the amount is passed as the
            // raw, unparsed field text.
            dismiss();
            if (payListener != null) {
                payListener.onPayConfirmed(etAmount.getText().toString());
            }
        } else if (id == R.id.btn_close) {
            dismiss();
        }
    }



    @Override
    protected boolean canCancel() {
        return true;
    }

    public void setPayConfirmListener(PayConfirmListener listener) {
        this.payListener = listener;
    }

    public interface PayConfirmListener {
        void onPayConfirmed(String amount);
    }
}

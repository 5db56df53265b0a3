/*
 * Shows a bottom confirmation dialog with a content line and a card number, and reports a pay tap
 * back to the caller. The constructor stores the two strings. onCreate inflates the layout, spans
 * the window across the bottom of the screen, fills both text views and wires the close and pay
 * buttons. setPayListener must be called before the user can tap pay, since the pay handler calls
 * the listener without a null check.
 */
package com.belvelio.sasa.wallet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belvelio.sasa.wallet.R;

public class AirtimeCreditPayDialog extends Dialog {

    public AirtimeCreditPayDialog(@NonNull Context context, String content, String cardNumber) {
        super(context, R.style.ConfirmDialogStyle);
        this.context = context;
        this.content = content;
        this.cardNumber = cardNumber;
    }


    private Context context;
    private String content;
    private String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_airtime_credit);

        // Back presses and outside taps dismiss the dialog without notifying the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        // The window attributes are changed after setContentView, so the dialog fills the screen
        // width and takes its height from the content.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置窗口宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置窗口高度

        window.setAttributes(layoutParams);


        ImageView cancelIcon = findViewById(R.id.iv_art_close);
        TextView contentText = findViewById(R.id.tv_art_content);
        TextView cardNumberText = findViewById(R.id.tv_card_number);
        TextView payText = findViewById(R.id.tv_art_pay);


        contentText.setText(content);
        cardNumberText.setText(cardNumber);

        cancelIcon.setOnClickListener(this::onCloseClicked);
        payText.setOnClickListener(v -> onPayClicked(contentText, cardNumberText, v));

    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onPayClicked(TextView contentText, TextView cardNumberText, View v) {
        // Passes the texts currently shown, which are the constructor values because nothing edits
        // them, then closes the dialog.
        payListener.onPay(contentText.getText().toString(), cardNumberText.getText().toString());
        dismiss();
    }


    public interface AirtimePayListener {
        void onPay(String content, String cardNumber);

    }

    /**
     * Receives the pay tap; it stays null until setPayListener is called.
     */
    private AirtimePayListener payListener;

    public void setPayListener(AirtimePayListener payListener) {
        this.payListener = payListener;
    }
}

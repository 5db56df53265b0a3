/*
 * Shows a bottom confirmation dialog that summarizes a bundle purchase from a BrundyBuyBean. It
 * shows the amount with its currency, the validity period, the data, SMS, voice and social-media
 * allowances, and the payment method with a masked number. Raw bean strings are converted to
 * display units in onCreate. The pay button notifies the listener with two empty strings and then
 * dismisses.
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

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BrundyBuyBean;

import java.text.DecimalFormat;

public class BrundyCreditPayDialog extends Dialog {

    public BrundyCreditPayDialog(@NonNull Context context, BrundyBuyBean brundyBuyBean) {
        super(context, R.style.ConfirmDialogStyle);
        this.context = context;
        this.buyBean = brundyBuyBean;
    }


    private Context context;
    private BrundyBuyBean buyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_brundy_credit);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置窗口宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置窗口高度

        window.setAttributes(layoutParams);


        ImageView cancelIcon = findViewById(R.id.iv_art_close);
        TextView contentText = findViewById(R.id.tv_art_content);
        TextView cardNumberText = findViewById(R.id.tv_card_number);
        TextView payText = findViewById(R.id.tv_art_pay);

        TextView tvValidPeriod = findViewById(R.id.tv_valid_period);
        TextView tvData = findViewById(R.id.tv_data);
        TextView tvSms = findViewById(R.id.tv_sms);
        TextView tvVoice = findViewById(R.id.tv_voice);
        TextView tvSocial = findViewById(R.id.tv_social);
        TextView tvPayWay = findViewById(R.id.tv_pay_method);

        contentText.setText(this.buyBean.getAmount() + " " + this.buyBean.getCurrencyName());

        // Period codes "0", "1" and "2" map to daily, weekly and monthly text. Any other code
        // leaves the layout's default text, and getValidPeriod must not return null because equals
        // is called on it.
        if (this.buyBean.getValidPeriod().equals("0")) {
            tvValidPeriod.setText(StringUtils2.getString(R.string.pay_common_enter_dayly));
        } else if (this.buyBean.getValidPeriod().equals("1")) {
            tvValidPeriod.setText(StringUtils2.getString(R.string.pay_common_enter_weekly));
        } else if (this.buyBean.getValidPeriod().equals("2")) {
            tvValidPeriod.setText(StringUtils2.getString(R.string.pay_common_enter_monthly));
        }
        // Data is parsed as a number, divided by 1024 and rounded up to whole Mbs. For example,
        // "1536" gives 1.5, which shows as 2 Mbs. A non-numeric string throws
        // NumberFormatException.
        tvData.setText(new DecimalFormat("0").format(Math.ceil(Float.parseFloat(this.buyBean.getData()) / 1024)) + " Mbs");
        tvSms.setText(this.buyBean.getSms() + " SMS");
        // Voice is divided by 60 and rounded up, so "90" gives 1.5 and shows as 2 Min.
        tvVoice.setText(new DecimalFormat("0").format(Math.ceil(Float.parseFloat(this.buyBean.getVoice()) / 60)) + " Min");
        // Follows the same rule as data: "512" gives 0.5, which shows as 1 Mbs.
        tvSocial.setText(new DecimalFormat("0").format(Math.ceil(Float.parseFloat(this.buyBean.getSocialMedia()) / 1024)) + " Mbs");
        // Airtime payments get a fixed label, and other payments show the bank card name. Both are
        // followed by the mobile code and the masked pay number in parentheses.
        if (this.buyBean.isAriTime()) {
            tvPayWay.setText(" Airtime(+" + this.buyBean.getMobileCode() + StringUtils2.maskNumber(this.buyBean.getPayNumber()) + ")");
        } else {
            tvPayWay.setText(" " + this.buyBean.getBankCardName() + "(+" + this.buyBean.getMobileCode() + StringUtils2.maskNumber(this.buyBean.getPayNumber()) + ")");
        }

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                // The listener receives two empty strings, so it gets no purchase details from
                // this dialog. payListener must be set before the tap.
                payListener.onPay("", "");
                dismiss();
            }
        });

    }

    public interface BrundyPayListener {
        void onPay(String content, String cardNumber);

    }

    /**
     * Null until setPayListener is called.
     */
    private BrundyPayListener payListener;

    public void setPayListener(BrundyPayListener payListener) {
        this.payListener = payListener;
    }
}

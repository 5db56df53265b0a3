/*
 * Shows a centered confirm dialog, 80% of the screen wide. Its icon, title, content, button texts
 * and payment details are set through chained setters before the dialog is built. buildDialog, or
 * create which calls it, inflates the layout, applies the stored values and sends ok and cancel
 * clicks to the listener; building does not show the dialog, and show does that.
 * showPayProcessing, showRecyclerList, showRatingBar, getRating2 and setUrl all use views that
 * buildDialog looks up, so they work only after it, and getContentView returns null before then.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.util.GradientUtil;
import com.willy.ratingbar.ScaleRatingBar;

public class ConfirmDialog {

    private Context context;
    private Dialog dialog;

    /**
     * These are applied only when the dialog is built, so changing them afterward does not affect
     * an existing dialog.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    private CharSequence title;
    private CharSequence content;
    private CharSequence okText;
    private CharSequence cancelText;
    private CharSequence payMoney;
    private CharSequence payTip;
    /**
     * Holds the color int as its decimal string (setCurrencyColor(255) stores "255"), which is
     * passed to GradientUtil when the dialog is built.
     */
    private CharSequence currencyColor;
    private CharSequence currencyName;
    private int iconRes;
    private View.OnClickListener contentClickListener;

    private TextView titleView;
    private TextView contentView;
    private TextView okView;
    private TextView cancelView;
    private TextView payTipView;
    private TextView payMoneyView;
    private TextView currencyView;
    private TextView urlView;
    private ImageView iconView;
    private LinearLayout payLayout;

    public ConfirmListener listener;

    public interface ConfirmListener {
        void onOkClick(ConfirmDialog dialog);

        void onCancelClick(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setIconRes(int res) {
        this.iconRes = res;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public ConfirmDialog setCurrencyName(String name) {
        this.currencyName = name;
        return this;
    }

    public ConfirmDialog setCurrencyColor(int color) {
        currencyColor = String.valueOf(color);
        return this;
    }

    public ConfirmDialog setPayTip(String money) {
        this.payTip = money;
        return this;
    }

    public ConfirmDialog setPayMoney(String money) {
        this.payMoney = money;
        return this;
    }

    public ConfirmDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }


    public ConfirmDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }


    public ConfirmDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * dismiss and show do nothing until buildDialog has created the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    //显示支付成功
    public void showPayProcessing(String payTip, String payMoney, String content, WalletCardInfo cardInfo) {
        // Switches the built dialog to its payment view: it shows the processing icon, hides the
        // title and fills in the tip, amount and content. The currency label is set only when
        // cardInfo is non-null.
        TextView currencyView = dialog.findViewById(R.id.tv_currency_type);
        iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_icon_dialog_process));
        titleView.setVisibility(View.GONE);
        payLayout.setVisibility(View.VISIBLE);

        ((TextView) dialog.findViewById(R.id.tv_pay_sus_tip)).setText(payTip);
        ((TextView) dialog.findViewById(R.id.tv_pay_money)).setText(payMoney);
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);

        if (cardInfo != null) {
            currencyView.setText(cardInfo.getCurrencyName());
            currencyView.setBackground(GradientUtil.createRoundedBackground(context, cardInfo.getCurrencyColor(), 10));
        }
    }

    /**
     * Shows the title, content and list views and returns the list, whose adapter the caller
     * supplies.
     */
    public RecyclerView showRecyclerList() {
        titleView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_list);
        recyclerView.setVisibility(View.VISIBLE);
        return recyclerView;
    }

    /**
     * Makes the rating bar visible and returns it; getRating2 reads the same view back.
     */
    public ScaleRatingBar showRatingBar() {
        titleView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        ScaleRatingBar ratingBar = dialog.findViewById(R.id.simpleRatingBar);
        ratingBar.setVisibility(View.VISIBLE);
        return ratingBar;
    }

    public int getRating2() {
        ScaleRatingBar ratingBar = dialog.findViewById(R.id.simpleRatingBar);
        // The rating is truncated to an int, so 3.5 stars give 3.
        return (int) ratingBar.getRating();
    }

    /** Builds the dialog (see buildDialog) and returns this builder, for create().show(). */
    public ConfirmDialog create() {
        buildDialog();
        return this;
    }

    //创建弹窗
    public Dialog buildDialog() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);

        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a display 720 pixels wide gives a dialog 576 pixels wide.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        iconView = dialog.findViewById(R.id.iv_img);
        payLayout = dialog.findViewById(R.id.ll_pay);
        titleView = dialog.findViewById(R.id.tv_title);
        contentView = dialog.findViewById(R.id.tv_content);
        cancelView = dialog.findViewById(R.id.tv_cancle);
        currencyView = dialog.findViewById(R.id.tv_currency_type);
        payTipView = dialog.findViewById(R.id.tv_pay_sus_tip);
        payMoneyView = dialog.findViewById(R.id.tv_pay_money);
        urlView = dialog.findViewById(R.id.tv_url);
        okView = dialog.findViewById(R.id.tv_ok);

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        //设置超链接
        contentView.setMovementMethod(new LinkMovementMethod());

        if (contentClickListener != null) {
            contentView.setOnClickListener(contentClickListener);
        }

        // Clicks are ignored while no listener is set. The listener is read at click time, so
        // setListener can also be called after building.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (v == cancelView) {
                        listener.onCancelClick(ConfirmDialog.this);
                    } else if (v == okView) {
                        listener.onOkClick(ConfirmDialog.this);
                    }
                }
            }
        };

        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);

        // Each optional view is made visible only when its value is set; otherwise it keeps the
        // visibility given in the layout.
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconRes);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }


        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }

        // Unlike the other texts, okText is applied whenever it is non-null, even when it is
        // empty.
        if (okText != null) {
            okView.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
        }

        // Only a currency name makes the payment block visible; an amount or tip on its own just
        // fills in its text.
        if (!TextUtils.isEmpty(currencyName)) {

            currencyView.setText(currencyName);
            payLayout.setVisibility(View.VISIBLE);

        }
        if (!TextUtils.isEmpty(currencyColor)) {
            currencyView.setBackground(GradientUtil.createRoundedBackground(context, currencyColor.toString(), 10));
        }
        if (!TextUtils.isEmpty(payMoney)) {
            payMoneyView.setText(payMoney);
        }
        if (!TextUtils.isEmpty(payTip)) {
            payTipView.setText(payTip);
        }
        return dialog;
    }


    /**
     * Must be called after buildDialog. It centers the content text and shows the URL underlined,
     * with the given click listener.
     */
    public void setUrl(String url, View.OnClickListener listener) {
        contentView.setGravity(Gravity.CENTER);
        urlView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 下划线
        urlView.getPaint().setAntiAlias(true);// 抗锯齿
        urlView.setOnClickListener(listener);
        urlView.setVisibility(View.VISIBLE);
        urlView.setText(url);
    }

}

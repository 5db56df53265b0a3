/*
 * Shows the balance and loan of a BalanceBean as two optional sections. Each section is a title
 * TextView plus a LinearLayout that holds one inflated row per string. setData decides for each
 * section whether to fill it or to hide both its title and its container.
 */
package com.belvelio.fendano.delete.account.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.fendano.delete.account.R;
import com.belvelio.fendano.delete.account.bean.BalanceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 余额与贷款展示
 */
public class BalanceView extends LinearLayout {

    private Context context;

    private TextView balanceText;
    private TextView loanText;
    private LinearLayout balanceLayout;
    private LinearLayout loanLayout;

    public BalanceView(Context context) {
        this(context, null, 0);
    }

    public BalanceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalanceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Keeps the context because getTextView inflates rows long after construction.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.wg_balance, this);

        balanceText = (TextView) findViewById(R.id.balanceTv);
        loanText = (TextView) findViewById(R.id.loanTv);
        balanceLayout = (LinearLayout) findViewById(R.id.balanceLL);
        loanLayout = (LinearLayout) findViewById(R.id.loanLL);
    }

    /**
     * A null or empty list returns before changing anything, which leaves the section as it was.
     * Otherwise removeAllViews makes each call replace the old rows instead of adding to them.
     */
    public void setBalanceData(List<String> balances) {
        if (balances == null || balances.size() == 0) {
            return;
        }
        balanceText.setVisibility(VISIBLE);
        balanceLayout.setVisibility(VISIBLE);
        balanceLayout.removeAllViews();

        for (String text : balances) {
            TextView textView = getTextView();
            textView.setText(text);
            balanceLayout.addView(textView);
        }
    }

    public void setLoanData(List<String> loans) {
        if (loans == null || loans.size() == 0) {
            return;
        }
        loanText.setVisibility(VISIBLE);
        loanLayout.setVisibility(VISIBLE);
        loanLayout.removeAllViews();

        for (String text : loans) {
            TextView textView = getTextView();
            textView.setText(text);
            loanLayout.addView(textView);
        }
    }

    /**
     * Inflated with a null parent, so layout_ attributes on the row layout's root are not applied,
     * and addView gives the row the container's default parameters. The cast requires that root to
     * be a TextView.
     */
    public TextView getTextView() {
        return (TextView) LayoutInflater.from(context).inflate(R.layout.wg_account_balance_item, null);
    }

    /**
     * Each non-empty string becomes a one-item list, while a null or empty value hides that
     * section's title and container. For example, a bean with a balance and no loan shows only the
     * balance section.
     */
    public void setData(BalanceBean bean) {
        if (!TextUtils.isEmpty(bean.getBalance())) {
            List<String> balanceList = new ArrayList<>();
            balanceList.add(bean.getBalance());
            setBalanceData(balanceList);
        } else {
            balanceText.setVisibility(GONE);
            balanceLayout.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(bean.getLoan())) {
            List<String> loanList = new ArrayList<>();
            loanList.add(bean.getLoan());
            setLoanData(loanList);
        } else {
            loanText.setVisibility(GONE);
            loanLayout.setVisibility(GONE);
        }
    }
}

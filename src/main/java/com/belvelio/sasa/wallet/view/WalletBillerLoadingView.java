/*
 * Shows a fetching message with a progress bar and animates trailing dots until a value arrives.
 * startLoading shows the bar and starts a Handler loop that adds zero to three dots to the
 * fetching text every 800 ms. setValue stops the loop, shows the result and hides the bar.
 * Detaching the view also stops the loop.
 */
package com.belvelio.sasa.wallet.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.wallet.R;

public class WalletBillerLoadingView extends LinearLayout {
    private TextView messageView;
    private ProgressBar progressBar;

    public WalletBillerLoadingView(Context context) {
        super(context);
        initViews();
    }

    public WalletBillerLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WalletBillerLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_wallet_biller_loading, this);
        messageView = findViewById(R.id.tv_loading);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Cycles through 1, 2, 3 and 0 dots. startLoading does not reset it, so a restart continues
     * from the last count.
     */
    private int dotCount;
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dotCount++;
                // For example, from 3 the increment gives 4 and the modulo gives 0, so the plain
                // text is shown.
                dotCount = dotCount % 4;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < dotCount; i++) {
                    builder.append(".");
                }
                messageView.setText(StringUtils2.getString(R.string.wallet_fetching) + builder.toString());

                // Removing before re-posting keeps only one pending tick, even if another message
                // 0 was queued.
                removeMessages(0);
                sendEmptyMessageDelayed(0, 800);
            }
        }
    };

    /**
     * 展示加载中
     */
    public synchronized void startLoading() {
        progressBar.setVisibility(VISIBLE);
        messageView.setText(StringUtils2.getString(R.string.wallet_fetching));

        // Stops any running loop first. The queued message then adds dots soon after the plain
        // text set just above.
        animHandler.removeMessages(0);
        animHandler.sendEmptyMessage(0);
    }

    /**
     * 设置加载完成后的值
     * @param value
     */
    public void setValue(String value) {
        // The loop is stopped before the text is set, so a later tick cannot overwrite the value
        // with the fetching text.
        animHandler.removeMessages(0);
        messageView.setText(value);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        animHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}

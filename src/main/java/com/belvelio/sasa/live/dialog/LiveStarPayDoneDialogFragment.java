/*
 * Reports the outcome of a prepayment in a bottom sheet: either a success icon and text, or a
 * failure icon with the server's message or an insufficient-balance notice. The result object is
 * read from the arguments. The done button dismisses the sheet and then notifies the listener if
 * one is set.
 */
package com.belvelio.sasa.live.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;

public class LiveStarPayDoneDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    /**
     * Package-visible with no setter in this class; onClick checks it for null, so the sheet also
     * closes cleanly without one.
     */
    LiveStarPayDoneDialogFragment.PayDoneListener listener;

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_star_pre_pay_done;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments the method returns before the done button gets its click listener,
        // leaving cancelling as the only way to close the sheet.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        TextView stateView = (TextView) findView(R.id.tv_state);
        TextView businessNameView = (TextView) findView(R.id.tv_business_name);

        PrePayStateReq payState = (PrePayStateReq) args.getSerializable("live_get_star_pay_done");
        // A missing result is treated as a failure, as is any result whose isOk is false.
        if (payState != null && payState.isOk()) {
            Drawable yourDrawable = getResources().getDrawable(R.drawable.live_icon_pre_pay_success);
            // setCompoundDrawables draws with the drawable's own bounds, so these are set to its
            // minimum size first or the icon would not show; it is placed above the text.
            yourDrawable.setBounds(0, 0, yourDrawable.getMinimumWidth(), yourDrawable.getMinimumHeight());
            stateView.setCompoundDrawables(null, yourDrawable, null, null);
            stateView.setText(StringUtils2.getString(R.string.common_tip_sus));
            businessNameView.setText(StringUtils2.getString(R.string.watch_txt_subscribe_under_subscription));
        } else {
            Drawable yourDrawable = getResources().getDrawable(R.drawable.live_icon_pre_pay_failed);
            yourDrawable.setBounds(0, 0, yourDrawable.getMinimumWidth(), yourDrawable.getMinimumHeight());
            stateView.setCompoundDrawables(null, yourDrawable, null, null);
            stateView.setText(StringUtils2.getString(R.string.common_tip_failed));
            // An empty or missing message falls back to the insufficient-balance text.
            String errorTip = payState != null ? payState.getMsg() : null;
            if (TextUtils.isEmpty(errorTip)) {
                businessNameView.setText(StringUtils2.getString(R.string.watch_txt_subscribe_insufficient_balance));
            } else {
                businessNameView.setText(errorTip);
            }
        }

        findView(R.id.tv_pay_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_pay_done) {
            dismiss();
            if (listener != null) {
                listener.onPayDone();
            }
        }
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    public interface PayDoneListener {
        void onPayDone();
    }

}

/*
 * A centered dialog sized to its content, with OK and cancel buttons. OK notifies the
 * LiquidationListener and then dismisses; cancel only dismisses.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;

public class LiveLiquidationRuleFragment extends AbsDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.live_liquidation_rule_dialog_centered;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.dialog_centered;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both views are looked up by id in the layout; only their clicks matter here, so they
        // stay plain Views.
        View tv_ok = findView(R.id.tv_ok);
        View tv_cancel = findView(R.id.tv_cancel);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_ok) {
            // setLifecycleListener must be called before the user can tap OK, because the listener
            // is used without a null check; the callback runs before the dialog dismisses.
            listener.onConfirm();
            dismiss();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        }
    }

    private LiquidationListener listener;

    public void setLifecycleListener(LiquidationListener listener) {
        this.listener = listener;
    }

    public interface LiquidationListener {
        void onConfirm();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

}

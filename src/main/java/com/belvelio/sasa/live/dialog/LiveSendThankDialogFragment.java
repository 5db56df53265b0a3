/*
 * Centered 280dp dialog with three choices (OK, customize and cancel) whose title, body and button
 * labels come from the argument bundle. Each tap closes the dialog and is reported to a
 * ThankActionListener. It follows the same flow as LivePublicDialogFragment, with an extra
 * customize button and its own layout. The listener must be set through setLifecycleListener
 * before any button is tapped.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;

public class LiveSendThankDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Receiver for the three button taps. It is package-private and assigned only through
     * setLifecycleListener.
     */
    ThankActionListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.live_customize_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.dpToPx(280.0F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView title = (TextView) findView(R.id.tv_title);
        TextView content = (TextView) findView(R.id.tv_content);
        TextView ok = (TextView) findView(R.id.tv_ok);
        TextView cancel = (TextView)findView(R.id.tv_cancle);
        TextView customize = (TextView)findView(R.id.tv_customize);
        // All three buttons are wired before the argument check, so they respond even without
        // arguments.
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        customize.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        String mTitle = bundle.getString("mTitle");
        String mContent = bundle.getString("mContent");
        String mOk0 = bundle.getString("mOk0");
        // This key is "Customize", without the "m" prefix the other keys use, and callers must use
        // exactly this spelling.
        String mCustomize = bundle.getString("Customize");
        String mCancel = bundle. getString("mCancel");

        title.setText(mTitle);
        content.setText(mContent);
        cancel.setText(mCancel);
        ok.setText(mOk0);
        customize.setText(mCustomize);
    }

    public interface ThankActionListener {
        void onOk();
        void onCustomize();
        void onCancel();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel and OK dismiss before calling the listener. Customize calls onCustomize first and
        // dismisses afterwards, so that callback runs while the dialog is still showing.
        if (id == R.id.tv_cancle) {
            dismiss();
            listener.onCancel();
        } else if (id == R.id.tv_ok) {
            dismiss();
            listener.onOk();
        } else if (id == R.id.tv_customize) {
            listener.onCustomize();
            dismiss();
        }
    }

    /**
     * Despite its name, this sets the listener for the three buttons.
     */
    public void setLifecycleListener(ThankActionListener listener) {
        this.listener = listener;
    }
}

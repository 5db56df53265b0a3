/*
 * Shows a centered, 280dp-wide confirm dialog whose title, body and two button labels come from
 * the argument bundle, and reports which button was tapped to an OkCancelListener. The layout,
 * style and window are supplied through the AbsDialogFragment hooks. Views are bound and filled in
 * onActivityCreated, and taps go through onClick. The listener must be set with
 * setLifecycleListener before a button can be tapped, because onClick calls it unconditionally.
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

public class LivePublicDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    /**
     * Receiver of the two button taps. It is package-private and assigned only through
     * setLifecycleListener.
     */
    OkCancelListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.live_my_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is fixed at 280dp, converted to pixels by ScreenUtil for the device density,
        // while the height follows the content.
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
        // Click listeners are attached before the argument check, so both buttons still respond
        // when no arguments were supplied.
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // Keys must match the ones the caller puts into the arguments. A missing key yields null
        // from the Bundle.
        String mTitle = bundle.getString("mTitle");
        String mContent = bundle.getString("mContent");
        String mOk0 = bundle.getString("mOk0");
        String mCancel = bundle. getString("mCancel");

        title.setText(mTitle);
        content.setText(mContent);
        cancel.setText(mCancel);
        ok.setText(mOk0);

    }

    /**
     * Each button tap produces exactly one call, onCancel for the cancel button and onOk for the
     * OK button.
     */
    public interface OkCancelListener {
        void onOk();
        void onCancel();
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissal is requested before the callback runs, so the listener is notified after the
        // dialog has started closing.
        if (id == R.id.tv_cancle) {
            dismiss();
            listener.onCancel();
        } else if (id == R.id.tv_ok) {
            dismiss();
            listener.onOk();
        }
    }

    /**
     * Despite its name, this sets the listener for the two buttons.
     */
    public void setLifecycleListener(OkCancelListener listener) {
        this.listener = listener;
    }
}

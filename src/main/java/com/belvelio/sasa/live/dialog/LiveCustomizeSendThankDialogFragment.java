/*
 * A centered 280 dp dialog that collects a line of text and reports it to a listener supplied by
 * the caller. The caller passes the title, OK and cancel labels as arguments and registers a
 * SendThankListener through setLifecycleListener. Cancel reports onCancel, and OK reports onSend
 * with the typed text; both dismiss the dialog first.
 */
package com.belvelio.sasa.live.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.views.AbsDialogFragment;

public class LiveCustomizeSendThankDialogFragment extends AbsDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.live_customize_thanks_dialog;
    }

    @Override
    protected int getDialogStyle() {
        return R.style.DefaultDialog;
    }

    @Override
    protected void setupWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is a fixed density-independent size converted to pixels for the current
        // screen, while the height follows the content.
        params.width = ScreenUtil.dpToPx(280.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * Assigned in onActivityCreated and read by onClick only on OK, so the view must have been
     * created before a tap can use it.
     */
    EditText inputEdit;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        inputEdit = (EditText) findView(R.id.et_search);
        TextView tvCancel = (TextView) findView(R.id.tv_cancle);
        TextView tvOk = (TextView) findView(R.id.tv_ok);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        // Click listeners are attached before this check, so without arguments the buttons still
        // work and the layout's own texts stay shown.
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        String mTitle = bundle.getString("mTitle");
        String mOk0 = bundle.getString("mOk0");
        String mCancel = bundle.getString("mCancel");

        tvTitle.setText(mTitle);
        tvCancel.setText(mCancel);
        tvOk.setText(mOk0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            dismiss();
            // Both branches dismiss and then call the listener without a null check, so
            // setLifecycleListener must have been called before the user taps either button.
            listener.onCancel();
        } else if (id == R.id.tv_ok) {
            dismiss();
            listener.onSend(inputEdit.getText().toString());
        }
    }

    SendThankListener listener;

    public void setLifecycleListener(SendThankListener listener) {
        this.listener = listener;
    }

    public interface SendThankListener {
        void onCancel();
        void onSend(String msg);
    }

    @Override
    protected boolean canCancel() {
        return true;
    }

}

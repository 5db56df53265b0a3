/*
 * Collects an optional version label, release notes, a cancelable flag and a click listener
 * through chained setters, then builds a centered, title-less update prompt from them in create().
 * The setters only store values, so they must be called before create(), which reads them once.
 * The listener is the exception: it is read at click time. Neither button closes the dialog by
 * itself, so a listener that wants it gone calls dismiss(), which acts on the dialog from the
 * latest create().
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

/**
 * 升级对话框
 */
public class UpdateDialogBuilder {
    /**
     * 上下文context
     */
    private Context context;
    /**
     * 版本号
     */
    private CharSequence version;
    /**
     * 更新内容
     */
    private CharSequence content;
    /**
     * 是否可取消
     */
    private boolean cancelable = true;
    /**
     * dialog
     */
    private Dialog dialog;
    /**
     * 监听器
     */
    public UpdateListener listener;
    /**
     * UI引用
     */
    private TextView versionTv,contentTv, cancelTv, okTv;

    public interface UpdateListener {
        /**
         * 确定
         *
         * @param dialogBuilder
         */
        void onConfirm(UpdateDialogBuilder dialogBuilder);


        /**
         * 取消
         *
         * @param dialogBuilder
         */
        void onCancel(UpdateDialogBuilder dialogBuilder);
    }

    public UpdateDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Stored as given; create() prefixes it with "V", so "2.3.1" is shown as "V2.3.1".
     */
    public UpdateDialogBuilder setVersion(String version) {
        this.version = version;
        return this;
    }
    public UpdateDialogBuilder setContent(CharSequence content) {
        this.content = content;
        return this;
    }


    /**
     * Read only by create(): false turns off back-key and outside-touch cancelling and hides the
     * cancel button.
     */
    public UpdateDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Does nothing before create() has run; after repeated create() calls only the newest dialog
     * is dismissed.
     */
    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public UpdateDialogBuilder setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 创建dialog
     *
     * @return dialog
     */
    public Dialog create() {
        dialog = new Dialog(context, R.style.DefaultDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update);
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 80% of the display width, truncated: a 1080 px wide display gives 864 px.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        versionTv = dialog.findViewById(R.id.versionTv);
        contentTv = dialog.findViewById(R.id.tv_content);
        cancelTv = dialog.findViewById(R.id.tv_cancle);
        okTv = dialog.findViewById(R.id.tv_ok);
        // Both back-key and touch-outside cancelling follow this flag.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // An empty or null version or content leaves its view with whatever visibility the layout
        // gives it.
        if (!TextUtils.isEmpty(version)) {
            versionTv.setText("V"+version);
            versionTv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read on each click, so a listener set after create() still
                // receives it; with none set, clicks do nothing.
                if (listener != null) {
                    if (v == cancelTv) {
                        listener.onCancel(UpdateDialogBuilder.this);
                    } else if (v == okTv) {
                        listener.onConfirm(UpdateDialogBuilder.this);
                    }
                }
            }
        };
        cancelTv.setOnClickListener(onClickListener);

        okTv.setOnClickListener(onClickListener);

        if(cancelable) {
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }

        return dialog;
    }
}

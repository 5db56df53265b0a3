/*
 * Builds a second variant of the update prompt from a version string, scrollable release notes and
 * a listener, and sizes its inner panel from the screen width. The setters only store values for
 * create() to read once, except the listener, which is looked up on every click. Neither button
 * closes the dialog by itself; the listener decides and can call dismiss(), which acts on the
 * dialog from the latest create(). Unlike the first variant, the version text is shown exactly as
 * given, with no prefix.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.R;

/**
 * 升级对话框
 */
public class UpdateTwoDialogBuilder {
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
    public com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder.UpdateTwoListener listener;
    /**
     * UI引用
     */
    private TextView versionTv, contentTv, cancelTv, okTv;

    public interface UpdateTwoListener {
        /**
         * 确定
         *
         * @param dialogBuilder
         */
        void onConfirm(com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder dialogBuilder);


        /**
         * 取消
         *
         * @param dialogBuilder
         */
        void onCancel(com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder dialogBuilder);
    }

    public UpdateTwoDialogBuilder(Context context) {
        this.context = context;
    }

    public com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    public com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder setContent(CharSequence content) {
        this.content = content;
        return this;
    }



    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder setListener(com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder.UpdateTwoListener listener) {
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
        dialog.setContentView(R.layout.dialog_update_two);
        // Applied below as the panel's width: the screen width minus 80 dp in pixels, so a 1080 px
        // screen at density 3 gives 1080 - 240 = 840 px.
        int height = hubert.guide.util.ScreenUtils.getScreenWidth(context) - hubert.guide.util.ScreenUtils.dp2px(context, 80);
        // Applied below as the panel's height: 1.171 times the value above, so 840 px gives
        // 983.64, truncated to 983 px.
        double width = height * 1.171;
        Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window itself is 80% of the display width, independent of the panel size computed
        // above.
        lp.width = (int) (display.getWidth() * 0.8); // 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        LinearLayout layout = dialog.findViewById(R.id.ll_up);
        versionTv = dialog.findViewById(R.id.versionTv);
        contentTv = dialog.findViewById(R.id.tv_content);
        cancelTv = dialog.findViewById(R.id.tv_cancle);
        okTv = dialog.findViewById(R.id.tv_ok);
        // Only outside touches follow the cancelable flag here; back-key cancelling keeps the
        // Dialog default.
        dialog.setCanceledOnTouchOutside(cancelable);
        // Lets long release notes scroll inside the text view itself, since the panel has a fixed
        // height.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Writes into the existing layout params before the dialog is shown, so the first layout
        // pass uses these sizes.
        layout.getLayoutParams().width = height;
        layout.getLayoutParams().height = (int) width;
        if (!TextUtils.isEmpty(version)) {
            versionTv.setText(version);
            versionTv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are matched by view identity against the two stored buttons; with no
                // listener set they do nothing.
                if (listener != null) {
                    if (v == cancelTv) {
                        listener.onCancel(com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder.this);
                    } else if (v == okTv) {
                        listener.onConfirm(com.belvelio.sasa.common.dialog.UpdateTwoDialogBuilder.this);
                    }
                }
            }
        };
        cancelTv.setOnClickListener(onClickListener);

        okTv.setOnClickListener(onClickListener);

        if (cancelable) {
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }

        return dialog;
    }
}

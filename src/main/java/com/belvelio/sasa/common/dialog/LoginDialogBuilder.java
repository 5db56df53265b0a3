/*
 * Builds and drives a picture-captcha dialog. The setters store the user id, device id, message
 * and callback; create() then builds the window, loads a captcha image and wires the buttons. A
 * non-empty userId picks the logged-in captcha endpoints for both fetching and verifying;
 * otherwise the register endpoints keyed by deviceId are used. OK posts the typed code: a good
 * response calls onSuccess, and a rejected one loads a fresh image and shows the server's message.
 * Nothing here closes the dialog on success or cancel; the callback or dismiss() must do it.
 */
package com.belvelio.sasa.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import java.io.Serializable;

public class LoginDialogBuilder {
    private Context context;

    private Dialog dialog;
    private TextView contentView;
    private EditText codeInput;
    private ImageView codeImage;
    private View refreshView;
    private TextView okView;
    private TextView cancelView;

    private String content;
    private String userId;
    private String deviceId;
    public LoginDialogCallback callback;

    public LoginDialogBuilder(Context context) {
        this.context = context;
    }

    public LoginDialogBuilder setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public LoginDialogBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public LoginDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public LoginDialogBuilder setCallback(LoginDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Call the setters first: content and the first captcha URL are read here, and a later
     * setContent does not update an open dialog.
     */
    public Dialog create() {
        dialog = new Dialog(context, R.style.InputDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);
        // Outside taps do not close it, so the user leaves through the buttons, the back key or
        // the callback.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the display width; for example, a 1080-pixel display gives 864
        // pixels.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        contentView = (TextView) dialog.findViewById(R.id.tv_content);

        codeInput = (EditText) dialog.findViewById(R.id.et_code);
        codeImage = (ImageView) dialog.findViewById(R.id.iv_code);
        refreshView = dialog.findViewById(R.id.ll_refresh);

        okView = (TextView) dialog.findViewById(R.id.tv_ok);
        cancelView = (TextView) dialog.findViewById(R.id.tv_cancle);

        codeInput.requestFocus();

        okView.setOnClickListener(view -> onOkClicked(view));
        cancelView.setOnClickListener(view -> onCancelClicked(view));
        contentView.setText(content);
        loadCaptcha();
        refreshView.setOnClickListener(view -> onRefreshClicked(view));
        codeInput.setOnFocusChangeListener((view, b) -> onCodeFocusChanged(view, b));
        return dialog;
    }

    private void onOkClicked(View view) {
        // The code is trimmed first, and an empty result makes verifyCaptcha return without a
        // request.
        verifyCaptcha(codeInput.getText().toString().trim());
    }

    private void onCancelClicked(View view) {
        if (callback != null) {
            callback.onCancel(this);
        }
    }

    private void onRefreshClicked(View view) {
        loadCaptcha();
    }

    /**
     * Acts on focus gain only; focus loss is ignored. It clears
     * FLAG_ALT_FOCUSABLE_IM, then forces the soft keyboard after 200 ms.
     */
    private void onCodeFocusChanged(View view, boolean b) {
        if (!b)
            return;
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, 200);
    }

    public void verifyCaptcha(String captcha) {
        if (StringUtils2.isEmpty(captcha))
            return;

        // Example: userId "42" posts to /user/verifyPictureCaptcha, while a null or empty userId
        // posts to /user/verifyRegisterPictureCaptcha. The request bean holds userId, captcha and
        // deviceId in either case.
        HttpRequest request = HttpRequest
                .create(StringUtils2.isNotEmpty(userId) ? "/user/verifyPictureCaptcha" : "/user/verifyRegisterPictureCaptcha")
                .setFlag(true).setMode(0)
                .setParams(new CheckReqBean(userId, captcha, deviceId));

        // The loading indicator shows before the call and is hidden first thing in the response
        // handler, on both success and failure.
        DialogHelper.showLoading(context, "Request...");
        HttpClient.getInstance().execute(request, resp -> onVerifyResponse(resp));
    }

    private void onVerifyResponse(BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            if (callback != null) {
                // On success the callback gets an empty string as its captcha argument, not the
                // typed code.
                callback.onSuccess(this, "");
            }
        } else {
            // On failure a new image is loaded, so the next attempt is made against a fresh
            // captcha, and the server's message is shown as a toast.
            loadCaptcha();
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    public void loadCaptcha() {
        // The URL is AppConfig.osVersion plus the path, with userId or deviceId appended as a
        // query parameter of that same name.
        String url = AppConfig.osVersion
                + (StringUtils2.isNotEmpty(userId) ? "/user/getPictureCaptcha" : "/user/getRegisterPictureCaptcha");

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter(StringUtils2.isNotEmpty(userId) ? "userId" : "deviceId", StringUtils2.isNotEmpty(userId) ? userId : deviceId);

        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
        // Both Glide caches are skipped, so every load, refresh included, fetches a new image from
        // the server instead of showing the last one.
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

        Glide.with(context).load(builder.toString()).apply(requestOptions).into(codeImage);
    }

    /**
     * Holds the three values sent with the verify request.
     */
    class CheckReqBean implements Serializable {
        private String userId;
        private String captcha;
        private String deviceId;

        public CheckReqBean(String userId, String captcha, String deviceId) {
            this.userId = userId;
            this.captcha = captcha;
            this.deviceId = deviceId;
        }
    }

    public interface LoginDialogCallback {
        void onCancel(LoginDialogBuilder builder);

        void onSuccess(LoginDialogBuilder builder, String captcha);
    }
}

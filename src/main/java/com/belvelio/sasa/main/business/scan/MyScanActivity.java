/*
 * Runs a camera QR scanner that can also decode a code from an album image, and sends each decoded
 * text to one of several handlers. Once camera permission is granted, the scanner delegate passes
 * each camera result to onScanSuccess. Album picks come back through onActivityResult, are decoded
 * off the main thread, and go straight to handleResult. handleResult hands app-scheme text to the
 * view model, and moves QR URLs and payment payloads to other screens before closing. Any other
 * text opens a copy dialog. Scanning resumes through restartPreview after dialogs close, on
 * resume, and after view-model messages.
 */
package com.belvelio.sasa.main.business.scan;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.belvelio.sasa.common.bean.SaSaCall;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.SaSaCallViewModel;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.ImagePickerHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.main.R;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.zhihu.matisse.Matisse;

import java.util.List;

/**
 * Uses the shared call view model: it receives parsed app-scheme calls and reports back through a
 * message LiveData and a result-code LiveData.
 */
public class MyScanActivity extends AbsLifecycleActivity<SaSaCallViewModel> {

    /**
     * Stays null until initViews finds it. restartPreview and the dialog callbacks check for null,
     * but the lifecycle methods call it directly.
     */
    private ZXingView scanView;

    /**
     * Resumes spotting after a 500 ms delay, so the code that was just handled is not read again
     * at once. It does nothing if the view was never found.
     */
    private void restartPreview() {
        if (scanView != null) scanView.startSpotDelay(500);
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_common_scan);
        initViews();
        // The delegate is attached only in the granted branch, so no scan results arrive before
        // permission is given. If the user denies, the screen closes instead of showing a dead
        // preview.
        XXPermissions.with(hostActivity)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermission() {
                    @Override public void hasPermission(List<String> list, boolean all) {
                        setupScanner();
                        scanView.startCamera();
                        scanView.startSpotAndShowRect();
                    }
                    @Override public void noPermission(List<String> list, boolean never) {
                        finish();
                    }
                });
    }

    /** Handle a successful scan result. */
    public void onScanSuccess(String result) {
        // Vibrates on every callback, including empty ones, before the result is checked.
        vibrate3();

        // An empty camera result resumes scanning quietly, without the "not a QR code" toast that
        // handleResult shows for empty input.
        if (TextUtils.isEmpty(result)) {
            restartPreview();
            return;
        }

        handleResult(result);
    }

    /**
     * Parse and route a raw QR/SaSaCall result.
     * <p>Also called from {@link #onActivityResult} for album-picked QR images.
     */
    public void handleResult(String rawResult) {
        // This branch is mainly hit by album images that decode to null or empty text.
        if (StringUtils2.isEmpty(rawResult)) {
            ToastUtil.showCustomToastRes(R.string.main_tip_not_qrcode);
            return;
        }

        // App-scheme calls stay on this screen. The outcome comes back as a view-model message
        // (shown in a dialog) or as result code 1 (which closes the screen).
        if (SaSaCallUtil.isSasaScheme(rawResult)) {
            SaSaCall saSaCall = SaSaCallUtil.parseSaSaCall(rawResult);
            viewModel.dispatchCall(saSaCall);

        } else if (SaSaCallUtil.isSasaQrUrl(rawResult)) {
            // The utility does all the handling of the QR URL here, and the scanner closes right
            // after.
            SaSaCallUtil.handleQrUri(rawResult);
            finish();

        } else {
            // A non-null array means a merchant payment code. Its first two fields are passed to
            // the payment route along with the raw text.
            String[] payQrFields = SaSaCallUtil.parseQrPayload(rawResult);
            if (payQrFields != null) {
                RouteNavigator.toMerchantPayQr(rawResult, payQrFields[0], payQrFields[1]);
                finish();

            } else {
                // Unknown content — show raw result with copy option
                DialogHelper.showDialog(context, 0,
                        StringUtils2.getString(R.string.common_ctrl_result),
                        rawResult,
                        StringUtils2.getString(R.string.common_ctrl_copy),
                        StringUtils2.getString(R.string.common_ctrl_cancel),
                        new DialogHelper.OkCancelCallback() {
                            // Copies the raw text to the clipboard and resumes scanning, so the
                            // dialog never leaves the scanner paused.
                            @Override public void onOk() {
                                ((ClipboardManager)
                                        getSystemService(Context.CLIPBOARD_SERVICE))
                                        .setText(rawResult);
                                ToastUtil.showCustomToastRes(R.string.common_tip_copy_success);
                                restartPreview();
                            }
                            @Override public void onCancel() {
                                restartPreview();
                            }
                        });
            }
        }
    }

    /**
     * Connects the two view-model outputs: message text becomes a blocking dialog, and result code
     * 1 closes the screen.
     */
    @Override protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getMessageLiveData().observe(this, new Observer<Object>() {
            @Override public void onChanged(@Nullable Object msg) {
                showResultDialog((String) msg);
            }

            private void showResultDialog(@Nullable String msg) {
                // Empty or null messages are ignored, and spotting is not restarted for them.
                if (StringUtils2.isNotEmpty(msg)) {
                    Dialog dialog = DialogHelper.showMessageWithCallback(
                            context, msg, new DialogHelper.OkCancelCallback() {
                        @Override public void onOk() {
                            if (scanView != null) restartPreview();
                        }
                        @Override public void onCancel() {
                            if (scanView != null) restartPreview();
                        }
                    });
                    // Taps outside the dialog are ignored, so it closes only through its buttons
                    // or the back key. The back key is handled by the cancel listener below, which
                    // also resumes scanning.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public void onCancel(DialogInterface dialog) {
                            if (scanView != null) restartPreview();
                        }
                    });
                }
            }
        });

        viewModel.getResultCode().observe(this, integer -> onFinishSignal(integer));
    }

    private void onFinishSignal(Integer code) {
        // Only code 1 closes the screen; any other value is ignored.
        if (code == 1) {
            finish();
        }
    }

    public void initViews() {
        setTitle(StringUtils2.getString(R.string.pay_label_scan_qr_code));
        // The title bar's right text opens the album picker.
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_album))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { openAlbum(); }
                });
        scanView = (ZXingView) findViewById(R.id.zxingview);
    }

    public void setupScanner() {
        scanView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                onScanSuccess(result);
            }

            // Example: with a tip of "Align code" and a flash text of "Tap for light", darkness
            // turns the tip into "Align codeTap for light". Light cuts it back at the first match
            // to "Align code", dropping anything after the flash text. The contains checks stop
            // the text being added twice.
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
                String tipText = scanView.getScanBoxView().getTipText();
                if (TextUtils.isEmpty(tipText)) tipText = "";
                String flashStr = StringUtils2.getString(R.string.code_turn_on_flash);
                if (isDark) {
                    if (!tipText.contains(flashStr)) {
                        tipText += flashStr;
                        scanView.getScanBoxView().setTipText(tipText);
                    }
                } else {
                    if (tipText.contains(flashStr)) {
                        tipText = tipText.substring(0, tipText.indexOf(flashStr));
                        scanView.getScanBoxView().setTipText(tipText);
                    }
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                LogUtils.logFormatted("打开相机出错");
            }
        });
        // Decoding covers the whole preview frame, not only the drawn scan box.
        scanView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
    }

    /**
     * Restarts the camera each time the screen becomes visible, matching stopCamera in onStop.
     */
    @Override protected void onStart() {
        super.onStart();
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override protected void onResume() {
        super.onResume();
        restartPreview();
    }

    @Override protected void onStop() {
        // The camera is released before the superclass stop, while the view is still valid.
        scanView.stopCamera();
        super.onStop();
    }

    @Override protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    private void vibrate3() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
    }

    private void openAlbum() {
        // The request code 666 must match the check in onActivityResult.
        ImagePickerHelper.pickImagesNoCrop(this, 666);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            try {
                // Uses only the first picked image. A missing intent or an empty path list throws,
                // and the catch below turns that into an image-error toast.
                final String picturePath = Matisse.obtainPathResult(data).get(0);
                if (picturePath != null) {
                    // Decoding runs on a background thread. onPostExecute runs on the main thread,
                    // so handleResult can show toasts and dialogs. A failed decode reaches
                    // handleResult as empty text.
                    new AsyncTask<Void, Void, String>() {
                        @Override protected String doInBackground(Void... params) {
                            return decodeImageFile(params);
                        }
                        @Override protected void onPostExecute(String result) {
                            onImageDecoded(result);
                        }

                        protected String decodeImageFile(Void... params) {
                            return QRCodeDecoder.syncDecodeQRCode(picturePath);
                        }
                        protected void onImageDecoded(String result) {
                            handleResult(result);
                        }
                    }.execute(new Void[0]);
                }
            } catch (Exception e) {
                ToastUtil.showCustomToastRes(R.string.common_tip_image_error);
            }
        }
    }
}

/*
 * Turns a receive code and an amount into a QR bitmap published through qrCodeBitmap. An empty or
 * zero amount is encoded locally from the caller's qrCode. A non-zero amount first requests a code
 * from the server tied to that amount, mobile and payment id, then encodes the returned code with
 * the amount. generateQrCode builds the transfer URL with SaSaCallUtil and encodes it at 300 dp.
 */
package com.belvelio.sasa.wallet.business.receive;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.wallet.base.WalletViewModel;

import java.io.Serializable;

public class ReceiveCodeViewModel extends AbsViewModel<WalletViewModel> {
    /**
     * Created lazily in getQrCodeBitmap. generateQrCode posts to it without a null check, so the
     * getter must be called before the first refresh.
     */
    private MutableLiveData<Bitmap> qrCodeBitmap;

    public ReceiveCodeViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Bitmap> getQrCodeBitmap() {
        if (qrCodeBitmap == null) {
            qrCodeBitmap = new MutableLiveData<>();
        }
        return qrCodeBitmap;
    }

    private void generateQrCode(String qrCode, String money) {
        // new Handler() binds to the calling thread's Looper, so generateQrCode must be called
        // from a thread that has one, and the encoding runs on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String url = SaSaCallUtil.buildTransferUrl(qrCode, money);
                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(url, ScreenUtil.dpToPx(300.0F));
                qrCodeBitmap.postValue(bitmap);
            }
        });
    }

    /**
     * 刷新收款码
     */
    public void refreshQrCode(String qrCode, String money, String mobile, String openPaymentId) {
        // 0不生成带金额二维码
        if (TextUtils.isEmpty(money)) {
            money = "0";
        }
        // Float.valueOf throws on non-numeric text, and nothing catches it here. For example,
        // "0.00" compares equal to 0 and is encoded locally, while "5" sends a request.
        if (Float.valueOf(money) == 0) {
            generateQrCode(qrCode, "0");
        } else {
            // money is reassigned above, so it cannot be captured by the lambda; this copy is
            // captured instead.
            String amount = money;
            getModel().request(HttpRequest.create("/wallet/refreshMoneyCode")
                                 .setFlag(true)
                                 .put("money", money)
                                 .put("mobile", mobile)
                                 .put("openPaymentId", openPaymentId),
                    resp -> onQrCodeResult(amount, resp));
        }
    }

    private void onQrCodeResult(String money, BaseResp resp) {
        if (resp.isOk()) {
            // The code returned by the server replaces the caller's, and the original amount is
            // passed on so the URL carries it.
            QrCode code = resp.getData(QrCode.class);
            generateQrCode(code.getQrCode(), money);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Holds the server's response data; qrCode is the only field read from it.
     */
    private static final class QrCode implements Serializable {
        String qrCode;

        public String getQrCode() {
            return qrCode;
        }

        public void setQrCode(String qrCode) {
            this.qrCode = qrCode;
        }
    }
}

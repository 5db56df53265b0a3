/*
 * Encodes a transfer URL built from openId and money into a 300dp QR bitmap and publishes it
 * through qrCodeBitmap.
 */
package com.belvelio.sasa.pay.business.receive

import android.app.Application
import android.graphics.Bitmap
import android.os.Handler
import androidx.lifecycle.MutableLiveData
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.belvelio.sasa.common.util.ScreenUtil
import com.belvelio.sasa.common.util.TransferUtil
import com.belvelio.sasa.pay.base.PayBaseViewModel

class PayReceiveViewModel(application: Application) : PayBaseViewModel(application) {

    val qrCodeBitmap = MutableLiveData<Bitmap>()

    fun generateQrCode(openId: String, money: String) {
        // Handler() binds to the calling thread's looper, so the encoding runs later on that same
        // thread. postValue then hands the bitmap to observers on the main thread.
        Handler().post {
            val qrStr = TransferUtil.buildTransferUrlV2(openId, money)
            var qrCode = QRCodeEncoder.syncEncodeQRCode(qrStr, ScreenUtil.dpToPx(300f))
            qrCodeBitmap.postValue(qrCode)
        }
    }
}

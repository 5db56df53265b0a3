/*
 * Renders text into a square QR code bitmap with ZXing, using shared encoding hints and two
 * colors, one for dark modules and one for light modules.
 */
package com.belvelio.sasa.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeUtil {
    /**
     * Shared by every encode call: UTF-8 text, error correction level Q, and no quiet-zone margin,
     * so the code fills the whole bitmap.
     */
    public static final Map<EncodeHintType, Object> HINTS;

    static {
        HINTS = new EnumMap<>(EncodeHintType.class);
        HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
        HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);     //纠错等级
        HINTS.put(EncodeHintType.MARGIN, 0); //二维码与图片的边距
    }

    /**
     * Black modules on a white background.
     */
    public static Bitmap createQrBitmap(String content,int wh){
        return createColoredQrBitmap(content,wh,Color.BLACK, Color.WHITE);
    }

    public static Bitmap createColoredQrBitmap(String content,int wh,int codeColor,int backColor){
        Bitmap bitmap = null;
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

            // Passing the same width and height yields a wh by wh matrix, which the loops below
            // read cell by cell.
            BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.QR_CODE, wh, wh, HINTS);
            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[wh*wh];

            for (int y = 0; y < wh; y++) {
                for (int x = 0; x < wh; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row at y * wh + x; for example, with wh 200 the
                        // module at x 3, y 2 lands at index 403.
                        pixels[y * wh + x] = codeColor;
                    } else {
                        pixels[y * wh + x] =backColor ;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, wh, 0, 0, wh, wh);
        } catch (Exception e) {
            // On any encoding failure the stack trace is printed and null is returned, so callers
            // must handle a missing bitmap.
            e.printStackTrace();
        }
        return bitmap;
    }



}

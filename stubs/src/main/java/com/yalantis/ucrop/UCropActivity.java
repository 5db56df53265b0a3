// Stand-in for uCrop's UCropActivity (not served compatibly): crops the largest centred area of the
// requested aspect ratio out of the source image, writes it to the output Uri and finishes.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.task.BitmapTaskExecutor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop's activity, no crop screen is shown and the user cannot move, scale or rotate
 * anything. The area is chosen here without the user.
 */
public class UCropActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        final Intent in = getIntent();
        BitmapTaskExecutor.getInstance().getExecutor().execute(() -> {
            Intent result = new Intent();
            int code;
            try {
                Uri output = crop(in);
                result.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
                code = RESULT_OK;
            } catch (Exception e) {
                result.putExtra(UCrop.EXTRA_ERROR, e);
                code = UCrop.RESULT_ERROR;
            }
            final int resultCode = code;
            runOnUiThread(() -> {
                setResult(resultCode, result);
                finish();
            });
        });
    }

    private Uri crop(Intent in) throws Exception {
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        if (source == null || output == null) {
            throw new IllegalArgumentException("Both input and output Uri must be specified");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(is, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("Cannot decode " + source);
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        // The sample size doubles until both sides fit. For example, 5000x3000 needs a sample size
        // of 4, which decodes to 1250x750.
        while (bounds.outWidth / decode.inSampleSize > MAX_SIDE || bounds.outHeight / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream is = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(is, null, decode);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Cannot decode " + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int cropW = w;
        int cropH = h;
        // With no aspect ratio given, the whole decoded image is kept. For ratio 1:1 on 1250x750,
        // cropW becomes 750 and left is 250.
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (w / (float) h > ratio) {
                cropW = Math.round(h * ratio);
            } else {
                cropH = Math.round(w / ratio);
            }
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, cropW, cropH), null);
        bitmap.recycle();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT) != null
                        ? in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT) : Bitmap.CompressFormat.JPEG.name());
        int quality = in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
        try (OutputStream os = getContentResolver().openOutputStream(output)) {
            if (os == null || !cropped.compress(format, quality, os)) {
                throw new IllegalStateException("Cannot write " + output);
            }
        } finally {
            cropped.recycle();
        }
        return output;
    }
}

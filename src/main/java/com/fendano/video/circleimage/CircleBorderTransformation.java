/*
 * Glide transformation that crops a bitmap to a centred square, paints it as a filled circle
 * through a bitmap shader and strokes a border ring over the edge. The constructor converts the
 * border width from dp to pixels using the system display density, and it prepares the stroke
 * paint that each transform reuses.
 */
package com.fendano.video.circleimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {

    private float borderWidth;
    private Paint  borderPaint;

    public CircleBorderTransformation(Context context, int dp, int colorId) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        this.borderWidth = scale * dp;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        // setColor takes an ARGB int, so colorId is used as a color value; CircleImageLoader
        // passes its borderColor straight through.
        borderPaint.setColor(colorId);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the output size comes only from the source.
        return cropCircle(pool, toTransform);
    }

    private Bitmap cropCircle(BitmapPool bitmapPool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // Shrinks the square by half the border width. For example, a 100x80 source with a 4px
        // border gives size 78, and then x=11 and y=1 centre the crop.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);



        if (borderPaint != null) {
            // A stroke is centred on its path, so drawing it at r minus half its width keeps the
            // whole ring inside the bitmap.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }


        return result;
    }


}

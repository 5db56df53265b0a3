/*
 * Reads an image file's pixel bounds once at construction, then on request decodes it with a
 * sample size chosen from those bounds, turns it upright from its EXIF orientation tag when the
 * path has a JPEG extension, and re-encodes it as JPEG at quality 70. The constructors fill width,
 * height, path and the optional exif. compressToBytes and compressToBitmap then call
 * needsCompression, calculateSampleSize and rotateBitmap in that order. Files of 307200 bytes or
 * less are decoded at sample size 1.
 */
package com.belvelio.sasa.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * <pre>
 *     desc   : 图片压缩
 * </pre>
 */
public class ImageCompressor {
    /**
     * Set from the bounds-only decode. calculateSampleSize rounds odd values up by one in place,
     * so later calls see the even value.
     */
    private int width;
    private int height;
    private File file;
    private String path;
    /**
     * Null unless isJpeg accepted the path. When it is null, rotateBitmap returns the bitmap
     * unchanged.
     */
    private ExifInterface exif;

    /**
     * Building the ExifInterface can throw IOException before any field is set. The bounds decode
     * after it allocates no pixel memory.
     */
    public ImageCompressor(String path, File file) throws IOException {
        if (isJpeg(path)) {
            this.exif = new ExifInterface(path);
        }
        this.file = file;
        this.path = path;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled here. The full decode happens later in
        // compressToBytes or compressToBitmap.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        this.width = options.outWidth;
        this.height = options.outHeight;
    }

    /**
     * Same steps as the two-argument constructor, without storing a File.
     */
    public ImageCompressor(String path) throws IOException {
        if (isJpeg(path)) {
            this.exif = new ExifInterface(path);
        }

        this.path = path;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        this.width = options.outWidth;
        this.height = options.outHeight;
    }

    /**
     * Picks the decode divisor from size, the longer side, and scale, the shorter side divided by
     * the longer. Example: 4000x3000 gives scale 0.75 and size 4000, which lands in the 1664..4990
     * band and returns 2. Example: 3000x1000 gives scale ≈0.333, so ceil(3000 / 3840) = 1.
     */
    private int calculateSampleSize() {
        // Rounding odd sides up keeps both sides even before the ratio is taken.
        if (this.width % 2 == 1) {
            this.width += 1;
        }

        if (this.height % 2 == 1) {
            this.height += 1;
        }

        int size = Math.max(this.width, this.height);
        float scale = (float) Math.min(this.width, this.height) / (float) size;
        if (scale <= 1.0F && scale > 0.5625F) {
            if (size < 1664) {
                return 1;
            } else if (size >= 1664 && size < 4990) {
                return 2;
            } else if (size > 4990 && size < 10240) {
                return 4;
            } else {
                // Covers sizes of 10240 and above. For example, 12800 / 1280 = 10, and the result
                // is never allowed below 1.
                int result = size / 1280;
                return result == 0 ? 1 : result;
            }
        } else if (scale <= 0.5625F && scale > 0.5F) {
            int result = size / 1280;
            return result == 0 ? 1 : result;
        } else {
            // For long, thin images the divisor grows as scale shrinks, because 1280 / scale
            // grows.
            return (int) Math.ceil((double) size / (1280.0 / scale));
        }
    }

    /**
     * Maps orientation 6/3/8 (ROTATE_90/180/270) to 90, 180 or 270 degrees. Any other tag value,
     * including mirrored ones, yields 0 degrees, and the matrix is applied anyway.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (this.exif == null) {
            return bitmap;
        } else {
            Matrix matrix = new Matrix();
            int rotation = this.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = 0;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            matrix.postRotate(rotationAngle);
            // Passing filter = true smooths pixels when the bitmap is rotated.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    /**
     * Decodes with the computed inSampleSize, which BitmapFactory rounds down to a power of two
     * (for example, 3 acts as 2). It then rotates the bitmap, writes it as JPEG at quality 70 and
     * returns the bytes. A null decode becomes an IOException that names the path.
     */
    public byte[] compressToBytes() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 1;
        if (this.needsCompression()) {
            options.inSampleSize = this.calculateSampleSize();
        }

        Bitmap tagBitmap = BitmapFactory.decodeFile(path, options);
        if (tagBitmap == null) {
            throw new IOException("Unable to decode image: " + path);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        tagBitmap = this.rotateBitmap(tagBitmap);
        tagBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        // Recycling happens only after compress has written every byte to the stream, so the
        // returned array doesn't depend on the bitmap.
        tagBitmap.recycle();
        return stream.toByteArray();
    }

    /**
     * Same steps as compressToBytes, but the JPEG bytes are decoded back into a bitmap. The result
     * therefore carries the quality-70 loss.
     */
    public Bitmap compressToBitmap() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 1;
        if (this.needsCompression()) {
            options.inSampleSize = this.calculateSampleSize();
        }

        Bitmap tagBitmap = BitmapFactory.decodeFile(path, options);
        if (tagBitmap == null) {
            throw new IOException("Unable to decode image: " + path);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        tagBitmap = this.rotateBitmap(tagBitmap);
        tagBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

        return BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()));
    }

    /**
     * Judges only the text after the last dot. It lowercases that text and looks for "jpg" or
     * "jpeg" anywhere in it, so "a.JPG" passes. Null, empty, or dot-less paths return false.
     */
    static boolean isJpeg(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        String lastCharacters = path.substring(dotIndex, path.length());
        lastCharacters = lastCharacters.toLowerCase();
        return lastCharacters.contains("jpg") || lastCharacters.contains("jpeg");
    }

    /**
     * Reads the file length from disk on each call. A missing file reports 0, so no sample size is
     * applied.
     */
    private boolean needsCompression() {
        File file = new File(this.path);
        return file.length() > 307200L;
    }
}

/*
 * Decodes encoded images into bitmaps that reuse a pooled bitmap as BitmapFactory's inBitmap, with
 * scratch storage from a pool of byte buffers. Each public decode first reads only the image
 * bounds to size the reused bitmap and build the decode options. It then decodes the stream into
 * that bitmap. A RuntimeException under any config other than ARGB_8888 is retried once with
 * ARGB_8888. The length variant caps the stream at length bytes and appends the bytes in c when
 * e(length) is false.
 */
package com.facebook.imagepipeline.platform;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pools;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.VisibleForTesting;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.streams.TailAppendingInputStream;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reusing a bitmap through inBitmap in this way depends on the decoder behaviour of API 21 and
 * later.
 */
@TargetApi(21)
public class ArtDecoder implements PlatformDecoder {
    // JPEG end-of-image marker, appended to incomplete images
    private final static byte[] c = new byte[]{(byte) 0xFF, (byte) 0xD9};

    /**
     * Supplies bitmapToReuse for every decode and receives it back on failure; the returned
     * reference is also created with it.
     */
    private BitmapPool b;

    /**
     * One buffer is acquired per decode as inTempStorage and released in the finally block,
     * including buffers allocated fresh when the pool was empty.
     */
    @VisibleForTesting
    Pools.SynchronizedPool<ByteBuffer> a;

    public ArtDecoder(BitmapPool bitmapPool, Pools.SynchronizedPool<ByteBuffer> decodeBuffers) {
        b = bitmapPool;
        a = decodeBuffers;
    }

    /**
     * Creates a bitmap from encoded bytes.
     *
     * @param encodedImage the encoded image with reference to the encoded bytes
     * @param bitmapConfig the {@link android.graphics.Bitmap.Config} used to create the decoded
     *                     Bitmap
     * @return the bitmap
     * @throws java.lang.RuntimeException     if the image could not be decoded
     */
    @Override
    public CloseableReference<Bitmap> a(
            EncodedImage encodedImage,
            Bitmap.Config bitmapConfig) {
        final BitmapFactory.Options options = b(encodedImage, bitmapConfig);
        // The retry passes ARGB_8888, so there retryOnFail is false and a second failure is
        // rethrown; for example, a failed RGB_565 decode is tried once more as ARGB_8888.
        boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;

        try {
            return a(encodedImage.d(), options);
        } catch (RuntimeException re) {
            if (retryOnFail) {
                return a(encodedImage, Bitmap.Config.ARGB_8888);
            }
            throw re;
        }
    }

    @Override
    public CloseableReference<Bitmap> a(EncodedImage encodedImage, Bitmap.Config bitmapConfig,
                                        int length) {
        final boolean isJpegComplete = encodedImage.e(length);
        final BitmapFactory.Options options = b(encodedImage, bitmapConfig);

        InputStream is = encodedImage.d();
        Preconditions.a(is);
        // The stream is only wrapped when k() is larger than length, so decoding stops after
        // length bytes.
        if (encodedImage.k() > length) {
            is = new LimitedInputStream(is, length);
        }
        InputStream suffixedInputStream =
                isJpegComplete ? is : new TailAppendingInputStream(is, c);

        boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;

        try {
            return a(suffixedInputStream, options);
        } catch (RuntimeException re) {
            if (retryOnFail) {
                return a(encodedImage, Bitmap.Config.ARGB_8888, length);
            }
            throw re;
        }


    }

    protected CloseableReference<Bitmap> a(
            final InputStream inputStream,
            final BitmapFactory.Options options) {
        Preconditions.a(inputStream);
        // Bounds were read with inSampleSize set, so this size is for the sampled output, not the
        // full image.
        int sizeInBytesFromOptions = BitmapUtil.a(options.outWidth, options.outHeight, options.inPreferredConfig);
        final Bitmap bitmapToReuse = b.a(sizeInBytesFromOptions);
        if (null == bitmapToReuse) {
            throw new NullPointerException("BitmapPool.get returned null");
        }
        options.inBitmap = bitmapToReuse;

        Bitmap bitmap;

        ByteBuffer byteBuffer = a.acquire();
        if (byteBuffer == null) {
            // 16384 bytes are allocated when the pool has no free buffer.
            byteBuffer = ByteBuffer.allocate(16384);
        }
        try {
            options.inTempStorage = byteBuffer.array();
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (RuntimeException e) {
            // bitmapToReuse is passed back to b.a before the exception propagates.
            b.a(bitmapToReuse);
            throw e;
        } finally {
            a.release(byteBuffer);
        }

        // The decoder must have decoded into the pooled bitmap
        if (bitmapToReuse != bitmap) {
            b.a(bitmapToReuse);
            bitmap.recycle();
            throw new IllegalStateException();
        }

        final CloseableReference<Bitmap> ref = CloseableReference.a(bitmap, b);
        return ref;
    }

    private static BitmapFactory.Options b(
            EncodedImage encodedImage,
            Bitmap.Config bitmapConfig) {
        // Both public decode paths build their options here; the bounds pass reads from
        // encodedImage.d() separately from the stream that is later decoded.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = encodedImage.i();
        options.inJustDecodeBounds = true;

        // Only reads the bounds into the options; this call returns null
        BitmapFactory.decodeStream(encodedImage.d(), null, options);
        // -1 dimensions mean the bounds could not be read, so the image is rejected before any
        // bitmap is requested.
        if (options.outWidth == -1 || options.outHeight == -1) {
            throw new IllegalArgumentException();
        }
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPreferredConfig = bitmapConfig;
        // inMutable is needed for BitmapFactory to decode into the reused inBitmap.
        options.inMutable = true;
        return options;
    }


}

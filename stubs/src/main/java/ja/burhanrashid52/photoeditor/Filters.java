// Part of the PhotoEditor stand-in: the filter effects and the brightness/contrast/saturation
// adjustments, done on Bitmaps with ColorMatrix, Matrix and per-pixel loops.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Random;

final class Filters {
    private Filters() {
    }

    /**
     * These filters are CPU approximations built with ColorMatrix, Matrix and pixel loops, whereas
     * the library applies its filters on the GPU through android.media.effect, so each filter
     * looks different from the library's.
     */
    static Bitmap apply(Bitmap src, PhotoFilter filter) {
        switch (filter) {
            case AUTO_FIX:
                return matrix(src, contrast(1.2f, 8f));
            case BLACK_WHITE:
                return matrix(src, concat(saturation(0f), contrast(1.8f, 0f)));
            case BRIGHTNESS:
                return matrix(src, contrast(1f, 40f));
            case CONTRAST:
                return matrix(src, contrast(1.5f, 0f));
            case CROSS_PROCESS:
                return matrix(src, new ColorMatrix(new float[]{
                        1.2f, 0, 0, 0, -10,
                        0, 1.1f, 0, 0, 0,
                        0, 0, 0.8f, 0, 30,
                        0, 0, 0, 1, 0}));
            case DOCUMENTARY:
                return matrix(src, concat(saturation(0.3f), contrast(1.3f, -10f)));
            case DUE_TONE:
                return matrix(src, concat(saturation(0f), scale(1.0f, 0.8f, 1.2f)));
            case FILL_LIGHT:
                return matrix(src, contrast(0.85f, 45f));
            case FISH_EYE:
                return fishEye(src);
            case FLIP_HORIZONTAL:
                return transform(src, -1, 1, 0);
            case FLIP_VERTICAL:
                return transform(src, 1, -1, 0);
            case GRAIN:
                return grain(src);
            case GRAY_SCALE:
                return matrix(src, saturation(0f));
            case LOMISH:
                return vignette(matrix(src, concat(saturation(1.3f), contrast(1.3f, 0f))));
            case NEGATIVE:
                return matrix(src, new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0}));
            case POSTERIZE:
                return posterize(src);
            case ROTATE:
                return transform(src, 1, 1, 90);
            case SATURATE:
                return matrix(src, saturation(1.6f));
            case SEPIA:
                return matrix(src, new ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0}));
            case SHARPEN:
                return sharpen(src);
            case TEMPERATURE:
                return matrix(src, scale(1.1f, 1.0f, 0.85f));
            case TINT:
                return matrix(src, scale(1.05f, 0.9f, 1.05f));
            case VIGNETTE:
                return vignette(src);
            case NONE:
            default:
                return src;
        }
    }

    /** Brightness and contrast in -100..100, saturation in -100..100; 0 leaves the image as it is. */
    static Bitmap adjust(Bitmap src, int brightness, int contrast, float saturation) {
        if (brightness == 0 && contrast == 0 && saturation == 0f) {
            return src;
        }
        ColorMatrix m = saturation(1f + saturation / 100f);
        m.postConcat(contrast(1f + contrast / 100f, brightness * 2.55f));
        return matrix(src, m);
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(Math.max(0f, value));
        return m;
    }

    /** Scales each channel around mid-grey and adds offset. */
    private static ColorMatrix contrast(float scale, float offset) {
        float t = 128f * (1f - scale) + offset;
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, t,
                0, scale, 0, 0, t,
                0, 0, scale, 0, t,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1f);
        return m;
    }

    private static ColorMatrix concat(ColorMatrix first, ColorMatrix then) {
        ColorMatrix m = new ColorMatrix(first);
        m.postConcat(then);
        return m;
    }

    private static Bitmap matrix(Bitmap src, ColorMatrix m) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(m));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    private static Bitmap transform(Bitmap src, float sx, float sy, float degrees) {
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    private static Bitmap vignette(Bitmap src) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        float radius = (float) Math.hypot(w, h) / 2f;
        Paint paint = new Paint();
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xB0000000},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        new Canvas(out).drawRect(0, 0, w, h, paint);
        return out;
    }

    private static int[] pixels(Bitmap src) {
        int[] px = new int[src.getWidth() * src.getHeight()];
        src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return px;
    }

    private static Bitmap fromPixels(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    private static Bitmap grain(Bitmap src) {
        int[] px = pixels(src);
        Random random = new Random(7);
        for (int n = 0; n < px.length; n++) {
            int noise = random.nextInt(41) - 20;
            int c = px[n];
            px[n] = Color.argb(Color.alpha(c), clamp(Color.red(c) + noise),
                    clamp(Color.green(c) + noise), clamp(Color.blue(c) + noise));
        }
        return fromPixels(px, src.getWidth(), src.getHeight());
    }

    private static Bitmap posterize(Bitmap src) {
        int[] px = pixels(src);
        for (int n = 0; n < px.length; n++) {
            int c = px[n];
            px[n] = Color.argb(Color.alpha(c), Color.red(c) / 64 * 85,
                    Color.green(c) / 64 * 85, Color.blue(c) / 64 * 85);
        }
        return fromPixels(px, src.getWidth(), src.getHeight());
    }

    private static Bitmap sharpen(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = pixels(src);
        int[] out = in.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int c = in[y * w + x];
                int up = in[(y - 1) * w + x];
                int down = in[(y + 1) * w + x];
                int left = in[y * w + x - 1];
                int right = in[y * w + x + 1];
                int r = 5 * Color.red(c) - Color.red(up) - Color.red(down) - Color.red(left) - Color.red(right);
                int g = 5 * Color.green(c) - Color.green(up) - Color.green(down) - Color.green(left) - Color.green(right);
                int b = 5 * Color.blue(c) - Color.blue(up) - Color.blue(down) - Color.blue(left) - Color.blue(right);
                out[y * w + x] = Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
            }
        }
        return fromPixels(out, w, h);
    }

    /** Barrel distortion: each output pixel samples the source nearer the centre. */
    private static Bitmap fishEye(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[in.length];
        float cx = w / 2f;
        float cy = h / 2f;
        float max = (float) Math.hypot(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = (x - cx) / max;
                float dy = (y - cy) / max;
                float r = (float) Math.hypot(dx, dy);
                // Samples at radius r*r (normalised), which enlarges the centre.
                float f = r;
                int sx = Math.round(cx + dx * f * max);
                int sy = Math.round(cy + dy * f * max);
                out[y * w + x] = sx >= 0 && sx < w && sy >= 0 && sy < h ? in[sy * w + sx] : Color.BLACK;
            }
        }
        return fromPixels(out, w, h);
    }
}

// Stand-in for Luban (top.zibin:Luban is not served): with(context), setTargetDir(dir), load(list),
// get(). Images over 100 KB are downscaled the way Luban does (sample size from the longer side) and
// saved as JPEG (quality 60) in the target directory; smaller images and GIFs are returned as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects image paths through chained setters, then get() writes a downscaled JPEG into the
 * target or cache directory for each large, decodable, non-GIF image and passes other images
 * through unchanged.
 */
public class Luban {
    private static final long IGNORE_BYTES = 100 * 1024;

    private final Context context;
    private String targetDir;
    private final List<String> paths = new ArrayList<>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban load(List<?> list) {
        for (Object o : list) {
            if (o != null) {
                paths.add(o instanceof File ? ((File) o).getAbsolutePath() : o.toString());
            }
        }
        return this;
    }

    public List<File> get() throws IOException {
        File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        List<File> result = new ArrayList<>();
        for (String path : paths) {
            result.add(compress(new File(path), dir));
        }
        return result;
    }

    private static File compress(File source, File dir) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        boolean gif = "image/gif".equals(bounds.outMimeType);
        if (source.length() <= IGNORE_BYTES || gif || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return source;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), decode);
        if (bitmap == null) {
            return source;
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // The bitmap is saved as decoded, with no turn for a JPEG's EXIF orientation, unlike
            // Luban, which rotates such images before compressing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private static int sampleSize(int width, int height) {
        int shorter = Math.min(width, height);
        int longer = Math.max(width, height);
        float scale = (float) shorter / longer;
        if (scale <= 1 && scale > 0.5625f) {
            if (longer < 1664) {
                return 1;
            } else if (longer < 4990) {
                return 2;
            } else if (longer < 10240) {
                return 4;
            }
            return longer / 1280 == 0 ? 1 : longer / 1280;
        } else if (scale <= 0.5625f && scale > 0.5f) {
            return longer / 1280 == 0 ? 1 : longer / 1280;
        }
        return (int) Math.ceil(longer / (1280.0 / scale));
    }
}

/*
 * Static image helpers: decoding a raw resource or an image's bounds, capturing a view into a
 * bitmap, writing bitmaps as JPEG files, registering files with the media store, starting UCrop
 * screens, and drawing text into a bitmap. saveViewToGallery chains captureView, saveBitmap,
 * notifyMediaScanner and a toast. It stops silently when the capture is null or the saved path is
 * empty. Both crop starters share applyCropOptions and differ in output file, free-style mode and
 * aspect ratio.
 */
package com.belvelio.sasa.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils2 {
    /**
     * 从源文件读取Bitmap型图片
     */
    public static Bitmap loadBitmapFromRaw(Context context, int id) {
        // RGB_565 stores two bytes per pixel and has no alpha channel. inPurgeable and
        // inInputShareable are ignored by newer platform versions.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(id);
        // The finally block closes the stream whether decoding returns or throws. A failure to
        // close is only printed.
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取图片尺寸
     */
    public static int[] getImageSize(String path){
        // Bounds-only decode, so no pixels are allocated. The array is ordered {width, height},
        // which is the reverse of the log call's variable order.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path,options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        Log.e("通过Options获取到的图片大小","width:"+imageWidth+"height"+imageHeight);
        return new int[]{imageWidth,imageHeight};
    }

    /**
     * destroyDrawingCache comes first so buildDrawingCache renders the view now instead of reusing
     * an old cache. The returned bitmap is that drawing cache itself, so the next
     * destroyDrawingCache on the same view releases it.
     */
    public static Bitmap captureView(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        Bitmap bitmap = view.getDrawingCache();
        // A null cache usually means the view has no size yet. It is measured with UNSPECIFIED
        // specs, laid out at its measured size, and cached again.
        if (bitmap == null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
        }

        if(bitmap == null) {
            return null;
        }
        // Marks the pixels as opaque, so any transparent areas are treated as opaque when drawn or
        // encoded.
        bitmap.setHasAlpha(false);
        bitmap.prepareToDraw();
        return bitmap;
    }

    /**
     * @param dir 如：Environment.getExternalStorageDirectory().getAbsolutePath() + "/download"
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, String dir) {
        String format = ".jpg";
        File file = new File(dir+"/"+name+format);
        // Deleting first means an existing file with that name is replaced.
        if (file.exists()) {
            file.delete();
        }
        String fileString = file.getAbsolutePath();
        try {
            file.createNewFile();
        } catch (IOException e2) {
            LogUtils.logFormatted("在保存图片时出错："+e2.toString());
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(fos == null) {
            // An empty string is the failure signal that saveViewToGallery checks for.
            return "";
        }

        try {
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileString;
    }

    public static void notifyMediaScanner(Context context, String filePath, boolean isVideo) {
        // Registers the file in three ways: an explicit media store row, a MediaScannerConnection
        // scan, and the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast. Either scan may therefore
        // refresh a row that insertMediaStore has already added.
        ImageUtils2.insertMediaStore(context, isVideo, new File(filePath));
        MediaScannerConnection.scanFile(context,
                new String[]{filePath},
                new String[]{"image/jpeg", "image/png", "video/mp4", "video/3gp"},
                null);

        // 更新相册
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }

    /**
     * 保存view到相册
     * @param dirPath 保存文件夹路径，如：Environment.getExternalStorageDirectory().getAbsolutePath() + "/download"
     * @param fileName 保存的文件名
     */
    public static void saveViewToGallery(Activity activity, View view, String dirPath, String fileName) {
        // Returns early and silently at each failure. The toast appears only after a successful
        // save and shows the path in quotes.
        Bitmap bitmap = ImageUtils2.captureView(view);
        if(bitmap == null) {
            return;
        }

        String path = ImageUtils2.saveBitmap(activity, bitmap, fileName, dirPath);
        if (path.isEmpty()) {
            return;
        }
        ImageUtils2.notifyMediaScanner(activity, path, false);

        String message = StringUtils2.getString(R.string.common_tip_already_saved_to)+"\""+path+"\"";
        ToastUtil.showCustomToastText(message);
    }

    public static final void startCrop(Activity activity, Uri uri, File outDir, String outFileName) {
        // The output Uri for outDir/outFileName comes from FileUriUtils.getUri. Free-style
        // cropping is on together with a 1:1 ratio. UCrop.start launches the crop screen for a
        // result in this activity.
        UCrop uCrop = UCrop.of(uri, FileUriUtils.getUri(new File(outDir, outFileName)));
        uCrop = applyCropOptions(uCrop, activity, true);
        //设置裁剪后的图标固定比例
        uCrop.withAspectRatio(1, 1);
        uCrop.start(activity);
    }

    public static final void startCropWithRatio(Activity activity, Uri uri, float ratioX, float ratioY) {
        // The output file name is the current seconds plus "temp.png", so two calls within the
        // same second write the same file. Free-style is off, so the frame keeps ratioX:ratioY.
        File outDir = FileUtils2.getTempDir();
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(outDir, TimeUtil.currentSecondsString() + "temp.png")));
        uCrop = applyCropOptions(uCrop, activity, false);
        //设置裁剪后的图标固定比例
        uCrop.withAspectRatio(ratioX, ratioY);
        uCrop.start(activity);
    }

    /**
     * Shared crop settings: PNG output at quality 100 (matching the ".png" name in
     * startCropWithRatio), hidden bottom controls, a visible grid, white check and clear icons,
     * and rotation disabled. Only isFreeStyleCrop differs between callers.
     */
    private static UCrop applyCropOptions(@NonNull UCrop uCrop, Activity activity, boolean isFreeStyleCrop) {
        final UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        //是否删除图标周围的控件
        options.setHideBottomControls(true);
        //是否是自由裁剪
        options.setFreeStyleCropEnabled(isFreeStyleCrop);
        //设置状态栏颜色
        options.setStatusBarColor(activity.getResources().getColor(R.color.color_black));
        //初始状态是否显示网格线
        options.setShowCropGrid(true);
        options.setToolbarCancelDrawable(R.drawable.toasty_ic_clear_white_48dp);
        options.setToolbarCropDrawable(R.drawable.toasty_ic_check_white_48dp);
        options.setRotateEnabled(false);
        return uCrop.withOptions(options);
    }

    /**
     * 插入媒体库
     */
    public static void insertMediaStore(Context context, boolean isVideo, File file) {
        ContentResolver localContentResolver = context.getContentResolver();

        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.MediaColumns.TITLE, file.getName());
        localContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        localContentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        localContentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
        localContentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        if (!isVideo) {
            localContentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        }
        localContentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        localContentValues.put(MediaStore.MediaColumns.SIZE, file.length());
        localContentValues.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? getMimeType(file.getPath()) : "image/jpeg");

        localContentResolver.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
    }

    /**
     * Only the lowercased suffix decides. A path ending in "3gp" gives video/3gp; every other
     * path, whether mp4, mpeg4 or none of these, gives video/mp4.
     */
    private static String getMimeType(String paramString) {
        String str = paramString.toLowerCase();
        return (str.endsWith("mp4")) || (str.endsWith("mpeg4")) ? "video/mp4" : (str.endsWith("3gp")) ? "video/3gp" : "video/mp4";
    }

    /**
     * 生成文字bitmap
     * @param textSize 字体大小（px）
     * @param text 文字内容
     */
    public static Bitmap createTextBitmap(float textSize, String text) {
        // The bitmap is exactly as wide as the measured text and as tall as ascent to descent.
        // Example: ascent -30, descent 8 gives height 38, and the baseline is at y = leading -
        // ascent = 30 when leading is 0. An empty text measures 0 wide, and createBitmap rejects a
        // zero width.
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.parseColor("#ff15af9f"));
        textPaint.setAntiAlias(true);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int width = (int) textPaint.measureText(text);
        int height = fontMetrics.descent - fontMetrics.ascent;
        Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawText(text, 0, fontMetrics.leading - fontMetrics.ascent, textPaint);
        canvas.save();
        return textBitmap;
    }

    /** Same as saveViewToGallery. */
    public static void saveViewAsImage(Activity activity, View view, String dirPath, String fileName) {
        saveViewToGallery(activity, view, dirPath, fileName);
    }

    /** Same as saveBitmap with the folder's path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, File dir) {
        return saveBitmap(context, bitmap, name, dir.getAbsolutePath());
    }
}

/*
 * Opens the Matisse media picker with a preset per use case. Each method builds one configuration
 * and ends with forResult, so the selection comes back to the activity's result handler under
 * requestCode. Every preset shares the FileProvider authority appPackage + ".provider", a 120 dp
 * grid cell size, no orientation lock, full-scale thumbnails and Glide image loading. Several
 * presets add a Filter that rejects items over a size or duration limit, and the returned
 * IncapableCause text is what the user sees.
 */
package com.belvelio.sasa.common.util;

import android.app.Activity;
import android.content.Context;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.user.WatchSp;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.EnumSet;
import java.util.Set;

public class ImagePickerHelper {
    /**
     * One image, with camera capture turned on. Captured photos are shared through the app's
     * FileProvider authority.
     */
    public static void pickImages(Activity activity, int requestCode) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .b(false)
                .e(2)
                .a(FileUtils2.getPictureDir().getPath())
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .forResult(requestCode);
    }

    /**
     * Same limits as pickImages but with camera capture off.
     */
    public static void pickImagesNoCrop(Activity activity, int requestCode) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .b(true)
                .e(2)
                .a(FileUtils2.getPictureDir().getPath())
                .capture(false)
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .forResult(requestCode);
    }

    /**
     * Pick videos only.
     */
    public static void pickVideos(Activity activity, int requestCode) {
        // Up to ten videos, with no camera capture and no size or duration filter.
        Matisse.from(activity)
                .choose(MimeType.ofVideo())
                .countable(true)
                .maxSelectable(10)
                .b(false)
                .e(1)
                .capture(false)
                .a(FileUtils2.getVideoDir().getPath())
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .forResult(requestCode);
    }

    /**
     * Pick images and videos.
     */
    public static void pickMediaWithLimit(Activity activity,
                                          int requestCode,
                                          int existCount,
                                          int defaultSelectIndex) {//0:all

        // Attachments are capped at nine in total: existCount 3 allows 6 more. When existCount is
        // 9 or more, the method returns without opening the picker, so no result ever arrives.
        final int maxCount = 9 - existCount;
        if (maxCount <= 0) {
            return;
        }

        // Index 2 limits the choice to JPEG and PNG, and 1 limits it to MP4. Index 0, or any other
        // value, allows all three types.
        EnumSet<MimeType> mediaType = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4);
        if (defaultSelectIndex == 2) {
            mediaType = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        } else if (defaultSelectIndex == 1) {
            mediaType = EnumSet.of(MimeType.MP4);
        }

        Matisse.from(activity)
                .choose(mediaType, true)
                .countable(true)
                .maxSelectable(maxCount)
                .addFilter(new Filter() {
                    // The filter is applied only to video types, so images pass without any check.
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return MimeType.ofVideo();
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        if (item.isVideo()) {
                            // item.size is in bytes, so this gives kilobytes. The limit 500 * 1024
                            // KB is 500 MB: a 600 MB file is 614400 KB, which exceeds 512000 and
                            // is rejected.
                            long videoMaxSize = item.size / 1024;
                            long videoDurationUs = item.duration;
                            if (videoMaxSize > (500 * 1024)) {
                                return new IncapableCause(
                                        StringUtils2.formatString(R.string.post_tip_video_max_mum_file_size_all, 500));
                            }
                        }
                        return null;
                    }
                })
                .b(true)
                .e(defaultSelectIndex)
                .capture(false)
                .a(FileUtils2.getVideoDir().getPath())
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .e(true)
                .forResult(requestCode);
    }

    /**
     * Pick MP4 videos with size and duration limits.
     */
    public static void pickVideoWithDurationLimit(Activity activity, int requestCode, boolean isFixedLimits) {
        // max_mums is in kilobytes, matching item.size / 1024 below, so the stored size setting is
        // used as megabytes: 100 gives 102400 KB. The duration setting is in minutes and becomes
        // milliseconds: 3 gives 180000.
        final long max_mums = WatchSp.getInstance().getVideoMaxSize() * 1024L;
        final int max_duration = WatchSp.getInstance().getVideoMaxDuration() * 60 * 1000;
        Matisse.from(activity)
                .choose(EnumSet.of(MimeType.MP4), true)
                .countable(true)
                .maxSelectable(2)
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return EnumSet.of(MimeType.MP4);
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // Size is compared in kilobytes and duration in milliseconds. The first
                        // failing check decides the message shown.
                        long videoMaxSize = item.size / 1024;
                        long videoDurationUs = item.duration;
                        // Fixed limits are at most 2 minutes (120000 ms), at least 5 seconds, and
                        // at most 200 MB (204800 KB), checked in that order.
                        if (isFixedLimits) {
                            if (videoDurationUs > (2 * 60 * 1000)) {
                                return new IncapableCause(StringUtils2.getString(R.string.watch_tip_video_max_mum_duration_fix));
                            }
                            if (videoDurationUs < 5000) {
                                return new IncapableCause(StringUtils2.getString(R.string.watch_tip_video_min_mum_duration_fix));
                            }
                            if (videoMaxSize > (200 * 1024)) {
                                return new IncapableCause(StringUtils2.getString(R.string.watch_tip_video_max_mum_size_200));
                            }
                        } else {
                            // Configured limits check duration first, then size. The size message
                            // converts max_mums back to bytes (× 1024) for formatSize.
                            if (videoDurationUs > max_duration) {
                                return new IncapableCause(StringUtils2.formatString(R.string.watch_tip_video_duration_max_mins, WatchSp.getInstance().getVideoMaxDuration()));
                            }
                            if (videoMaxSize > max_mums) {
                                return new IncapableCause(StringUtils2.getString(R.string.watch_tip_video_max_mum_size_d) + " " + FileUtils2.formatSize(max_mums * 1024));
                            }
                        }
                        return null;
                    }
                })
                .b(false)
                .capture(false)
                .a(FileUtils2.getVideoDir().getPath())
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .e(true)
                .forResult(requestCode);
    }

    /**
     * Allows JPEG, PNG and GIF, with only GIFs size-checked. item.size is compared in bytes
     * against 15 MB, which is 15728640.
     */
    public static void pickImagesWithGifLimit(Activity activity, int requestCode) {
        EnumSet<MimeType> mediaType = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF);
        Matisse.from(activity)
                .choose(mediaType, true)
                .countable(true)
                .maxSelectable(1)
                .addFilter(new Filter() {
                    @Override
                    protected Set<MimeType> constraintTypes() {
                        return EnumSet.of(MimeType.GIF);
                    }

                    @Override
                    public IncapableCause filter(Context context, Item item) {
                        // Only GIFs over the limit are rejected here, since static images never
                        // satisfy isGif.
                        long videoMaxSize = item.size;
                        if (item.isGif() && videoMaxSize > (1024 * 1024 * 15)) {
                            return new IncapableCause(StringUtils2.getString(R.string.post_tip_video_max_mum_size) + "15MB");
                        }
                        return null;
                    }
                })
                .b(true)
                .e(2)
                .capture(false)
                .a(FileUtils2.getVideoDir().getPath())
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .e(true)
                .forResult(requestCode);
    }

    /**
     * Pick a single image.
     */
    public static void pickImagesSimple(Activity activity, int requestCode) {
        // One image with no camera capture. The settings match pickImagesNoCrop one for one.
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .b(true)
                .e(2)
                .a(FileUtils2.getPictureDir().getPath())
                .capture(false)
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .forResult(requestCode);
    }

    /**
     * One image with no camera capture. The second argument to choose differs from
     * pickImagesSimple, which uses the single-argument form.
     */
    public static void pickImagesOriginal(Activity activity, int requestCode) {
        Matisse.from(activity)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .b(true)
                .e(2)
                .capture(false)
                .a(FileUtils2.getPictureDir().getPath())
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .forResult(requestCode);
    }

    /**
     * Pick images and videos.
     */
    public static void pickAllMedia(Activity activity, int requestCode) {
        // Up to nine items of any media type, with no camera capture and no size or duration
        // filter.
        Matisse.from(activity)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .maxSelectable(9)
                .b(false)
                .e(0)
                .capture(false)
                .a(FileUtils2.getPictureDir().getPath())
                .captureStrategy(new CaptureStrategy(false, AppConfig.appPackage + ".provider"))
                .gridExpectedSize(ScreenUtil.dpToPx(120.0f))
                .restrictOrientation(-1)
                .thumbnailScale(1.0f)
                .imageEngine(new GlideImageEngine())
                .d(true)
                .forResult(requestCode);
    }

    /** Same as pickImagesSimple. */
    public static void openAlbum(Activity activity, int requestCode) {
        pickImagesSimple(activity, requestCode);
    }

    /** Same as pickMediaWithLimit: existCount already attached, selectIndex 1 videos, 2 images, 0 both. */
    public static void openAlbum(Activity activity, int requestCode, int existCount, int selectIndex) {
        pickMediaWithLimit(activity, requestCode, existCount, selectIndex);
    }

    /** Same as pickImagesSimple. */
    public static void pickImage(Activity activity, int requestCode) {
        pickImagesSimple(activity, requestCode);
    }
}

/*
 * Wraps Glide so callers can load network images, local files, resources, avatars and merged group
 * avatars into ImageViews with one call, and keeps a small bitmap cache for chat backgrounds and
 * group avatars. The toGlideUrl helpers turn relative paths into full URLs, and every GlideUrl
 * built here carries the current user id and two signature values from SignatureUtils as request
 * headers. Several loaders store a key in the view's tags so that a repeat request for the same
 * image can be skipped, and the group avatar checks its tag again when the async merge finishes.
 * Cache writes and chat-background saves run inline off the main thread and move to an RxJava io
 * thread when called on it.
 */
package com.belvelio.sasa.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Glide 图片加载封装工具类（网络图片、本地文件、头像、群头像及位图缓存）。
 */
public class ImageUtils {

    /** 分割线颜色 — 头像占位等场景使用 */
    public static final int colorLineLight = R.color.color_line_light;

    // ==================== URL 转换 ====================

    /** 普通图片 URL，附带签名请求头 */
    public static GlideUrl toGlideUrl(String url) {
        // Null, empty or relative paths go to String.format as the single argument, with
        // AppConfig.languageCode as the pattern; anything starting with "http" (which also covers
        // "https") passes through unchanged.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            url = String.format(AppConfig.languageCode, url);
        }
        return buildGlideUrl(url);
    }

    /** 带宽高参数的图片 URL */
    private static GlideUrl toGlideUrlSized(String url, int width, int height) {
        // Unlike toGlideUrl, an empty or null path becomes the literal "error" instead of being
        // formatted. A relative path is formatted with AppConfig.channelCode and three arguments:
        // the path, the width and the height as strings.
        if (TextUtils.isEmpty(url)) {
            url = "error";
        } else if (!url.startsWith("http")) {
            url = String.format(AppConfig.channelCode, url, String.valueOf(width), String.valueOf(height));
        }
        return buildGlideUrl(url);
    }

    /** 带宽高参数的图片 URL（type=1 替换为 type=5） */
    private static GlideUrl toGlideUrlThumb(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            url = "error";
        } else if (!url.startsWith("http")) {
            // Works like toGlideUrlSized except that every "type=1" in a relative path becomes
            // "type=5" before formatting, so "id=9&type=1" is formatted as "id=9&type=5"; full
            // http URLs keep their type as they are.
            url = String.format(AppConfig.channelCode, url.replace("type=1", "type=5"),
                    String.valueOf(width), String.valueOf(height));
        }
        return buildGlideUrl(url);
    }

    /** 为 URL 附加用户 ID 与签名请求头 */
    private static GlideUrl buildGlideUrl(String url) {
        // getSignParams returns a three-element array that is reused while the user id and token
        // stay the same. Only elements 1 and 2 become headers, and the user id is sent separately
        // as h_open_uid.
        String[] signParams = SignatureUtils.getSignParams();
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("h_open_uid", UserCookies.getUserInfo().getUserId())
                .addHeader("param", signParams[1])
                .addHeader("sign", signParams[2])
                .build());
    }

    /** 将相对路径包装为完整 URL（用于头像等场景），以 http 开头则原样返回 */
    public static String resolveUrl(String tag, String path) {
        // Relative or empty paths are formatted with AppConfig.sessionId using two arguments, the
        // tag and the path. Callers here pass a user id as the tag, or "" from
        // loadRoundImageByUuid.
        if (TextUtils.isEmpty(path) || !path.startsWith("http")) {
            return String.format(AppConfig.sessionId, tag, path);
        }
        return path;
    }

    // ==================== 网络图片加载 ====================

    /** 普通网络图片（带默认占位） */
    public static void loadImage(ImageView imageView, String url) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.common_bg_chat_place_holder)
                .error(R.drawable.common_bg_chat_place_holder);
        // Width and height 0 mean a relative path is formatted with "0" for both size arguments.
        // The application context ties the request to the app rather than to a screen's lifecycle.
        Glide.with(BaseApplication.getContext()).load(toGlideUrlSized(url, 0, 0)).apply(options).into(imageView);
    }

    /** 带宽高参数的网络图片加载（type=5） */
    public static void loadPlaceholderSized(ImageView imageView, String url, int width, int height) {
        if (imageView == null) return;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.common_bg_chat_place_holder)
                .error(R.drawable.common_bg_chat_place_holder);
        Glide.with(BaseApplication.getContext())
                .load(toGlideUrlThumb(url, width, height)).apply(options).into(imageView);
    }

    /** 网络图片加载（默认 line_light 占位图） */
    public static void loadImageWithDefault(ImageView imageView, String url) {
        loadImageWithPlaceholder(imageView, url, colorLineLight);
    }

    /** 网络图片使用自定义占位图/错误图 */
    public static void loadImageWithPlaceholder(ImageView imageView, String url, int placeholderRes) {
        if (imageView == null) return;
        // The same resource id serves as both the placeholder and the error image.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes)
                .error(placeholderRes);
        loadImageWithRequest(imageView, url, options);
    }

    /** 加载图片并应用变换，结果交给指定 Target */
    public static void loadBlurred(Context context, String url, final com.bumptech.glide.request.target.SimpleTarget<Drawable> target) {
        // Unlike the other network loaders, the url is loaded exactly as given, with no path
        // resolving and no signed headers, and the caller's context is used.
        // BlurTransformation(25, 2) blurs with radius 25 after downsampling by 2, and the Drawable
        // goes to the caller's target instead of a view.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 2)))
                .into(target);
    }

    /** 网络图片加载 + 加载监听 */
    public static void loadImageWithListener(ImageView imageView, String url, RequestListener<Drawable> listener) {
        if (imageView == null) return;
        // Uses toGlideUrl rather than a sized variant and sets no placeholder or error image, so
        // the listener alone sees success or failure.
        Glide.with(BaseApplication.getContext()).load(toGlideUrl(url)).listener(listener).into(imageView);
    }

    // ==================== Bitmap 加载 ====================

    /** 加载 Bitmap */
    public static void loadBitmap(ImageView imageView, Bitmap bitmap, final RequestListener<Drawable> listener) {
        if (imageView == null) return;
        Glide.with(BaseApplication.getContext()).load(bitmap).listener(listener).into(imageView);
    }

    // ==================== 本地文件加载 ====================

    /** 本地文件图片 + 指定磁盘缓存策略 */
    public static void loadFileTransformed(ImageView imageView, String path, DiskCacheStrategy transform) {
        // A null view or empty path returns without touching the view, so its current image stays.
        // The caller chooses the disk cache strategy; colorLineLight is set only as the error
        // image, with no placeholder.
        if (imageView == null || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        RequestOptions options = new RequestOptions().centerCrop()
                .error(colorLineLight);
        Glide.with(BaseApplication.getContext())
                .load(file).apply(options).diskCacheStrategy(transform).into(imageView);
    }

    /** 本地文件图片（无变换） */
    public static void loadFile(ImageView imageView, String path) {
        if (imageView == null || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        Glide.with(BaseApplication.getContext()).load(file).into(imageView);
    }

    /** 本地文件图片 + 加载监听 */
    public static void loadFileWithListener(ImageView imageView, String path, final RequestListener<Drawable> listener) {
        if (imageView == null || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        Glide.with(BaseApplication.getContext()).load(file).listener(listener).into(imageView);
    }

    /** 本地文件图片 — 四角独立圆角 */
    public static void loadFileRounded(ImageView imageView, String path, int tl, int tr, int bl, int br) {
        if (imageView == null || TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // buildRoundedCorners center-crops before rounding, so the corners are cut on the cropped
        // bitmap; a radius of 0 leaves that corner square.
        RequestOptions options = buildRoundedRequest(
                buildRoundedCorners(tl, tr, bl, br), colorLineLight);
        Glide.with(BaseApplication.getContext()).load(file).apply(options).into(imageView);
    }

    // ==================== 网络图片圆角加载 ====================

    /** 网络图片 — 圆角（默认 line_light 占位） */
    public static void loadImageRounded(ImageView imageView, String url, int tl, int tr, int bl, int br) {
        // The source goes through toGlideUrl, so unlike loadFileRounded it is a resolved, signed
        // network URL.
        loadImageWithRequest(imageView, url, buildRoundedRequest(buildRoundedCorners(tl, tr, bl, br), colorLineLight));
    }

    /** 网络图片 — 圆角（自定义占位图） */
    public static void loadImageRoundedSized(ImageView imageView, String url, int tl, int tr, int bl, int br, int placeholder) {
        loadImageWithRequest(imageView, url, buildRoundedRequest(buildRoundedCorners(tl, tr, bl, br), placeholder));
    }

    /** 构建 4 角独立圆角的 MultiTransformation */
    private static MultiTransformation<Bitmap> buildRoundedCorners(int tl, int tr, int bl, int br) {
        // Each transformation rounds one corner with margin 0, and the CornerType argument decides
        // which corner it is. Run in sequence inside the MultiTransformation they give four
        // independent radii; for example, (16, 16, 0, 0) rounds only the top edge.
        RoundedCornersTransformation rl = new RoundedCornersTransformation(tl, 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
        RoundedCornersTransformation bl2 = new RoundedCornersTransformation(bl, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT);
        RoundedCornersTransformation tr2 = new RoundedCornersTransformation(tr, 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);
        RoundedCornersTransformation br2 = new RoundedCornersTransformation(br, 0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT);
        return new MultiTransformation<>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                rl, tr2, bl2, br2);
    }

    /**
     * 构建圆角请求选项（包含占位图）。
     */
    private static RequestOptions buildRoundedRequest(MultiTransformation<Bitmap> transform, int placeholder) {
        // The center crop comes from inside the MultiTransformation rather than from a separate
        // centerCrop() call on these options.
        return RequestOptions.bitmapTransform(transform)
                .error(placeholder)
                .placeholder(placeholder);
    }

    // ==================== 内部共用加载 ====================

    /**
     * 通用网络图片加载。
     */
    private static void loadImageWithRequest(ImageView imageView, String url, RequestOptions options) {
        // Shared by the placeholder and rounded loaders; the URL here always passes through
        // toGlideUrl, so relative paths are resolved and the signed headers are added.
        Glide.with(BaseApplication.getContext()).load(toGlideUrl(url)).apply(options).into(imageView);
    }

    // ==================== 本地资源加载 ====================

    /** 加载本地资源图片 */
    public static void loadResource(ImageView imageView, int resId) {
        if (imageView == null) return;
        // A reload is skipped only when tag_value is non-null and tag_key already holds this
        // resource id as a string. This class writes only tag_key, so the skip depends on
        // tag_value having been set elsewhere.
        if (imageView.getTag(R.id.tag_value) != null && (resId + "").equals(imageView.getTag(R.id.tag_key))) {
            return;
        }
        // The id is stored as a String so that the next call can compare it with equals against
        // resId + "".
        imageView.setTag(R.id.tag_key, resId + "");
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(colorLineLight)
                .placeholder(colorLineLight);
        options.placeholder(colorLineLight);
        Glide.with(BaseApplication.getContext()).load(resId).apply(options).into(imageView);
    }

    // ==================== 本地资源 + 回调 ====================

    /** 本地资源加载（附带空实现的加载监听） */
    public static void loadResourceWithListener(ImageView imageView, int resId) {
        if (imageView == null) return;
        // The view's own context is preferred, which ties the request to that screen, with the
        // application context as a fallback. Both callbacks return false, so Glide still applies
        // the result or the error itself.
        Context context = imageView.getContext();
        if (context == null) {
            context = BaseApplication.getContext();
        }
        Glide.with(context).load(resId).listener(new RequestListener<Drawable>() {
            @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }
            @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }
        }).into(imageView);
    }

    /** 网络图片加载（附带空实现的加载监听） */
    public static void loadUrlWithListener(final ImageView imageView, final String imageUrl) {
        if (imageView == null) return;
        Context context = imageView.getContext();
        if (context == null) {
            context = BaseApplication.getContext();
        }
        // The url is loaded as given, with no resolveUrl or toGlideUrl step, so relative paths are
        // not expanded and no signed headers are sent.
        Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }
            @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) { return false; }
        }).into(imageView);
    }

    // ==================== 头像 ====================

    /** 加载用户头像（自己用缓存优先，其他人按 tag 判重加载） */
    public static void loadAvatar(ImageView iv, String userId, String imgUrl) {
        // A null or empty userId takes the else branch. The current user's avatar checks the
        // memory cache first; any other user's avatar is resolved with resolveUrl and loaded at
        // 400x400 with tag de-duplication.
        if (!TextUtils.isEmpty(userId) && userId.equals(UserCookies.getUserInfo().getUserId())) {
            loadCachedAvatar(iv, userId, imgUrl);
        } else {
            String url = resolveUrl(userId, imgUrl);
            loadTaggedImage(iv, url, colorLineLight, 400);
        }
    }

    /** 自己的头像：优先内存缓存 */
    public static void loadCachedAvatar(ImageView iv, String userId, String imgUrl) {
        // The memory key combines the user id and the raw imgUrl, so a changed avatar URL misses
        // the cache and falls through to the network load. On a hit the bitmap is set directly and
        // the view's tags are left as they were.
        Bitmap bitmap = ImageCache.getInstance()
                .getFromMemory(avatarCacheKey(userId, imgUrl));
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
            return;
        }
        String url = resolveUrl(userId, imgUrl);
        loadTaggedImage(iv, url, colorLineLight, 400);
    }

    /**
     * 带 tag 判重的图片加载。
     * 自动转换为带签名请求头的 GlideUrl。
     */
    public static void loadTaggedImage(ImageView iv, String url, int placeholder, int size) {
        if (iv == null) return;
        // The skip needs both a non-null tag_value and a tag_key equal to this url. The url must
        // not be null here because equals is called on it; resolveUrl returns a non-null string
        // for the callers in this class.
        if (iv.getTag(R.id.tag_value) != null && url.equals(iv.getTag(R.id.tag_key))) return;
        iv.setTag(R.id.tag_key, url);
        // override(size, size) together with centerCrop yields a square bitmap of exactly size by
        // size, for example 400x400 for avatars.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(placeholder)
                .placeholder(placeholder)
                .override(size, size);
        Glide.with(BaseApplication.getContext()).load(toGlideUrl(url)).apply(options).into(iv);
    }

    /** 我的头像缓存 key */
    public static String avatarCacheKey(String userId, String picUrl) {
        return "Cache://MY_LOC_AVATAR_" + userId + "_" + picUrl;
    }

    /** 我的头像背景缓存 key */
    public static String avatarBackgroundCacheKey(String userId, String picUrl) {
        return "Cache://MY_LOC_AVATAR_BG" + userId + "_" + picUrl;
    }

    /** 钱包货币类型缓存 key */
    public static String currencyTypeCacheKey(String currencyType) {
        return "Cache://WALLET_CURRENCY_TYPE_" + currencyType;
    }

    // ==================== 聊天背景 ====================

    /** 聊天背景缓存 key：CHAT_BG_{userId}_{chatIdentifity}_{bgType} */
    public static String chatBackgroundCacheKey(String chatIdentifity, int bgType) {
        return "Cache://CHAT_BG_" + UserCookies.getUserInfo().getUserId() + "_" + chatIdentifity + "_" + bgType;
    }

    /** 保存聊天背景到缓存目录，并发送 LiveBus 通知；主线程调用时转到后台执行 */
    public static void saveChatBackground(String srcPath, final String id, final int bgType) {
        try {
            // Off the main thread, compression, the file-cache write and the LiveBus post run
            // inline; on the main thread the same steps run on an io thread. The outer catch
            // swallows failures in the inline branch, and the async error consumer ignores them,
            // so a failed save posts nothing.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                ImageCompressor compressor = new ImageCompressor(srcPath);
                Bitmap bitmap = compressor.compressToBitmap();
                ImageCache.getInstance().putBitmap(chatBackgroundCacheKey(id, bgType), bitmap,
                        FileUtils2.getCacheDir().getAbsolutePath());
                // Type 0 posts only the bitmap on the global key; any other type posts an Object[]
                // of {bgType, id, bitmap}, which receivers must read by position.
                if (bgType == 0) {
                    LiveBus.getInstance().post(LiveBusKey.CHAT_BG_GLOBAL_RESULT, bitmap);
                } else {
                    LiveBus.getInstance().post(LiveBusKey.CHAT_BG_SET_RESULT,
                            new Object[]{bgType, id, bitmap});
                }
            } else {
                Observable.create(e -> saveChatBackgroundAsync(srcPath, id, bgType, e))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(o -> { }, t -> { });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Repeats the inline steps of saveChatBackground on the io thread; the emitter is never
     * signalled, so the subscription only sees an error if one of the steps throws.
     */
    private static void saveChatBackgroundAsync(String srcPath, final String id, final int bgType,
                                                ObservableEmitter<Object> e) throws Exception {
        ImageCompressor compressor = new ImageCompressor(srcPath);
        Bitmap bitmap = compressor.compressToBitmap();
        ImageCache.getInstance().putBitmap(chatBackgroundCacheKey(id, bgType), bitmap,
                FileUtils2.getCacheDir().getAbsolutePath());
        if (bgType == 0) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_BG_GLOBAL_RESULT, bitmap);
        } else {
            LiveBus.getInstance().post(LiveBusKey.CHAT_BG_SET_RESULT,
                    new Object[]{bgType, id, bitmap});
        }
    }

    /** 从文件缓存加载聊天背景 */
    public static Bitmap loadChatBackgroundFromCache(String id, int bgType) {
        // Reads with the same key and directory that saveChatBackground writes to, so id and
        // bgType must match the values used when saving.
        return ImageCache.getInstance().getBitmap(chatBackgroundCacheKey(id, bgType),
                FileUtils2.getCacheDir().getAbsolutePath());
    }

    // ==================== 缓存工具 ====================

    /** 缓存 bitmap；主线程调用时转到后台执行 */
    public static void cacheBitmap(Bitmap bitmap, final String picUrl) {
        // Uses the two-argument putBitmap with no directory, unlike chat backgrounds, and
        // getCachedBitmap reads the entry back from memory under the same picUrl. On the main
        // thread the write is handed to an io thread and not awaited, so an immediate read may
        // still miss.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            ImageCache.getInstance().putBitmap(picUrl, bitmap);
        } else {
            Observable.create(e -> cacheBitmapAsync(picUrl, bitmap, e))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe();
        }
    }

    private static void cacheBitmapAsync(final String picUrl, Bitmap bitmap,
                                         ObservableEmitter<Object> e) throws Exception {
        ImageCache.getInstance().putBitmap(picUrl, bitmap);
    }

    /** 从内存缓存读取 bitmap */
    public static Bitmap getCachedBitmap(String picUrl) {
        return ImageCache.getInstance().getFromMemory(picUrl);
    }

    // ==================== 其他加载 ====================

    /**
     * 按指定尺寸加载图片（取第 0 帧）。
     */
    public static void loadGifSized(ImageView imageView, String url, int width, int height) {
        if (imageView == null) {
            return;
        }
        // asBitmap makes an animated source show one still frame, and frame(0L) selects the frame
        // at time 0 for video sources. override fixes the decoded size, and the url is loaded
        // without signed headers.
        RequestOptions options = new RequestOptions().frame(0L).override(width, height);
        Glide.with(BaseApplication.getContext())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 按 200x400 尺寸加载图片（取第 0 帧）。
     */
    public static void loadGif(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        // Same as loadGifSized with a fixed 200x400 size.
        RequestOptions options =
                new RequestOptions().frame(0L).override(200, 400);
        Glide.with(BaseApplication.getContext())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载表情包图片，根据表情数据中的宽高动态调整 ImageView 尺寸。
     * <p>
     * 规则：高度固定，宽度按宽高比缩放。
     *
     * @param imageView 目标控件
     * @param emoticon  表情包数据（包含 url / width / height）
     */
    public static void loadEmoticon(ImageView imageView, EmoticonImageBean emoticon) {
        // maxSize is 100dp converted to pixels and becomes the fixed height. Example: a 200x100
        // emoticon with maxSize 300 gets width 200*300/100 = 600, and integer division truncates,
        // so 100x70 gives 428. The layout params are changed before loading so the view has its
        // size before the image arrives.
        int maxSize = hubert.guide.util.ScreenUtils.dp2px(imageView.getContext(), 100);
        int width, height;
        if (emoticon.getWidth() == 0 || emoticon.getHeight() == 0) {
            // 宽高为 0 时按正方形处理
            width = maxSize;
            height = maxSize;
        } else {
            // 高度固定，宽度等比缩放
            height = maxSize;
            width = emoticon.getWidth() * maxSize / emoticon.getHeight();
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        loadImageWithDefault(imageView, emoticon.getUrl());
    }

    /**
     * 根据群成员头像 JSON 数组合成群组合头像。
     * 最多取前 4 个成员的头像拼接为一张群头像。
     *
     * @param imageView 目标 ImageView
     * @param imgUrl    成员头像 URL JSON，格式如 [{"userId":"xx","image":"yy"},...]
     */
    public static void loadGroupAvatar(final ImageView imageView, final String imgUrl) {
        // A null, empty or "[]" member list shows the default group icon and returns before any
        // tag is set.
        if (TextUtils.isEmpty(imgUrl) || "[]".equals(imgUrl)) {
            loadResource(imageView, R.drawable.common_icon_default_group);
            return;
        }
        // The raw JSON string serves both as the view tag and as the memory cache key. Setting the
        // tag before the async merge lets onComplete drop results meant for a view that has since
        // been bound to another group.
        imageView.setTag(R.id.tag_group_image, imgUrl);

        Bitmap bitmap = getCachedBitmap(imgUrl);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }

        String[] urls;
        try {
            JSONArray array = new JSONArray(imgUrl);
            // At most the first four members are used, so a 6-element array gives 4 URLs and a
            // 2-element array gives 2. Each member's image path is resolved together with its
            // userId.
            urls = new String[array.length() <= 4 ? array.length() : 4];
            for (int i = 0; i < urls.length; i++) {
                JSONObject json = array.getJSONObject(i);
                String tag = json.getString("userId");
                String path = json.getString("image");
                urls[i] = resolveUrl(tag, path);
            }
        } catch (Exception ex) {
            // Any JSON problem, such as a missing userId or image key, replaces the whole list
            // with one empty URL, so the merge still runs with a single tile.
            urls = new String[]{""};
        }

        try {
            // The merger downloads member images itself, so it gets the same three headers that
            // buildGlideUrl adds to Glide requests. Size 180 and gap 2 set the merged image and
            // the spacing between tiles.
            String[] signParams = SignatureUtils.getSignParams();
            com.othershe.combinebitmap.CombineBitmap.init(BaseApplication.getContext())
                    .setLayoutManager(new com.othershe.combinebitmap.layout.WechatLayoutManager())
                    .addHeader("h_open_uid", UserCookies.getUserInfo().getUserId())
                    .addHeader("param", signParams[1])
                    .addHeader("sign", signParams[2])
                    .setSize(180)
                    .setGap(2)
                    .setUrls(urls) // 设置要合并的网络图片url数组
                    .setPlaceholder(R.drawable.common_icon_default_group)
                    .setOnProgressListener(new com.othershe.combinebitmap.listener.OnProgressListener() {
                        @Override
                        public void onComplete(Bitmap two) {
                            // The bitmap is applied only if the view's tag still equals this JSON.
                            // It is then cached under that JSON so the next call for the same
                            // group hits getCachedBitmap.
                            if (imageView.getTag(R.id.tag_group_image) != null && imageView.getTag(R.id.tag_group_image).equals(imgUrl)) {
                                imageView.setImageBitmap(two);
                                cacheBitmap(two, imgUrl);
                            }
                        }

                        @Override
                        public void onStart() {
                        }
                    }).build();
        } catch (Exception e) {
            // If building or starting the merge throws, the default group icon is loaded instead.
            loadResource(imageView, R.drawable.common_icon_default_group);
        }
    }

    // ==================== 其他名称 ====================

    /** Cover image; same as loadImageWithDefault. */
    public static void loadCover(ImageView imageView, String url) {
        loadImageWithDefault(imageView, url);
    }

    /** Local file; same as loadFile. */
    public static void loadLocal(ImageView imageView, String path) {
        loadFile(imageView, path);
    }

    /** Local file; same as loadFile. */
    public static void loadLocalImage(ImageView imageView, String path) {
        loadFile(imageView, path);
    }

    /** Animated GIF from a URL or a local path. */
    public static void loadGifImage(ImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) return;
        // A url starting with "http" becomes a signed GlideUrl; anything else is treated as a
        // local file path and is never formatted. asGif makes the load fail on data that is not a
        // GIF.
        Object source = url.startsWith("http") ? toGlideUrl(url) : new File(url);
        Glide.with(BaseApplication.getContext()).asGif().load(source).into(imageView);
    }

    /** Same as loadPlaceholderSized. */
    public static void loadResizedImage(ImageView imageView, String url, int width, int height) {
        loadPlaceholderSized(imageView, url, width, height);
    }

    /** Same as loadImageRounded (corner radii top-left, top-right, bottom-left, bottom-right). */
    public static void loadRoundCornerImage(ImageView imageView, String url, int tl, int tr, int bl, int br) {
        loadImageRounded(imageView, url, tl, tr, bl, br);
    }

    public static void loadRoundImage(ImageView imageView, String url, int tl, int tr, int bl, int br) {
        loadImageRounded(imageView, url, tl, tr, bl, br);
    }

    public static void loadRoundedImage(ImageView imageView, String url, int tl, int tr, int bl, int br) {
        loadImageRounded(imageView, url, tl, tr, bl, br);
    }

    /** The image id is resolved like any other path (resolveUrl). */
    public static void loadRoundImageByUuid(ImageView imageView, String uuid, int tl, int tr, int bl, int br) {
        // An empty tag goes to resolveUrl, so a non-http uuid is formatted with "" as its first
        // argument before being loaded like any other url.
        loadImageRounded(imageView, resolveUrl("", uuid), tl, tr, bl, br);
    }
}

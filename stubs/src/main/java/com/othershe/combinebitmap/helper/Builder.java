// Stand-in for the app's fork of CombineBitmap's Builder (not served; CombineBitmap.init(context)
// makes one): setLayoutManager, addHeader(key, value) = request header (fork), setSize (dp),
// setGap (dp), setUrls, setPlaceholder (drawable, or background colour when it is not a resource),
// setOnProgressListener, build. Downloads the images on a worker thread, draws them into one bitmap
// and hands it to the listener on the main thread.
package com.othershe.combinebitmap.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * build() reports onStart on the calling thread, then loads the bitmaps on a shared two-thread
 * pool. http URLs are fetched with the added headers; any other non-empty string is decoded as a
 * local file. A failed load takes the placeholder drawable's bitmap, and when the placeholder is
 * not a drawable resource it is used as the background colour instead. The layout manager combines
 * the bitmaps, and the result is posted to onComplete on the main thread; nothing is cached
 * between builds.
 */
public class Builder {
    private static final ExecutorService WORKER = Executors.newFixedThreadPool(2);

    private final Context context;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private WechatLayoutManager layoutManager = new WechatLayoutManager();
    private int sizeDp = 100;
    private int gapDp;
    private String[] urls = new String[0];
    private int placeholder;
    private OnProgressListener listener;

    public Builder(Context context) {
        this.context = context.getApplicationContext();
    }

    public Builder setLayoutManager(WechatLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public Builder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Builder setSize(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    public Builder setGap(int gapDp) {
        this.gapDp = gapDp;
        return this;
    }

    public Builder setUrls(String... urls) {
        this.urls = urls;
        return this;
    }

    public Builder setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public Builder setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public void build() {
        final int size = Utils.dp2px(context, sizeDp);
        final int gap = Utils.dp2px(context, gapDp);
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onStart();
        }
        WORKER.execute(() -> {
            int cell = Math.max(1, size / 2);
            Bitmap fallback = placeholderBitmap(cell);
            Bitmap[] bitmaps = new Bitmap[urls.length];
            for (int i = 0; i < urls.length; i++) {
                Bitmap loaded = load(urls[i]);
                bitmaps[i] = loaded != null ? loaded : fallback;
            }
            int bgColor = fallback == null && placeholder != 0 ? placeholder : Color.parseColor("#DDDDDD");
            Bitmap combined = layoutManager.combineBitmap(size, gap, bgColor, bitmaps);
            main.post(() -> {
                if (listener != null) {
                    listener.onComplete(combined);
                }
            });
        });
    }

    private Bitmap placeholderBitmap(int cell) {
        if (placeholder == 0) {
            return null;
        }
        try {
            Drawable d = context.getResources().getDrawable(placeholder, null);
            Bitmap bitmap = Bitmap.createBitmap(cell, cell, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, cell, cell);
            d.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private Bitmap load(String url) {
        if (url == null || !url.startsWith("http")) {
            return url != null && !url.isEmpty() ? BitmapFactory.decodeFile(url) : null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

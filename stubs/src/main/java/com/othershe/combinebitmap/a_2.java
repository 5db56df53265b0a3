// Stand-in for the app's fork of CombineBitmap's builder (obfuscated a, a_2 after decompiling; not
// served): a(context)=init, a(layoutManager), a(key, value)=request header (fork), a(int)=size in dp,
// b(int)=gap in dp, a(String[])=urls, c(int)=placeholder drawable (or background colour when it is
// not a resource), a(listener), a()=build. Downloads the images on a worker thread, draws them into
// one bitmap and hands it to the listener on the main thread.
package com.othershe.combinebitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.othershe.combinebitmap.b.g;
import com.othershe.combinebitmap.c.c;
import com.othershe.combinebitmap.d.b;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {
    private static final ExecutorService WORKER = Executors.newFixedThreadPool(2);

    private final Context context;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private c layoutManager = new c();
    private int sizeDp = 100;
    private int gapDp;
    private String[] urls = new String[0];
    private int placeholder;
    private b listener;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public a_2 a(c layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public a_2 a(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public a_2 a(int sizeDp) {
        this.sizeDp = sizeDp;
        return this;
    }

    public a_2 b(int gapDp) {
        this.gapDp = gapDp;
        return this;
    }

    public a_2 a(String... urls) {
        this.urls = urls;
        return this;
    }

    public a_2 c(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public a_2 a(b listener) {
        this.listener = listener;
        return this;
    }

    public void a() {
        final int size = g.a(context, sizeDp);
        final int gap = g.a(context, gapDp);
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.a();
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
            Bitmap combined = layoutManager.a(size, gap, bgColor, bitmaps);
            main.post(() -> {
                if (listener != null) {
                    listener.a(combined);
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

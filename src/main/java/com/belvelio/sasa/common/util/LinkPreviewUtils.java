/*
 * Fetches a page's title and first image URL with Jsoup on an io thread and delivers the result on
 * the main thread through OnResultListener. The last successful result is kept as a single
 * HtmlParseBean in KeyboardHeightCache, looked up by class, so only one URL is cached at a time. A
 * cached result for the same URL younger than two hours is returned at once and refreshed
 * silently; otherwise the listener waits for the network.
 */
package com.belvelio.sasa.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belvelio.sasa.common.bean.HtmlParseBean;
import com.belvelio.sasa.common.user.KeyboardHeightCache;

import java.io.IOException;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 链接预览解析工具类：抓取网页标题与首张图片。
 */
public class LinkPreviewUtils {
    /**
     * 链接解析结果回调
     */
    public interface OnResultListener {
        void onResult(HtmlParseBean htmlParseBean);
    }

    /**
     * 获取链接信息
     */
    public static void fetchLinkInfo(final String url, final OnResultListener onResultListener) {
        // A null or empty url calls back synchronously with a bean holding only that url, with no
        // network access.
        if (TextUtils.isEmpty(url)) {
            if (onResultListener != null) {
                onResultListener.onResult(new HtmlParseBean(url));
            }
            return;
        }
        HtmlParseBean htmlParseBean = KeyboardHeightCache.getInstance().get(HtmlParseBean.class);
        if (htmlParseBean != null && htmlParseBean.getUrl().equals(url)) {
            // Two hours is 2*60*60*1000 = 7,200,000 ms. A bean parsed 90 minutes ago is returned
            // at once, and the refresh passes a null listener so the caller is not called twice
            // while the cache still updates.
            long duration = 2 * 60 * 60 * 1000;
            long timeDiff = System.currentTimeMillis() - htmlParseBean.getParseTime();
            if (timeDiff < duration) {
                if (onResultListener != null) {
                    onResultListener.onResult(htmlParseBean);
                }
                fetchLinkInfoAsync(url, null);
            } else {
                fetchLinkInfoAsync(url, onResultListener);
            }
        } else {
            fetchLinkInfoAsync(url, onResultListener);
        }
    }

    @SuppressLint("CheckResult")
    private static void fetchLinkInfoAsync(String url, final OnResultListener onResultListener) {
        // On any error the listener receives a bare bean for the url, and that bean is not written
        // to the cache.
        Observable.create(e -> parseLinkInfo(url, e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverLinkInfo(onResultListener, o), throwable -> {
                    if (onResultListener != null) {
                        onResultListener.onResult(new HtmlParseBean(url));
                    }
                });
    }

    private static void parseLinkInfo(String url, ObservableEmitter<Object> e) throws Exception {
        HtmlParseBean bean = new HtmlParseBean(url);
        try {
            // Timeout is 5000 ms. "abs:src" resolves a relative image src against the page, and a
            // page without img tags gives an empty icon. IOException, including a malformed URL,
            // still emits a bean titled with the url.
            Document doc = Jsoup.parse(new URL(url), 5000);
            String title = doc.head().select("title").text();
            Elements imgs = doc.select("img");
            bean.setIcon(imgs.size() > 0 ? imgs.get(0).attr("abs:src") : "");
            bean.setTitle(title);
            e.onNext(bean);
        } catch (IOException ioe) {
            bean.setIcon("");
            bean.setTitle(url);
            e.onNext(bean);
        }
    }

    private static void deliverLinkInfo(OnResultListener onResultListener, Object o) throws Exception {
        HtmlParseBean parseBean = (HtmlParseBean) o;
        // Stamps the parse time and overwrites the single cached bean, so the two-hour check in
        // fetchLinkInfo counts from the last successful fetch.
        parseBean.setParseTime(System.currentTimeMillis());
        KeyboardHeightCache.getInstance().put(parseBean);

        if (onResultListener != null) {
            onResultListener.onResult(parseBean);
        }
    }
}

/*
 * Fetches a web page's title and first image URL for a piece of text, and delivers them as an
 * HtmlParseBean to a callback on the main thread. loadPreview can answer at once from the single
 * bean kept in KeyboardHeightCache, and in every non-empty case it also starts a background fetch.
 * The fetch runs Jsoup on the io scheduler. onFetchSuccess then stamps the parse time, stores the
 * bean in that cache and calls back. Only one bean is cached, so a different URL replaces the
 * previous one.
 */
package com.belvelio.sasa.common.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.belvelio.sasa.common.bean.HtmlParseBean;
import com.belvelio.sasa.common.user.KeyboardHeightCache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 网页预览解析
 */
public class LinkPreviewLoader {
    
    /**
     * Holds the Disposable of the most recent fetch; each new fetch replaces it.
     */
    private static Disposable subscription;
    
    public interface LinkPreviewCallback {
        
        void onResult(HtmlParseBean bean);
    }
    
    public static void loadPreview(String text, LinkPreviewCallback callback) {

        // Empty or null text calls back at once with a bean built from that text, and nothing is
        // fetched.
        if (TextUtils.isEmpty(text)) {
            if (callback != null) {
                callback.onResult(new HtmlParseBean(text));
            }
            return;
        }

        HtmlParseBean bean = KeyboardHeightCache.getInstance().getObject(HtmlParseBean.class);
        
        // A cached bean is returned only when its URL matches and it was parsed less than two
        // hours (7,200,000 ms) ago. The refetch then only refreshes the cache, with no callback.
        if (bean != null && bean.getUrl().equals(text) && System.currentTimeMillis() - bean.getParseTime() < 1000 * 60 * 60 * 2) {
            if (callback != null) {
                callback.onResult(bean);
            }
            subscribePreview(text, null);
        } else {
            subscribePreview(text, callback);
        }
    }

    @SuppressLint("CheckResult")
    private static void subscribePreview(String text, LinkPreviewCallback callback) {
        
            // Observable.create runs fetchPreview on an io thread. Results go to onFetchSuccess
            // and errors to onFetchError, both on the main thread.
            subscription = Observable.create(t -> fetchPreview(text, t))
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(object1 -> onFetchSuccess(callback, object1), throwable -> onFetchError(text, callback, throwable));
    }

    private static void fetchPreview(String text, ObservableEmitter t) throws Exception {
        
        HtmlParseBean tempBean = new HtmlParseBean(text);

        try {
            String url = (text.startsWith("http://") || text.startsWith("https://")) ? text : "http://" + text;
            // Jsoup fetches and parses the page with a 5000 ms timeout.
            Document doc = Jsoup.parse(new URL(url), 5000);
            String title = doc.head().select("title").text();
            Elements elements = doc.select("img");
            // abs:src resolves the first img element's src against the page URL. A page with no
            // images gives an empty icon.
            tempBean.setIcon(elements.size() > 0 ? elements.get(0).attr("abs:src") : "");
            tempBean.setTitle(title);
            t.onNext(tempBean);

        } catch (IOException e) {
            Log.e("zxz", ThrowableFormatter.getFullStackTrace(e));

            // An IO failure, including a timeout or a malformed URL, still emits a bean with an
            // empty title and icon. That bean goes through onFetchSuccess and is cached like a
            // success.
            tempBean.setIcon("");
            tempBean.setTitle("");
            t.onNext(tempBean);
        }
    }

    private static void onFetchSuccess(LinkPreviewCallback callback, Object t) throws Exception {
        
        HtmlParseBean bean = (HtmlParseBean) t;
        // loadPreview's two-hour freshness check compares against the time stamped here.
        bean.setParseTime(System.currentTimeMillis());

        KeyboardHeightCache.getInstance().putObject(bean);

        if (callback != null) {
            callback.onResult(bean);
        }
    }

    private static void onFetchError(String text, LinkPreviewCallback callback, Throwable throwable) throws Exception {
        
        Log.e("zxz", ThrowableFormatter.getFullStackTrace(throwable));
        // Only errors that are not IOExceptions reach this point, and the error bean is not
        // cached.
        HtmlParseBean errorBean = new HtmlParseBean();
        errorBean.setIcon("");
        errorBean.setTitle("");
        errorBean.setUrl(text);

        if (callback != null) {
            callback.onResult(errorBean);
        }
    }
}

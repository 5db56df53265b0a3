// Stand-in for the phone's web engine (Chromium's WebView runs a page's scripts; Robolectric's WebView only records
// what it was asked to load): a Robolectric shadow registered for every run in src/test/resources/robolectric.properties.
// It fetches an http(s) page the app loads, runs the page's inline scripts with Rhino, with the objects the app added
// by addJavascriptInterface (their @JavascriptInterface methods) under their names, and runs what the app evaluates
// in the same page. No DOM: a page's script sees `window`, `location` (setting its href navigates, asking the app's
// WebViewClient first, as a link does) and the bridges. Scripts and bridge calls run on the main thread.
package com.belvelio.sasa.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {

    private static final Pattern INLINE_SCRIPT = Pattern.compile("<script(?![^>]*\\bsrc=)[^>]*>(.*?)</script>",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView web;
    private final Map<String, Object> bridges = new LinkedHashMap<>();
    /** The page's global object; null until a page with scripts was loaded. */
    private ScriptableObject page;
    private String pageUrl;
    private int loads;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridges.put(name, object);
    }

    @Implementation
    @Override
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        bridges.remove(name);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        if (url != null && url.startsWith("javascript:")) {
            run(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, headers);
        if (url == null || !url.matches("(?i)https?://.*") || !web.getSettings().getJavaScriptEnabled()) {
            return;
        }
        int load = ++loads;
        String cookies = CookieManager.getInstance().getCookie(url);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String html = fetch(url, cookies);
            main.post(() -> {
                if (load == loads && html != null) {
                    pageUrl = url;
                    open(html);
                }
            });
        }, "web-engine").start();
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        Object result = run(script);
        if (resultCallback != null) {
            resultCallback.onReceiveValue(result == null ? "null" : String.valueOf(result));
        }
    }

    private static String fetch(String url, String cookies) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            String type = String.valueOf(connection.getContentType());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(body);
                }
            }
            return type.contains("html") ? body.toString(StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            Log.w("WebEngine", "could not load " + url + ": " + e);
            return null;
        }
    }

    /** A new page: a new global object with the bridges, then its inline scripts in order. */
    private void open(String html) {
        Context cx = enter();
        try {
            page = cx.initStandardObjects();
            ScriptableObject.putProperty(page, "window", page);
            ScriptableObject.putProperty(page, "location", new Location());
            for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
                ScriptableObject.putProperty(page, bridge.getKey(), bridgeObject(page, bridge.getValue()));
            }
        } finally {
            Context.exit();
        }
        Matcher scripts = INLINE_SCRIPT.matcher(html);
        while (scripts.find()) {
            run(scripts.group(1));
        }
    }

    /** Runs a script in the page; its result as JSON text (null when nothing was loaded or the script failed). */
    private String run(String script) {
        if (page == null) {
            return null;
        }
        Context cx = enter();
        try {
            Object result = cx.evaluateString(page, script, "page", 1, null);
            return result instanceof Undefined ? "null" : String.valueOf(NativeJSON.stringify(cx, page, result, null, null));
        } catch (RuntimeException e) {
            // what a page's console shows; the app goes on
            Log.w("WebEngine", "script error: " + e.getMessage());
            return null;
        } finally {
            Context.exit();
        }
    }

    /** The page's location: its href is the page's address; setting it navigates there. */
    private final class Location extends ScriptableObject {
        @Override
        public String getClassName() {
            return "Location";
        }

        @Override
        public Object get(String name, Scriptable start) {
            return "href".equals(name) ? pageUrl : super.get(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            if (!"href".equals(name)) {
                super.put(name, start, value);
                return;
            }
            String target = java.net.URI.create(pageUrl).resolve(Context.toString(value)).toString();
            new Handler(Looper.getMainLooper()).post(() -> {
                WebViewClient client = getWebViewClient();
                if (client == null || !client.shouldOverrideUrlLoading(web, target)) {
                    web.loadUrl(target);
                }
            });
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    /** The object a page sees for a bridge: one function for each of its @JavascriptInterface methods. */
    private static Scriptable bridgeObject(Scriptable scope, Object bridge) {
        NativeObject object = new NativeObject();
        object.setParentScope(scope);
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            String name = method.getName();
            object.put(name, object, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    for (Method m : bridge.getClass().getMethods()) {
                        if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                                && m.getParameterCount() == args.length) {
                            try {
                                return Context.javaToJS(m.invoke(bridge, toJava(m.getParameterTypes(), args)), scope);
                            } catch (ReflectiveOperationException e) {
                                throw Context.reportRuntimeError("bridge call " + name + " failed: " + e.getCause());
                            }
                        }
                    }
                    throw Context.reportRuntimeError("no bridge method " + name + " with " + args.length + " arguments");
                }
            });
        }
        return object;
    }

    private static Object[] toJava(Class<?>[] types, Object[] args) {
        Object[] java = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (t == String.class) {
                java[i] = a == null || a instanceof Undefined ? null : Context.toString(a);
            } else if (t == int.class || t == Integer.class) {
                java[i] = (int) Context.toNumber(a);
            } else if (t == long.class || t == Long.class) {
                java[i] = (long) Context.toNumber(a);
            } else if (t == double.class || t == Double.class) {
                java[i] = Context.toNumber(a);
            } else if (t == boolean.class || t == Boolean.class) {
                java[i] = Context.toBoolean(a);
            } else {
                java[i] = Context.jsToJava(a, t);
            }
        }
        return java;
    }
}

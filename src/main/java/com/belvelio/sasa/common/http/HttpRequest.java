/*
 * Describes one REST call and turns it into an OkHttp Request. Factories either fix the host or
 * leave it to hostForPath, which picks it from the path's first segment. Builder-style setters
 * fill the parameters and choose GET or POST, signing, caching and delivery options, which
 * HttpClient and HttpManager read. build() freezes the JSON body and headers once, so the body
 * sent and the headers signed over it agree; the setters that change them clear the frozen copy.
 */
package com.belvelio.sasa.common.http;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One call to an app REST service: host, path, parameters and the options that shape it.
 * Parameters go out as a JSON body (POST) or as the query string (GET). The reply is the
 * envelope {code, msg, data} that BaseResp reads.
 */
public class HttpRequest {

    /**
     * Content type of every POST body.
     */
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The safeKey is 16 characters drawn from these 62 letters and digits with SecureRandom.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    // mode values taken by setMethod/setMode/setEncryptType...
    private static final int MODE_GET = 0;
    /**
     * Values of setMethod and its aliases; any other value leaves the request as it is.
     */
    private static final int MODE_POST = 2;
    private static final int MODE_SIGNED = 4;

    /** null: the host is picked from the path's service prefix when the request is sent */
    private final String host;
    private final String path;
    /**
     * Parameters in insertion order; adding a key again replaces its value in place.
     */
    private final JsonObject params = new JsonObject();
    /**
     * false by default, so a request is a POST unless asGet or a GET factory is used.
     */
    private boolean get;
    private boolean signed;
    private boolean cacheable;
    private boolean silent;
    private boolean showLoading;
    private int timeout;
    private int retryCount;
    private int priority;
    /**
     * Null or empty means the device clock is used when headers are built.
     */
    private String timestamp;
    private String safeKey;
    private String cacheKey;
    /**
     * builtHeaders and builtBody are the frozen output of build(); builtBody null means not built
     * yet, or changed since.
     */
    private Map<String, String> builtHeaders;
    private String builtBody;

    public HttpRequest(String host, String path) {
        this.host = host;
        // A null path becomes "", so getUrl then returns the bare host.
        this.path = path == null ? "" : path;
    }

    // ---------- factories ----------

    /** Main API, or the service the path names (/watch/, /live-agora/, /podcast/ ...). */
    public static HttpRequest create(String path) {
        // No host: getUrl resolves it from the path prefix when the request is sent.
        return new HttpRequest(null, path);
    }

    /**
     * of, build, newRequest, forPath, createPost, post and ofJson are all the same as create.
     */
    public static HttpRequest of(String path) {
        return create(path);
    }

    public static HttpRequest build(String path) {
        return create(path);
    }

    public static HttpRequest newRequest(String path) {
        return create(path);
    }

    public static HttpRequest forPath(String path) {
        return create(path);
    }

    public static HttpRequest createPost(String path) {
        return create(path);
    }

    public static HttpRequest post(String path) {
        return create(path);
    }

    public static HttpRequest ofJson(String path) {
        return create(path);
    }

    /**
     * Same as create, switched to GET; createGet and query are its aliases.
     */
    public static HttpRequest get(String path) {
        return create(path).asGet();
    }

    public static HttpRequest createGet(String path) {
        return get(path);
    }

    public static HttpRequest query(String path) {
        return get(path);
    }

    /**
     * A GET with sign headers; the sign covers the parameters' JSON text even though they travel
     * in the query.
     */
    public static HttpRequest getWithSign(String path) {
        return get(path).setSigned();
    }

    /**
     * The factories from here on fix the host to an AppConfig value and skip the prefix lookup;
     * forMoment and createVideo use the same host that hostForPath falls back to.
     */
    public static HttpRequest forMoment(String path) {
        return new HttpRequest(AppConfig.osVersion, path);
    }

    public static HttpRequest createVideo(String path) {
        return new HttpRequest(AppConfig.osVersion, path);
    }

    public static HttpRequest forWatch(String path) {
        return new HttpRequest(AppConfig.buildFlavor, path);
    }

    public static HttpRequest createWatch(String path) {
        return forWatch(path);
    }

    public static HttpRequest newWatchRequest(String path) {
        return forWatch(path);
    }

    public static HttpRequest forWatchFile(String path) {
        return new HttpRequest(AppConfig.serverHost, path);
    }

    public static HttpRequest forLive(String path) {
        return new HttpRequest(AppConfig.macAddress, path);
    }

    public static HttpRequest createLive(String path) {
        return forLive(path);
    }

    public static HttpRequest forLiveAgora(String path) {
        return forLive(path);
    }

    public static HttpRequest newLiveRequest(String path) {
        return forLive(path);
    }

    public static HttpRequest createSmpApi(String path) {
        return new HttpRequest(AppConfig.locale, path);
    }

    // ---------- parameters ----------

    public HttpRequest addParam(String key, Object value) {
        // org.json values are reparsed as JSON so they nest as objects or arrays; other values go
        // through Gson, which turns a null into JSON null.
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            params.add(key, JsonParser.parseString(value.toString()));
        } else {
            params.add(key, GSON.toJsonTree(value));
        }
        // Clears the frozen body so the next build recomputes body, timestamp and sign.
        builtBody = null;
        return this;
    }

    public HttpRequest param(String key, Object value) {
        return addParam(key, value);
    }

    public HttpRequest put(String key, Object value) {
        return addParam(key, value);
    }

    public HttpRequest add(String key, Object value) {
        return addParam(key, value);
    }

    /** Copies the fields of a bean, a Map or an org.json.JSONObject into the parameters. */
    public HttpRequest setParams(Object bean) {
        JsonElement tree;
        if (bean instanceof org.json.JSONObject) {
            tree = JsonParser.parseString(bean.toString());
        } else {
            tree = GSON.toJsonTree(bean);
        }
        // Anything that is not a JSON object, such as null, a list or a plain string, adds
        // nothing; keys already present are overwritten.
        if (tree != null && tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        }
        builtBody = null;
        return this;
    }

    public HttpRequest setBody(Object bean) {
        return setParams(bean);
    }

    public HttpRequest body(Object bean) {
        return setParams(bean);
    }

    /** Parameters go out as the query string of a GET. */
    public HttpRequest params() {
        return asGet();
    }

    // ---------- method ----------

    public HttpRequest asGet() {
        // Method changes leave the frozen body alone, since body and headers do not depend on the
        // method.
        get = true;
        return this;
    }

    public HttpRequest useGetMethod() {
        return asGet();
    }

    public HttpRequest setGet(boolean get) {
        // setGet(true) means setPost(false), that is GET.
        return setPost(!get);
    }

    /** Parameters are appended to the path as its query (a GET). */
    public HttpRequest appendPath() {
        return asGet();
    }

    public HttpRequest addParams() {
        return asGet();
    }

    public HttpRequest post() {
        get = false;
        return this;
    }

    public HttpRequest usePost() {
        return post();
    }

    public HttpRequest setPost() {
        return post();
    }

    public HttpRequest setPost(boolean post) {
        get = !post;
        return this;
    }

    /**
     * true gives POST with the JSON body, false gives GET; setJson and setJsonBody behave the
     * same.
     */
    public HttpRequest setPostJson(boolean json) {
        return setPost(json);
    }

    public HttpRequest setJson(boolean json) {
        return setPost(json);
    }

    public HttpRequest setJsonBody(boolean json) {
        return setPost(json);
    }

    public HttpRequest setJsonBody() {
        return post();
    }

    /**
     * 0: GET with the parameters in the query; 2: POST; 4: POST signed with the timestamp.
     * Other values (a service's own body types) keep the method chosen so far.
     */
    public HttpRequest setMethod(int mode) {
        // Example: setMethod(4) makes a signed POST; a later setMethod(0) switches to GET but
        // leaves signing on. Modes 1 and 3 change nothing.
        if (mode == MODE_GET) {
            get = true;
        } else if (mode == MODE_POST) {
            get = false;
        } else if (mode == MODE_SIGNED) {
            get = false;
            signed = true;
            builtBody = null;
        }
        return this;
    }

    public HttpRequest setMode(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setEncryptType(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setContentType(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setRequestType(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setVersion(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setServiceType(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setType(int mode) {
        return setMethod(mode);
    }

    public HttpRequest type(int mode) {
        return setMethod(mode);
    }

    public HttpRequest withMode(int mode) {
        return setMethod(mode);
    }

    public HttpRequest setRequestMode(int mode) {
        return setMethod(mode);
    }

    // ---------- signing ----------

    /** Adds timestamp, safeKey and sign headers computed over the body. */
    public HttpRequest setSigned() {
        signed = true;
        builtBody = null;
        return this;
    }

    /**
     * false turns signing off; the frozen headers are dropped either way so the next build
     * matches.
     */
    public HttpRequest setSigned(boolean sign) {
        signed = sign;
        builtBody = null;
        return this;
    }

    public HttpRequest setFlag(boolean sign) {
        return setSigned(sign);
    }

    public HttpRequest withFlag(boolean sign) {
        return setSigned(sign);
    }

    public HttpRequest setSecure(boolean sign) {
        return setSigned(sign);
    }

    public HttpRequest setEncrypt(boolean sign) {
        return setSigned(sign);
    }

    public HttpRequest setNewApi(boolean sign) {
        return setSigned(sign);
    }

    public HttpRequest setEnabled(boolean sign) {
        return setSigned(sign);
    }

    public HttpRequest encrypt() {
        return setSigned();
    }

    public HttpRequest prepare() {
        return setSigned();
    }

    /** Server time (from /common/timestamp) to sign with instead of the device clock. */
    public HttpRequest setTimestamp(String timestamp) {
        // Clears the frozen headers, so a timestamp set after an earlier build is still used.
        this.timestamp = timestamp;
        builtBody = null;
        return this;
    }

    /** Random key of this request; sent RSA-encrypted in the safeKey header of signed requests. */
    public String getSafeKey() {
        // Made once and kept, so the encrypted safeKey header and the sign input use the same key.
        if (safeKey == null) {
            StringBuilder sb = new StringBuilder(16);
            for (int i = 0; i < 16; i++) {
                sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            }
            safeKey = sb.toString();
        }
        return safeKey;
    }

    // ---------- login token ----------

    /** Marks the request as one the server checks the token of; the token goes with every request while a user is signed in. */
    public HttpRequest setNeedToken(boolean need) {
        return this;
    }

    public HttpRequest needToken(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest needsToken(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest withToken(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest setAuth(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest needAuth(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest withAuth(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest setNeedAuth(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest setAuthRequired(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest setNeedLogin(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest needLogin(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest setWithToken(boolean need) {
        return setNeedToken(need);
    }

    public HttpRequest requireAuth(boolean need) {
        return setNeedToken(need);
    }


    // ---------- cache ----------

    /** A stored copy of the last good reply is delivered first, then the network reply. */
    public HttpRequest setCacheable(boolean cache) {
        // HttpClient reads this to deliver the stored copy first and to store each code-200 reply
        // under getCacheKey.
        cacheable = cache;
        return this;
    }

    public HttpRequest setCache(boolean cache) {
        return setCacheable(cache);
    }

    public HttpRequest useCache(boolean cache) {
        return setCacheable(cache);
    }

    public HttpRequest setUseCache(boolean cache) {
        return setCacheable(cache);
    }

    public HttpRequest setNeedCache(boolean cache) {
        return setCacheable(cache);
    }

    public HttpRequest cache(boolean cache) {
        return setCacheable(cache);
    }

    public HttpRequest cache() {
        return setCacheable(true);
    }

    public HttpRequest setCacheEnabled(boolean cache) {
        return setCacheable(cache);
    }

    public HttpRequest setLoadCache(boolean cache) {
        return setCacheable(cache);
    }

    /** The first page of a list is cached and shown at once the next time. */
    public HttpRequest setFirstPage(boolean firstPage) {
        // Same flag as setCacheable: true for a first page, false for later pages; setRefresh
        // behaves the same.
        return setCacheable(firstPage);
    }

    public HttpRequest setRefresh(boolean firstPage) {
        return setCacheable(firstPage);
    }

    /** Stores the reply under this key instead of one derived from URL and parameters. */
    public HttpRequest setCacheKey(String key) {
        cacheKey = key;
        return this;
    }

    /**
     * Keys are joined with "|": {"a", "b"} gives the key "a|b".
     */
    public HttpRequest setCacheKeys(String[] keys) {
        return setCacheKey(String.join("|", keys));
    }

    public HttpRequest tags(String[] keys) {
        return setCacheKey(String.join("|", keys));
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public String getCacheKey() {
        if (cacheKey != null) {
            return cacheKey;
        }
        // MD5 of the full URL, "?" and the parameters' JSON: getUrl() "H/list" with {"page":1}
        // hashes H/list?{"page":1}. Headers, timestamp and sign are not part of it, so the same
        // call maps to the same key each time.
        return MD5Utils.md5LowerCase(getUrl() + "?" + params);
    }

    // ---------- delivery ----------

    /** No toast when the network fails. */
    public HttpRequest setSilent(boolean silent) {
        // Read by HttpClient and HttpCallback before showing the network toast; the -2 reply is
        // delivered either way.
        this.silent = silent;
        return this;
    }

    public HttpRequest silent(boolean silent) {
        return setSilent(silent);
    }

    public HttpRequest silent() {
        return setSilent(true);
    }

    public boolean isSilent() {
        return silent;
    }

    /** HttpClient shows the loading dialog over the activity in front until the reply. */
    public HttpRequest setShowLoading(boolean show) {
        // A cached reply leaves the dialog up; the network outcome or dispose hides it.
        showLoading = show;
        return this;
    }

    public HttpRequest showLoading(boolean show) {
        return setShowLoading(show);
    }

    public HttpRequest setLoading(boolean show) {
        return setShowLoading(show);
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    /** Whole-call timeout in seconds; 0 keeps the client's timeouts. */
    public HttpRequest setTimeout(int seconds) {
        // Applied by HttpClient as OkHttp's call timeout, which covers the whole call; values of 0
        // or below are ignored.
        timeout = seconds;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public HttpRequest setTimeoutSec(int seconds) {
        return setTimeout(seconds);
    }

    /** Extra attempts after a failed connection. */
    public HttpRequest setRetryCount(int count) {
        // 2 allows up to three attempts in all; only IOExceptions lead to a retry, error replies
        // never do.
        retryCount = count;
        return this;
    }

    public HttpRequest setRetry(int count) {
        return setRetryCount(count);
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Higher runs first when HttpManager has more requests waiting than threads. */
    public HttpRequest setPriority(int priority) {
        // HttpManager's queue compares this; HttpClient.sendRequest itself starts a call at once
        // whatever the priority.
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    // ---------- what goes on the wire ----------

    /** Freezes body and headers (timestamp, sign), so repeated getters agree. */
    public HttpRequest build() {
        // The first call builds; later calls return the same body and headers until a setter
        // clears builtBody, so getHeaders, getBody and toOkHttpRequest agree.
        if (builtBody == null) {
            builtBody = GSON.toJson(params);
            builtHeaders = buildHeaders(builtBody);
        }
        return this;
    }

    public String getPath() {
        return path;
    }

    /** Full URL: host + path; a path that is already a URL is used as it is. */
    public String getUrl() {
        // An absolute path ignores both the host and the prefix lookup.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // An explicit host wins over the prefix: forWatch("/podcast/x") still goes to
        // AppConfig.buildFlavor.
        String base = host != null ? host : hostForPath(path);
        return base + path;
    }

    public Map<String, String> getHeaders() {
        build();
        return builtHeaders;
    }

    public RequestBody getBody() {
        build();
        // A new RequestBody over the frozen text on each call.
        return RequestBody.create(JSON, builtBody);
    }

    public RequestBody getParams() {
        return getBody();
    }

    /** The OkHttp request for this call. */
    public Request toOkHttpRequest() {
        build();
        Request.Builder builder = new Request.Builder();
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, which HttpClient
        // turns into code -1.
        if (get) {
            HttpUrl url = HttpUrl.get(getUrl());
            HttpUrl.Builder ub = url.newBuilder();
            for (Map.Entry<String, JsonElement> e : params.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull()) {
                    continue;
                }
                // Primitives go as their plain text (a string without quotes, 5 as "5"), objects
                // and arrays as their JSON text; JSON nulls are left out above.
                ub.addQueryParameter(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            builder.url(ub.build()).get();
        } else {
            // The frozen JSON text, the same text the sign was computed over.
            builder.url(getUrl()).post(RequestBody.create(JSON, builtBody));
        }
        for (Map.Entry<String, String> h : builtHeaders.entrySet()) {
            // header() replaces any header of the same name, so each built header is sent once.
            builder.header(h.getKey(), h.getValue());
        }
        return builder.build();
    }

    private Map<String, String> buildHeaders(String body) {
        // LinkedHashMap keeps the headers in the order added.
        Map<String, String> headers = new LinkedHashMap<>();
        // String.valueOf turns a null value into the text "null" instead of failing.
        headers.put("Language", String.valueOf(DeviceUtils.getLanguage()));
        headers.put("deviceId", String.valueOf(DeviceUtils.getDeviceId()));
        headers.put("osType", AppConfig.platformType);
        headers.put("clientVer", String.valueOf(AppConfig.runMode));
        // userId and token go with every request while a user is logged in.
        if (UserCookies.isLoggedIn()) {
            headers.put("userId", String.valueOf(UserCookies.getUserInfo().getUserId()));
            headers.put("token", String.valueOf(UserCookies.getUserInfo().getToken()));
        }
        if (signed) {
            // Seconds since the epoch unless a server timestamp was set; a clock of 12_345_678 ms
            // gives "12345".
            String ts = timestamp != null && !timestamp.isEmpty()
                    ? timestamp : String.valueOf(System.currentTimeMillis() / 1000);
            headers.put("timestamp", ts);
            // The key goes out encrypted by TokenRequestUtil.encryptParam, while the unencrypted
            // key is part of the sign input below.
            headers.put("safeKey", TokenRequestUtil.encryptParam(getSafeKey()));
            // Body, timestamp and key joined with no separator: body {"a":1}, timestamp "12345"
            // and key K give {"a":1}12345K.
            headers.put("sign", SignatureUtils.signContent(body + ts + getSafeKey()));
        }
        return headers;
    }

    /** Service of a path without an explicit host, from its first segment. */
    static String hostForPath(String path) {
        // The prefixes are checked in turn and the first match wins; each ends in "/", so
        // "/watchlist" matches none and falls to the default.
        if (path.startsWith("/watch-file/")) {
            return AppConfig.serverHost;
        }
        // "/watch/" and "/customer-service/" share the host in AppConfig.buildFlavor.
        if (path.startsWith("/watch/") || path.startsWith("/customer-service/")) {
            return AppConfig.buildFlavor;
        }
        if (path.startsWith("/live-agora/")) {
            return AppConfig.macAddress;
        }
        if (path.startsWith("/podcast/")) {
            return AppConfig.ipAddress;
        }
        if (path.startsWith("/rating/")) {
            return AppConfig.networkType;
        }
        if (path.startsWith("/smp-api/")) {
            return AppConfig.locale;
        }
        // Any other path, including "", uses AppConfig.osVersion, the host of the main API.
        return AppConfig.osVersion;
    }
}

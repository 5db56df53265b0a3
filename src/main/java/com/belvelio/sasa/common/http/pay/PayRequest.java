package com.belvelio.sasa.common.http.pay;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.pay.bean.PayReqBean;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.TokenSignUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A call to the pay gateway (/api-query, /api-trade, /api-operate). The parameters travel
 * AES-encrypted in a signed envelope (PayReqBean: traceid, timestamp, tempkey, content, sign):
 * <ul>
 *   <li>content = AES-CBC of the parameter JSON with key md5(encryptKey);</li>
 *   <li>tempkey = the random encryptKey, RSA-encrypted with the gateway key;</li>
 *   <li>sign over token, tempkey, content, timestamp and traceid, where token is the wallet
 *   account token (domain type 1) or the user's login token (other domain types).</li>
 * </ul>
 * The gateway encrypts its reply with md5(encryptKey) (encrypt type 3).
 */
public class PayRequest {

    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String path;
    private final JsonObject params = new JsonObject();
    private final String encryptKey;
    private int domainType = 1;
    private boolean get;
    private boolean cacheable;
    private boolean retry;
    private PayReqBean envelope;

    private PayRequest(String path) {
        this.path = path;
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        encryptKey = sb.toString();
    }

    public static PayRequest create(String path) {
        return new PayRequest(path);
    }

    public static PayRequest of(String path) {
        return create(path);
    }

    // ---------- parameters ----------

    public PayRequest param(String key, Object value) {
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            params.add(key, JsonParser.parseString(value.toString()));
        } else {
            params.add(key, GSON.toJsonTree(value));
        }
        envelope = null;
        return this;
    }

    public PayRequest addParam(String key, Object value) {
        return param(key, value);
    }

    public PayRequest put(String key, Object value) {
        return param(key, value);
    }

    public PayRequest add(String key, Object value) {
        return param(key, value);
    }

    /** Copies the fields of a bean, a Map or an org.json.JSONObject into the parameters. */
    public PayRequest setBody(Object body) {
        JsonElement tree = body instanceof org.json.JSONObject
                ? JsonParser.parseString(body.toString()) : GSON.toJsonTree(body);
        if (tree != null && tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        }
        envelope = null;
        return this;
    }

    public PayRequest addBody(Object body) {
        return setBody(body);
    }

    public PayRequest withBody(Object body) {
        return setBody(body);
    }

    public PayRequest withParams(Object body) {
        return setBody(body);
    }

    /** A paged list call: carries the app's page size unless the caller set one. */
    public PayRequest setPaging(boolean paging) {
        if (paging && !params.has("pageSize")) {
            param("pageSize", AppConfig.pageSize);
        }
        return this;
    }

    // ---------- options ----------

    /** 1: needs the wallet account token (fetched first when missing); 3: the token call itself. */
    public PayRequest setDomainType(int domainType) {
        this.domainType = domainType;
        envelope = null;
        return this;
    }

    public int getDomainType() {
        return domainType;
    }

    public PayRequest requireAuth(boolean auth) {
        return setDomainType(auth ? 1 : 2);
    }

    public PayRequest enableAuth(boolean auth) {
        return requireAuth(auth);
    }

    public PayRequest setAuthRequired(boolean auth) {
        return requireAuth(auth);
    }

    public PayRequest withAuth(boolean auth) {
        return requireAuth(auth);
    }

    public PayRequest needToken(boolean auth) {
        return requireAuth(auth);
    }

    /** false sends a GET with the envelope in the query. */
    public PayRequest setPost(boolean post) {
        get = !post;
        return this;
    }

    public boolean isGet() {
        return get;
    }

    /** The last good reply is stored and delivered first the next time. */
    public PayRequest setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isUseCache() {
        return cacheable;
    }

    public String getCacheKey() {
        return getUrl() + "?" + GSON.toJson(params);
    }

    /** One more attempt when the connection fails. */
    public PayRequest setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public boolean isRetry() {
        return retry;
    }

    /** Whole-call timeout in seconds. */
    public int getTimeout() {
        return AppConfig.requestTimeoutSec;
    }

    /** Raw error texts reach the user only in debug builds. */
    public boolean isShowError() {
        return AppConfig.isDebugMode;
    }

    public String getRequestName() {
        return path;
    }

    // ---------- envelope ----------

    /** Fixes the envelope (traceid, timestamp, sign), so repeated getters agree. */
    public PayRequest build() {
        if (envelope == null) {
            String key = MD5Utils.md5LowerCase(encryptKey);
            String content = TokenSignUtil.decryptByKeyF(GSON.toJson(params), key);
            String tempKey = CryptoUtil.encryptPayPassword(encryptKey);
            envelope = new PayReqBean(signToken(), tempKey, content);
        }
        return this;
    }

    /** The reply is encrypted with this request's key (type 3). */
    public int getEncryptType() {
        return 3;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getUrl() {
        return AppConfig.osVersion + path;
    }

    public RequestBody getJsonBody() {
        build();
        return RequestBody.create(JSON, GSON.toJson(envelope));
    }

    public Map<String, Object> getQueryParams() {
        build();
        Map<String, Object> query = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(envelope).getAsJsonObject().entrySet()) {
            query.put(e.getKey(), e.getValue().getAsString());
        }
        return query;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        if (UserCookies.isLoggedIn()) {
            headers.put("userId", String.valueOf(UserCookies.getUserInfo().getUserId()));
            headers.put("token", String.valueOf(UserCookies.getUserInfo().getToken()));
        }
        if (domainType == 1) {
            headers.put("accountToken", String.valueOf(PaySharedPrefs.getInstance().getAccountToken()));
        }
        return headers;
    }

    private String signToken() {
        if (domainType == 1) {
            return PaySharedPrefs.getInstance().getAccountToken();
        }
        return UserCookies.isLoggedIn() ? UserCookies.getUserInfo().getToken() : "";
    }
}

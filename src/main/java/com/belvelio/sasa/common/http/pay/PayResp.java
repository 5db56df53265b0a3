/*
 * Wraps one payment response as raw JSON text plus its parsed code and msg, and reads other parts
 * of the body on demand. The string constructor parses at once, while the code/message constructor
 * builds a local error with no body. Each reader reparses respResult with JSONObject and swaps in
 * an empty object, empty list, null or empty string when the body cannot be parsed or the key is
 * absent.
 */
package com.belvelio.sasa.common.http.pay;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class PayResp implements Serializable {

    /**
     * Stays -1 until set; it is also the value used when the body is not valid JSON.
     */
    private int code = -1;
    private String codeMsg;
    private String respResult;
    private boolean isCache;

    public PayResp(int code, String msg) {
        this.code = code;
        this.codeMsg = msg;

        // An empty or missing message is replaced by the "request not completed" string resource.
        if (StringUtils2.isEmpty(msg)) {
            codeMsg = StringUtils2.getString(R.string.common_txt_request_not_completed);
        }
    }

    public PayResp(String respOrigin) {
        this.respResult = respOrigin;
        parserJson();
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    private void parserJson() {
        try {
            JSONObject jsonObject = new JSONObject(respResult);
            // A well-formed body without code gives 0, and one without msg gives an empty string;
            // only a parse failure yields -1 and "Parser Exception".
            code = jsonObject.optInt("code");
            codeMsg = jsonObject.optString("msg");
        } catch (Exception e) {
            code = -1;
            codeMsg = "Parser Exception";
        }
    }

    public boolean isOk() {
        return code == 200;
    }

    public boolean isError(@NonNull int code) {
        return this.code == code;
    }

    public String getMsg() {
        return codeMsg;
    }

    public int getCode() {
        return code;
    }

    public String getRespResult() {
        return respResult;
    }

    public <T> T getData(Class<T> clazz) {
        return getData("result", clazz);
    }

    public <T> T getData(String contentKey, Class<T> clazz) {
        // A missing or non-object key makes optJSONObject return null, and the toString call then
        // throws; this is caught, so the result is an instance parsed from {} with default field
        // values.
        String resp = "{}";
        try {
            JSONObject jsonObject = new JSONObject(respResult);
            resp = jsonObject.optJSONObject(contentKey).toString();
        } catch (Exception e) {

        }
        return new Gson().fromJson(resp, clazz);
    }

    /**
     * Returns the raw value under key, or null when the key is absent or the body cannot be
     * parsed.
     */
    public Object getBasicValue(String key) {
        try {
            JSONObject jsonObject = new JSONObject(respResult);
            return jsonObject.opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads childKey from the result object as a string; a missing result, a missing child or an
     * unparseable body all give "".
     */
    public String getDataBasicValue(String childKey) {
        try {
            JSONObject jsonObject = new JSONObject(respResult);
            return jsonObject.optJSONObject("result").optString(childKey);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Behaves exactly like getDataBasicValue.
     */
    public String getPayBasicValue(String childKey) {
        try {
            JSONObject jsonObject = new JSONObject(respResult);
            return jsonObject.optJSONObject("result").optString(childKey);
        } catch (Exception e) {
            return "";
        }
    }

    public <T> T getList(Type type) {
        return getList("result", type);
    }

    public <T> T getList(String contentKey, Type type) {
        // A missing array falls back to [], so the caller gets an empty list; the cast to T is
        // unchecked, so type must describe a list.
        String resp = "[]";
        try {
            JSONObject jsonObject = new JSONObject(respResult);
            resp = jsonObject.optJSONArray(contentKey).toString();
        } catch (Exception e) {

        }
        ArrayList<?> list = new Gson().fromJson(resp, type);
        if (list == null) list = new ArrayList<>();
        return (T) list;
    }
}

package com.belvelio.sasa.common.http;

import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A reply of the app's services: the HTTP envelope {"code", "msg", "data"} as raw JSON, or an IM
 * (TCP) reply packet with its code and message. Only code 200 counts as success.
 */
public class BaseResp implements Serializable {

    private int code = -1;
    private String msg;
    private String respResult;
    private boolean isCache;
    private transient ReceivePacket receivePacket;

    public BaseResp(String respResult) {
        this.respResult = respResult;
        try {
            JSONObject json = new JSONObject(respResult);
            // a missing "code" reads as 0, which is a failure
            code = json.optInt("code");
            msg = json.has("msg") ? json.optString("msg") : json.optString("message");
        } catch (Exception e) {
            code = -1;
            msg = "Parser Exception";
        }
    }

    public BaseResp(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public BaseResp(int code, String msg, ReceivePacket receivePacket) {
        this(code, msg);
        this.receivePacket = receivePacket;
    }

    public boolean isOk() {
        return code == 200;
    }

    public boolean isError(int code) {
        return this.code == code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRespResult() {
        return respResult;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public ReceivePacket getReceivePacket() {
        return receivePacket;
    }

    /** Body bytes of the IM reply packet (empty for HTTP replies). */
    public byte[] getDataBytes() {
        return receivePacket != null ? receivePacket.getByteArray() : new byte[0];
    }

    /** "data" as an object of the class; a missing "data" gives an empty instance. */
    public <T> T getData(Class<T> clazz) {
        try {
            return new Gson().fromJson(dataJson("{}"), clazz);
        } catch (JsonParseException e) {
            // "data" of another shape than the class
            return null;
        }
    }

    /** "data" as the given (generic) type; null when there is none. */
    public <T> T getDataByType(Type type) {
        return new Gson().fromJson(dataJson("null"), type);
    }

    /** "data" as a list of the given type; never null. */
    public <T> T getList(Type type) {
        String list = "[]";
        try {
            JSONArray array = new JSONObject(respResult).optJSONArray("data");
            if (array != null) {
                list = array.toString();
            }
        } catch (Exception e) {
            // not JSON: empty list
        }
        ArrayList<?> result = new Gson().fromJson(list, type);
        if (result == null) {
            result = new ArrayList<>();
        }
        return (T) result;
    }

    /** A top-level value of the envelope, or null. */
    public Object getBasicValue(String key) {
        try {
            return new JSONObject(respResult).opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** A value inside "data" as text; "" when absent. */
    public String getDataBasicValue(String childKey) {
        try {
            return new JSONObject(respResult).optJSONObject("data").optString(childKey);
        } catch (Exception e) {
            return "";
        }
    }

    private String dataJson(String fallback) {
        try {
            Object data = new JSONObject(respResult).opt("data");
            if (data instanceof JSONObject || data instanceof JSONArray) {
                return data.toString();
            }
            if (data instanceof String) {
                return JSONObject.quote((String) data);
            }
            if (data != null && data != JSONObject.NULL) {
                return data.toString();
            }
        } catch (Exception e) {
            // not JSON: fallback
        }
        return fallback;
    }
}

/*
 * Stores one notice as a LitePal row with sender details, recipient, server time, an int type, a
 * read marker, an apply status and a JSON body in msg. Values inside the body are read by getText
 * and the opt methods. Each of them calls getJSONObject to parse msg afresh and pulls one key,
 * with org.json defaults when the key or the JSON is missing.
 */
package com.belvelio.sasa.common.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class MyNotice extends LitePalSupport implements Serializable {

    private String msgId;
    private String fromId;
    private String fromNickName;
    private String fromHeadImg;
    /** Group id copied out of msg so rows can be matched per group. */
    private String fromGroupId;
    private String toId;
    private String serverTime;
    private int type;
    /** JSON body of the notice. */
    private String msg;
    /** 0 while unread. */
    private long checkTime;
    private int applyStatus;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public String getFromHeadImg() {
        return fromHeadImg;
    }

    public void setFromHeadImg(String fromHeadImg) {
        this.fromHeadImg = fromHeadImg;
    }

    public String getFromGroupId() {
        return fromGroupId;
    }

    public void setFromGroupId(String fromGroupId) {
        this.fromGroupId = fromGroupId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }


    /** msg parsed as JSON; empty when msg is not a JSON object. */
    public JSONObject getJSONObject() {
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser.
        if (!TextUtils.isEmpty(msg)) {
            try {
                // A new object is built on each call, so edits to the returned object never reach
                // msg, and each opt call pays for a full parse.
                return new JSONObject(msg);
            } catch (JSONException ignored) {
                // not JSON
            }
        }
        // The empty fallback makes every opt method return its default instead of throwing: "" for
        // strings, 0 for optInt and optLong.
        return new JSONObject();
    }

    /** The "text" of the body, else the body itself. */
    public String getText() {
        // Worked cases: msg {"text":"hi"} gives "hi"; msg hello fails to parse and gives hello;
        // msg null gives ""; a JSON msg with no text key returns the whole JSON string.
        return getJSONObject().optString("text", msg == null ? "" : msg);
    }

    public String optGroupId() {
        return getJSONObject().optString("groupId");
    }

    public String optGroupName() {
        return getJSONObject().optString("groupName");
    }

    public String optMsgId() {
        return getJSONObject().optString("msgId");
    }

    public String optShareUserId() {
        return getJSONObject().optString("shareUserId");
    }

    public String optShareUserName() {
        return getJSONObject().optString("shareUserName");
    }

    /** Apply state carried by the body (type 114 updates an earlier notice's applyStatus). */
    public int optState() {
        // Returns 0 when the body has no state key or cannot be parsed.
        return getJSONObject().optInt("state");
    }

    public long optEndTime() {
        return getJSONObject().optLong("endTime");
    }
}

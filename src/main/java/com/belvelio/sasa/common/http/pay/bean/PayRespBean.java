package com.belvelio.sasa.common.http.pay.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Maps the gateway's JSON reply. The keys code, gcontent, message and sign feed the gateway
 * fields, and content keeps its own field name.
 */
public class PayRespBean implements Serializable {
    @SerializedName("code")
    private int gateWayCode;
    @SerializedName("gcontent")
    private String gateContent;
    @SerializedName("message")
    private String gateMessage; //网关返回的错误信息
    @SerializedName("sign")
    private String gateSign; //网关层验签符
    private String content;

    public int getGateWayCode() {
        return gateWayCode;
    }

    public String getGateContent() {
        return gateContent;
    }

    public String getGateMessage() {
        return gateMessage;
    }

    public String getGateSign() {
        return gateSign;
    }

    public String getContent() {
        return content;
    }
}

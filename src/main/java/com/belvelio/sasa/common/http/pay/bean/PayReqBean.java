package com.belvelio.sasa.common.http.pay.bean;

import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TokenSignUtil;

import java.io.Serializable;

/**
 * Builds a signed request envelope whose signature depends on its trace id and timestamp.
 */
public class PayReqBean implements Serializable {
    private String traceid;
    private String timestamp;
    private String tempkey;
    private String content;
    private String sign;

    public PayReqBean(String sign, String tempkey, String content) {
        // The trace id joins the server seconds string with the next counter value. If the seconds
        // string is S and nextId returns 5, the id is S followed by 5. The timestamp below is read
        // by a separate call.
        traceid = TimeUtil.serverSecondsString() + TraceIdGenerator.nextId();
        timestamp = TimeUtil.serverSecondsString();
        this.tempkey = tempkey;
        this.content = content;
        // The signature is computed last because it covers the timestamp and trace id set above,
        // in this argument order.
        this.sign = TokenSignUtil.signParams(sign, tempkey, content, this.timestamp, traceid);
    }
}

/*
 * Serializable pair of a message id and a pay state, both kept as strings that this class stores
 * without parsing or checking.
 */
package com.belvelio.sasa.common.bean.giftcard;

import java.io.Serializable;

public class ReceiveRedEnvelopeBean implements Serializable {
    private String msgId;
    private String payState;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getPayState() {
        return payState;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }
}

package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/** Delivery state of a sent message, posted on the LiveBus (2 received, 3 read). */
public class MessageState implements Serializable {

    private int state;
    private int opType;
    private String msgId;


    public MessageState(int state, int opType, String msgId) {
        this.state = state;
        this.opType = opType;
        this.msgId = msgId;
    }
}

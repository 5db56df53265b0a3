/*
 * Carries a message id, a resultSuccess flag and an int state; the state defaults to 0 and the id
 * to null until their setters run.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class PostSendChatLiveData implements Serializable {
    private String msgId;
    private boolean resultSuccess;
    private int state;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isResultSuccess() {
        return resultSuccess;
    }

    public void setResultSuccess(boolean resultSuccess) {
        this.resultSuccess = resultSuccess;
    }
}

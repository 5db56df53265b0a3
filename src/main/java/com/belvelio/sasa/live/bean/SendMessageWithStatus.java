/*
 * Pairs a LiveChatBean with a flag telling whether sending it succeeded, so a caller gets both
 * from one object. The constructor sets both, and either can be changed later.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class SendMessageWithStatus implements Serializable {

    private boolean isSendSuccess;
    private LiveChatBean liveChatBean;

    public SendMessageWithStatus(boolean isSendSuccess, LiveChatBean liveChatBean) {
        this.isSendSuccess = isSendSuccess;
        this.liveChatBean = liveChatBean;
    }

    public boolean isSendSuccess() {
        return isSendSuccess;
    }

    /**
     * The setter drops the "is" prefix but writes the same isSendSuccess field the constructor
     * sets.
     */
    public void setSendSuccess(boolean sendSuccess) {
        isSendSuccess = sendSuccess;
    }

    public LiveChatBean getLiveChatBean() {
        return liveChatBean;
    }

    public void setLiveChatBean(LiveChatBean liveChatBean) {
        this.liveChatBean = liveChatBean;
    }
}

/*
 * Records the state of one customer-service session: chat id, target id, an int status, the module
 * it was opened from, and any replacement target id. It also keeps the last send and receive times
 * and a timeout value. It only stores values; no timeout or status change is computed here.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/**
 * @客服状态bean：
 * 记录一条状态值（一条完整的会话，ChatID为客服中心ID）
 * 跟着聊天界面，生命周期结束状态处理
 */
public class CustomerServiceStatusBean implements Serializable {

    private String chatId;

    private String targetId;
    private int curStatus;
    private int fromModule;//聊天title栏（非Socket返回）
    private String subTargetId;//当切了客服时，需记录新客服ID（非Socket返回）

    /**
     * 1000 * 60 evaluates to 60000 in int arithmetic and is then widened to long. Both it and the
     * setter's value are stored without any range check.
     */
    private long autoQuitCustomerServiceTime = 1000 * 60;//用户处于该状态（不能处于：QUIT），超出这个时间之后自动切换
    /**
     * Both timestamps stay 0 until their setters are called, so 0 means nothing has been recorded.
     */
    private long lastRecvMsgTime;//最后收消息时间：
    private long lastSendMsgTime;//最后发消息时间：

    public long getLastRecvMsgTime() {
        return lastRecvMsgTime;
    }

    public void setLastRecvMsgTime(long lastRecvMsgTime) {
        this.lastRecvMsgTime = lastRecvMsgTime;
    }

    public long getLastSendMsgTime() {
        return lastSendMsgTime;
    }

    public void setLastSendMsgTime(long lastSendMsgTime) {
        this.lastSendMsgTime = lastSendMsgTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(int curStatus) {
        this.curStatus = curStatus;
    }

    public int getFromModule() {
        return fromModule;
    }

    public void setFromModule(int fromModule) {
        this.fromModule = fromModule;
    }

    public String getSubTargetId() {
        return subTargetId;
    }

    public void setSubTargetId(String subTargetId) {
        this.subTargetId = subTargetId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getAutoQuitCustomerServiceTime() {
        return autoQuitCustomerServiceTime;
    }

    public void setAutoQuitCustomerServiceTime(long autoQuitCustomerServiceTime) {
        this.autoQuitCustomerServiceTime = autoQuitCustomerServiceTime;
    }
}

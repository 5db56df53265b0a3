/*
 * Holds the customer-service configuration as a plain Serializable bean with one getter and setter
 * per field and no logic. It covers greeting texts, the auto-reception switch and text, the
 * solved-check switch and its yes/no texts, auto end-chat settings, task allocation, version and
 * creation/update metadata.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

/**
 * @客服配置信息：
 */
public class CustomerServiceConfig implements Serializable {
    private String id;
    private String greetingComing;
    private String greetingLeftChat;
    /**
     * The switches use boxed Boolean and the numbers boxed Integer. An unset value is therefore
     * null rather than false or 0, and unboxing it into a primitive throws NullPointerException.
     */
    private Boolean isAutoReceiption;//是否开启自动接待
    private String autoReceiptionText;//自动接待文案
    private Boolean isSolvedCheck;//是否解决问题校验
    private String solvedCheckYes;//是否已解决
    private String solvedCheckNo;//是否未解决
    private Boolean isAutoEndChat;//是否自动结束聊天,
    private Integer autoEndChatTime;
    private String taskAllocation;
    private Integer version;
    private String createId;
    private String createTime;
    /**
     * Typed as Object, so any value type can be stored. Callers must check the runtime type before
     * casting.
     */
    private Object updateId;
    private Object updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGreetingComing() {
        return greetingComing;
    }

    public void setGreetingComing(String greetingComing) {
        this.greetingComing = greetingComing;
    }

    public String getGreetingLeftChat() {
        return greetingLeftChat;
    }

    public void setGreetingLeftChat(String greetingLeftChat) {
        this.greetingLeftChat = greetingLeftChat;
    }

    /**
     * The accessor drops the "is" prefix, so this reads and writes the field isAutoReceiption. The
     * same pattern applies to the solved-check and auto end-chat accessors.
     */
    public Boolean getAutoReceiption() {
        return isAutoReceiption;
    }

    public void setAutoReceiption(Boolean autoReceiption) {
        isAutoReceiption = autoReceiption;
    }

    public String getAutoReceiptionText() {
        return autoReceiptionText;
    }

    public void setAutoReceiptionText(String autoReceiptionText) {
        this.autoReceiptionText = autoReceiptionText;
    }

    public Boolean getSolvedCheck() {
        return isSolvedCheck;
    }

    public void setSolvedCheck(Boolean solvedCheck) {
        isSolvedCheck = solvedCheck;
    }

    public String getSolvedCheckYes() {
        return solvedCheckYes;
    }

    public void setSolvedCheckYes(String solvedCheckYes) {
        this.solvedCheckYes = solvedCheckYes;
    }

    public String getSolvedCheckNo() {
        return solvedCheckNo;
    }

    public void setSolvedCheckNo(String solvedCheckNo) {
        this.solvedCheckNo = solvedCheckNo;
    }

    public Boolean getAutoEndChat() {
        return isAutoEndChat;
    }

    public void setAutoEndChat(Boolean autoEndChat) {
        isAutoEndChat = autoEndChat;
    }

    public Integer getAutoEndChatTime() {
        return autoEndChatTime;
    }

    public void setAutoEndChatTime(Integer autoEndChatTime) {
        this.autoEndChatTime = autoEndChatTime;
    }

    public String getTaskAllocation() {
        return taskAllocation;
    }

    public void setTaskAllocation(String taskAllocation) {
        this.taskAllocation = taskAllocation;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Object getUpdateId() {
        return updateId;
    }

    public void setUpdateId(Object updateId) {
        this.updateId = updateId;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Object updateTime) {
        this.updateTime = updateTime;
    }
}

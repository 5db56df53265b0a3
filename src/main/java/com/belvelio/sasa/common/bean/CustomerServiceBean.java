/*
 * Presents a customer-service conversation as an IChat. Only the target id, name and image vary,
 * set through setters. Every other IChat answer is a constant: friend type, mute and top are 0,
 * isPrivate is false, and target type is 8.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.db.model.IChat;

import java.io.Serializable;

public class CustomerServiceBean implements IChat, Serializable, Cloneable {
    private String targetId;
    private String targetName;
    private String targetImage;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public String getTargetImage() {
        return targetImage;
    }

    /**
     * These constants make every instance report the same values, whatever its target.
     */
    @Override
    public int getFriendType() {
        return 0;
    }

    @Override
    public int getMute() {
        return 0;
    }

    @Override
    public int getTargetType() {
        // 客服会话类型
        return 8;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public boolean isPrivate() {
        return false;
    }
}

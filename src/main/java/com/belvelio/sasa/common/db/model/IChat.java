/*
 * Read-only view of a conversation's target, type flags and top and mute settings, made
 * Serializable so it can be passed around.
 */
package com.belvelio.sasa.common.db.model;

import java.io.Serializable;

public interface IChat extends Serializable {

    String getTargetId();

    String getTargetName();

    String getTargetImage();

    int getFriendType();

    /**
     * 当前会话是否是单聊
     */
    boolean isPrivate();

    int getTargetType();

    int getTop();

    int getMute();
}

/*
 * Implements IChat while carrying only a heading string, so it can sit in a list typed as IChat.
 * Every IChat method returns false, 0 or null, so it never reports a target type, id, name or
 * image.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.db.model.IChat;

public class StatisticsChatTitleBean implements IChat {

    private String headTitle;

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    @Override
    public boolean isPrivate() {
        return false;
    }

    @Override
    public int getTargetType() {
        return 0;
    }

    @Override
    public String getTargetId() {
        return null;
    }

    @Override
    public String getTargetName() {
        return null;
    }

    @Override
    public String getTargetImage() {
        return null;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public int getMute() {
        return 0;
    }

    @Override
    public int getFriendType() {
        return 0;
    }
}

/*
 * Persists one chat target through LitePal as an IChat, together with a numberChats count and an
 * isDeleted marker. Only type, id, name and image come from stored fields. getTop, getMute and
 * getFriendType return a constant 0 whatever has been stored. There is no constructor besides the
 * default one, so every field is filled through its setter.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.db.model.IChat;

import org.litepal.crud.LitePalSupport;

public class StatisticsChatBean extends LitePalSupport implements IChat {

    private  int targetType;
    private  String targetId;
    private  String targetName;
    private  String targetImage;
    private  int numberChats;
    private  int isDeleted;

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }

    public int getNumberChats() {
        return numberChats;
    }

    public void setNumberChats(int numberChats) {
        this.numberChats = numberChats;
    }

    @Override
    public boolean isPrivate() {
        return getTargetType() == 1;
    }

    @Override
    public int getTargetType() {
        return targetType;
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

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}

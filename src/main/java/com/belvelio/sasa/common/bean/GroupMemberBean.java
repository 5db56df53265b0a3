/*
 * Holds a group member's entry mode, nickname, int power, thumbnail, user id and group id. It
 * extends LitePalSupport so instances can be saved as rows, and clone gives a separate copy.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/** A member of a group chat, cached per group. */
public class GroupMemberBean extends LitePalSupport implements Serializable, Cloneable {

    private String entryMode;
    private String nickName;
    private int power;
    private String thumbnail;
    private String userId;
    /**
     * Write-only here: there is a setter but no getter.
     */
    private String groupId;

    public String getEntryMode() {
        return entryMode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    /**
     * Object.clone copies every field, inherited ones included; the declared fields are Strings
     * and an int, so setting a value on the copy leaves the original's value alone.
     */
    @Override
    public GroupMemberBean clone() {
        try {
            return (GroupMemberBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class is declared Cloneable, so this is not expected; it is rethrown unchecked
            // so callers need no try block.
            throw new AssertionError(e);
        }
    }
}

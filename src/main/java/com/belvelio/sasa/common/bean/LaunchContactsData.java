/*
 * Carries the settings for opening a contact list: a mode from the TYPE_ constants, the friend
 * source list, id lists to include, exclude, preselect and lock, a flag to hide submission, and
 * optional transfer data. getIncludeIds and getLocalSelectIds create an empty list when the field
 * is null. The other list getters return whatever was set, including null.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LaunchContactsData implements Serializable {

    /**
     * Defaults to TYPE_DEFAULT. This public field can also be set directly or through the int
     * constructor.
     */
    public int type = LaunchContactsData.TYPE_DEFAULT;

    /**
     * 普通查看
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * 单选
     */
    public static final int TYPE_SELECT_ONE = 1;

    /**
     * 多选 剔除某些好友
     */
    public static final int TYPE_SELECT_MULTIPLE_EXCLUDE = 2;

    /**
     * 多选 选择某些好友的来源
     */
    public static final int TYPE_SELECT_MULTIPLE_INCLUDE = 3;

    /**
     * 开始聊天
     */
    public static final int TYPE_START_CHAT = 4;

    /**
     * 分享聊天记录
     */
    public static final int TYPE_SHARE_CHAT = 5;

    /**
     * 通讯录来源数据
     */
    private List<Friend> mFriendList = new ArrayList<>();

    /**
     * 通讯录来源数据的 包含 ids
     */
    private List<String> includeIds = new ArrayList<>();

    /**
     * 通讯录来源数据 剔除的 ids
     */
    private List<String> excludeIds = new ArrayList<>();

    /**
     * 设定本地选中的
     */
    private List<String> localSelectIds = new ArrayList<>();

    /**
     * 设定不可取消 取消不了的
     */
    private List<String> canNotCancel = new ArrayList<>();

    // 是否隐藏提交按钮
    private boolean dismissSubmitDialog = false;

    private TransferMessageData transferMessageData;

    public LaunchContactsData(){
    }

    public LaunchContactsData(int type){
        this.type = type;
    }

    /**
     * Returns the held list itself, so a caller's edits change this object.
     */
    public List<Friend> getmFriendList() {
        return mFriendList;
    }

    public void setmFriendList(List<Friend> mFriendList) {
        this.mFriendList = mFriendList;
    }

    public List<String> getIncludeIds() {
        // Creates and keeps an empty list if setIncludeIds(null) was called, so additions through
        // the result persist.
        if (includeIds == null){
            includeIds = new ArrayList<>();
        }
        return includeIds;
    }

    public void setIncludeIds(List<String> includeIds) {
        this.includeIds = includeIds;
    }

    /**
     * Unlike getIncludeIds, this returns null after setExcludeIds(null); getCanNotCancel and
     * getmFriendList behave the same way.
     */
    public List<String> getExcludeIds() {
        return excludeIds;
    }

    public void setExcludeIds(List<String> excludeIds) {
        this.excludeIds = excludeIds;
    }

    public List<String> getLocalSelectIds() {
        if (localSelectIds == null){
            localSelectIds = new ArrayList<>();
        }
        return localSelectIds;
    }

    public void setLocalSelectIds(List<String> localSelectIds) {
        this.localSelectIds = localSelectIds;
    }

    public List<String> getCanNotCancel() {
        return canNotCancel;
    }

    public void setCanNotCancel(List<String> canNotCancel) {
        this.canNotCancel = canNotCancel;
    }

    public boolean isDismissSubmitDialog() {
        return dismissSubmitDialog;
    }

    public void setDismissSubmitDialog(boolean dismissSubmitDialog) {
        this.dismissSubmitDialog = dismissSubmitDialog;
    }

    public TransferMessageData getTransferMessageData() {
        return transferMessageData;
    }

    public void setTransferMessageData(TransferMessageData transferMessageData) {
        this.transferMessageData = transferMessageData;
    }
}

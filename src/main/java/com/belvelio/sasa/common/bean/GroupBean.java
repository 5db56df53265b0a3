/*
 * Represents a group chat as an IChat target of type 2 that is never private, stored through
 * LitePal. Avatar parts arrive as the images list, which is not stored. switchGroupImages
 * serializes that list to JSON in groupImages, the stored string that getTargetImage returns. The
 * top state comes from topping through both getTopping and getTop, and the friend type is always
 * 0.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.db.model.IChat;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class GroupBean extends LitePalSupport implements IChat, Serializable, Cloneable{

    /**
     * Call this after setImages and before saving or reading getTargetImage; otherwise groupImages
     * keeps its old value. Gson turns an empty list into "[]" and a null list into "null".
     */
    public void switchGroupImages() {
        this.groupImages = new Gson().toJson(getImages());
    }

    @Override
    public String getTargetId() {
        return getGroupId();
    }

    @Override
    public int getTargetType() {
        return 2;
    }

    @Override
    public String getTargetName() {
        return getGroupName();
    }

    @Override
    public String getTargetImage() {
        return getGroupImages();
    }

    @Override
    public boolean isPrivate() {
        return false;
    }

    /**
     * Read back through getGroupId and written through setGId; it is the target id reported to
     * IChat.
     */
    private String gId;                  //当前群的gId
    private String groupImages;     //头像
    private String groupName;       //群名
    /**
     * Not stored by LitePal, so a loaded group starts with an empty list and its avatar data
     * survives only in groupImages.
     */
    @Column(ignore = true)
    private List<GroupImagePart> images = new ArrayList<>(); //头像
    private long time;              //创建时间戳
    private String nickName;              //当前群的群成员昵称
    private String qrCode;          //二维码
    private String notice;          //群公告字段
    private int type;       //是否禁言 -1禁言，0-非禁言
    private int display;        //是否显示群成员 0-显示，1-不显示
    private int del;                //群成员是否存在 0-存在，1-不存在
    private int topping;            //保存群置顶状态 0-不置顶，1-置顶
    private int mute;               //当前群是否设置为消息免打扰 0-不免打扰，1-免打扰

    public String getGroupId() {
        return gId;
    }

    public void setGId(String gId) {
        this.gId = gId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Deprecated
    public List<GroupImagePart> getImages() {
        return images;
    }

    public void setImages(List<GroupImagePart> images) {
        this.images = images;
    }

    public long getTime() {
        return time;
    }

    public String getGroupImages() {
        return groupImages;
    }

    public void setGroupImages(String groupImages) {
        this.groupImages = groupImages;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickName() {
        return nickName;
    }
    public int getDisplay() {
        return display;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getDel() {
        return del;
    }

    public void setDel(int del) {
        this.del = del;
    }

    public int getTopping() {
        return topping;
    }

    @Override
    public int getTop() {
        return topping;
    }

    @Override
    public int getMute() {
        return mute;
    }

    /**
     * Copies through the superclass clone. If that throws, the stack trace is printed and this
     * same instance is returned instead of a copy.
     */
    @Override
    public GroupBean clone() {
        GroupBean other = null;
        try {
            other= (GroupBean) super.clone();
        }catch (Exception e){
            e.printStackTrace();
            other= this;
        }
        return other;
    }

    /**
     * Groups report a fixed 0, unlike Friend, which returns its stored type field.
     */
    @Override
    public int getFriendType() {
        return 0;
    }
}

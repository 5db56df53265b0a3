/*
 * Group QR code data: the group name, the QR code string and the member image parts arrive
 * read-only. groupImages is the only field with a setter.
 */
package com.belvelio.sasa.main.bean;

import com.belvelio.sasa.common.bean.GroupImagePart;

import java.io.Serializable;
import java.util.List;

/**
 * 作用: 群二维码信息 (/group/groupQrCode)
 **/
public class GroupQRBean implements Serializable {
    private String groupName;
    private String qrCode;
    private List<GroupImagePart> images;    //群成员头像
    private String groupImages;             //images 的 json, 本地填充

    public String getGroupName() {
        return groupName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public List<GroupImagePart> getImages() {
        return images;
    }

    public String getGroupImages() {
        return groupImages;
    }

    /**
     * Nothing here keeps groupImages in step with images, so whoever changes images must set this
     * again.
     */
    public void setGroupImages(String groupImages) {
        this.groupImages = groupImages;
    }
}

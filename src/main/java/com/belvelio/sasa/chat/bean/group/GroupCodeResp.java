/*
 * Serializable data holder for a group code response: an int auth value, a group id, a group name
 * and a sum string. It holds the group images twice, as a list of parts and as a single string,
 * and has no logic beyond plain getters and setters.
 */
package com.belvelio.sasa.chat.bean.group;

import com.belvelio.sasa.common.bean.GroupImagePart;

import java.io.Serializable;
import java.util.List;

public class GroupCodeResp implements Serializable {

    private int auth;
    private String gid;

    private String gName;

    private String sum;

    private List<GroupImagePart> images;

    private String groupImages;

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    /**
     * Spelled getgName and setgName to keep the field name gName intact.
     */
    public String getgName() {
        return gName;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public List<GroupImagePart> getImages() {
        return images;
    }

    public void setImages(List<GroupImagePart> images) {
        this.images = images;
    }

    public String getGroupImages() {
        return groupImages;
    }

    public void setGroupImages(String groupImages) {
        this.groupImages = groupImages;
    }
}

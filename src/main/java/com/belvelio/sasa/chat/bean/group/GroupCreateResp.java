package com.belvelio.sasa.chat.bean.group;

import java.io.Serializable;

/**
 * Reply data of /group/create: the new group's id and its combined avatar.
 */
public class GroupCreateResp implements Serializable {

    private String gid;
    private String groupName;
    private String groupImages;

    public String getGid() {
        return gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImages() {
        return groupImages;
    }
}

package com.belvelio.sasa.chat.bean.group;

import com.belvelio.sasa.common.bean.GroupMemberBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply data of /group/info: the members and the group's settings.
 */
public class GroupInfoBean implements Serializable {

    private List<GroupMemberBean> members;
    private List<GroupSettingBean> settings;

    public List<GroupMemberBean> getMembers() {
        return members;
    }

    public List<GroupSettingBean> getSettings() {
        return settings;
    }

    /**
     * One setting of a group. Keys: 1 name, 2 notice, 3 join verification, 4 my nickname,
     * 6 mute, 7 show nicknames, 8 pin on top. status: 0 loaded, 1 update saved, 2 update failed.
     */
    public static class GroupSettingBean implements Serializable {

        private int key;
        private String value;
        private int status;

        public GroupSettingBean(int key, String value) {
            this.key = key;
            this.value = value;
        }

        public int getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}

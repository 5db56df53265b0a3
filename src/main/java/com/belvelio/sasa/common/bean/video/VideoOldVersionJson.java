/*
 * Bundles a room SID, a text and a list of invited members into one Serializable value built
 * through its constructor.
 */
package com.belvelio.sasa.common.bean.video;

import java.io.Serializable;
import java.util.List;

public class VideoOldVersionJson implements Serializable {

    private String roomSid;
    private String text;
    private List<VideoMemberBean> inviteMembers;

    /**
     * Stores the given list reference as is. Later changes to the caller's list show through
     * getInviteMembers, and a null argument stays null.
     */
    public VideoOldVersionJson(String roomSid, String text, List<VideoMemberBean> inviteMembers) {
        this.roomSid = roomSid;
        this.text = text;
        this.inviteMembers = inviteMembers;
    }

    public String getRoomSid() {
        return roomSid;
    }

    public void setRoomSid(String roomSid) {
        this.roomSid = roomSid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<VideoMemberBean> getInviteMembers() {
        return inviteMembers;
    }

    public void setInviteMembers(List<VideoMemberBean> inviteMembers) {
        this.inviteMembers = inviteMembers;
    }
}

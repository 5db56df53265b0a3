/*
 * Meeting member record persisted through LitePal (it extends LitePalSupport) and Serializable;
 * with no setters, it is filled only by the creatMembers factory.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/** A member of an audio/video meeting. */
public class AvMemberBean extends LitePalSupport implements Serializable {

    /**
     * Creation time handed to creatMembers; this class fixes no unit for it.
     */
    private long creatTime;
    private long userId;
    private long meetingId;
    private String nickName;
    private String image;

    public long getUserId() {
        return userId;
    }

    public long getMeetingId() {
        return meetingId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImage() {
        return image;
    }


    /**
     * Fills all five fields at once, including creatTime, which has no getter.
     */
    public static AvMemberBean creatMembers(long creatTime, long userId, long meetingId, String nickName, String image) {
        AvMemberBean bean = new AvMemberBean();
        bean.creatTime = creatTime;
        bean.userId = userId;
        bean.meetingId = meetingId;
        bean.nickName = nickName;
        bean.image = image;
        return bean;
    }
}

/*
 * Read-only notice item: sender and target names, covers, times, a tag list, an int type and an
 * extraMap of WatchNotifyMessageBean details. No setters exist, so every field stays null or 0
 * unless filled reflectively, and no method derives or checks a value.
 */
package com.belvelio.sasa.common.bean.watch;

import java.io.Serializable;
import java.util.List;

public class WatchNoticeBean implements Serializable {

    private String acover;
    private String comment;
    /**
     * Nested details of the notice; null when the source carries none, and getExtraMap returns it
     * as is.
     */
    private WatchNotifyMessageBean extraMap;
    private String head;
    private String id;
    private String otherName;
    /**
     * Times are kept as strings; nothing here parses them or checks their format.
     */
    private String scheduleTime;
    private List<String> tagList;
    private String time;
    private int type;
    private String uid;
    private String userName;
    private String vcover;
    private String vid;
    private String aName;

    public String getAcover() {
        return acover;
    }

    public String getComment() {
        return comment;
    }

    public WatchNotifyMessageBean getExtraMap() {
        return extraMap;
    }

    public String getHead() {
        return head;
    }

    public String getId() {
        return id;
    }

    public String getOtherName() {
        return otherName;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller show in this bean.
     */
    public List<String> getTagList() {
        return tagList;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getVcover() {
        return vcover;
    }

    public String getVid() {
        return vid;
    }

    /**
     * Getter for aName; its odd case must stay as written for any tool that maps fields by
     * accessor name.
     */
    public String getaName() {
        return aName;
    }
}

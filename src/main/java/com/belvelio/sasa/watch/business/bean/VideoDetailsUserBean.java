/*
 * One entry type serves both section title rows and user rows in a list: header decides which, and
 * getItemType turns it into 0 or 1 for the list's view type. The two-argument constructor sets
 * only header and headerName, leaving the profile fields null or 0.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * A creator's public profile as shown on the player page and in search.
 */
public class VideoDetailsUserBean implements HeaderItemEntity, Serializable {
    private String fendanoId;
    private String name;
    private String head;
    private String sigt;
    /**
     * followRelation is an int code stored as received; its values are not defined here, and it
     * defaults to 0.
     */
    private int followRelation;
    /**
     * The counts are long, so large totals do not overflow an int; both default to 0.
     */
    private long videoCount;
    private long albumCount;
    private boolean header;
    private String headerName;

    /**
     * Builds a user row: header stays false, so getItemType returns 1.
     */
    public VideoDetailsUserBean() {
    }

    /** A section title row in the search results. */
    public VideoDetailsUserBean(boolean header, String headerName) {
        // Passing false for header here still gives a user row of type 1, with every profile field
        // null or 0.
        this.header = header;
        this.headerName = headerName;
    }

    public String getFendanoId() {
        return fendanoId;
    }

    public void setFendanoId(String fendanoId) {
        this.fendanoId = fendanoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSigt() {
        return sigt;
    }

    public int getFollowRelation() {
        return followRelation;
    }

    public void setFollowRelation(int followRelation) {
        this.followRelation = followRelation;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public long getAlbumCount() {
        return albumCount;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    @Override
    public String getHeaderName() {
        return headerName;
    }

    /** 0 for a section title, 1 for a user row. */
    @Override
    public int getItemType() {
        // For example, new VideoDetailsUserBean(true, "Users") gives 0, while the no-argument
        // constructor gives 1 because header defaults to false.
        return header ? 0 : 1;
    }
}

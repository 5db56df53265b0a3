/*
 * Describes one video work, held as a draft or as an upload job: album, categories, cover and
 * video paths and URLs, size and duration, permission, tagged users and upload progress. Extending
 * LitePalSupport makes each instance a row that can be saved, updated and loaded through LitePal.
 * Nearly every field is a plain property. Two start with set values: createTime holds the moment
 * of construction and state starts at 1. Some fields can only be written here, and the nested
 * WatchTagId wraps one user id for both the tag and admin lists.
 */
package com.belvelio.sasa.common.bean.watch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/** A watch video draft or upload job, stored by LitePal. */
public class CreateWorkBean extends LitePalSupport implements Serializable {

    private String albumId;
    private String albumName;
    private ArrayList<String> categories;
    private String coverPath;
    private String coverUrl;
    /**
     * Stamped when the object is constructed, so a new draft has a time without any setter call;
     * setCreateTime replaces it, for example with a stored value.
     */
    private long createTime = System.currentTimeMillis();
    private String createUuid;
    /**
     * An int, not a boolean; no value is checked here.
     */
    private int draft;
    private long duration;
    private int permission;
    private String proId;
    /**
     * Stored as given with no bound; nothing here ties it to totalLength or size.
     */
    private int progress;
    private int screenHigh;
    private int screenWide;
    /** a work saved for publishing is waiting to upload until it is paused or fails */
    private int state = 1;
    private ArrayList<String> subcategories;
    /**
     * Each entry wraps one user id; adminList uses the same wrapper type.
     */
    private List<WatchTagId> tagList;
    private String title;
    private long totalLength;
    /**
     * The list itself is stored and returned, not a copy, so later edits by the holder show up
     * here.
     */
    private List<String> uids;
    private String videoPath;
    private String desc;
    private String liveId;
    private boolean notify;
    private long size;
    private int streamType;
    private int subType;
    private String theme;
    private List<WatchTagId> adminList;
    private String videoUrl;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUuid() {
        return createUuid;
    }

    public void setCreateUuid(String createUuid) {
        this.createUuid = createUuid;
    }

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getScreenHigh() {
        return screenHigh;
    }

    public void setScreenHigh(int screenHigh) {
        this.screenHigh = screenHigh;
    }

    public int getScreenWide() {
        return screenWide;
    }

    public void setScreenWide(int screenWide) {
        this.screenWide = screenWide;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public ArrayList<String> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(ArrayList<String> subcategories) {
        this.subcategories = subcategories;
    }

    public List<WatchTagId> getTagList() {
        return tagList;
    }

    public void setTagList(List<WatchTagId> tagList) {
        this.tagList = tagList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public List<String> getUids() {
        return uids;
    }

    public void setUids(List<String> uids) {
        this.uids = uids;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * From here on, desc, liveId, notify, size, streamType, subType, theme, adminList and videoUrl
     * can be set but have no getter in this class.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setAdminList(List<WatchTagId> adminList) {
        this.adminList = adminList;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


    /** A user tagged in the video. */
    public static class WatchTagId implements Serializable {

        /**
         * Set only by the constructor; no setter exists, so a tag keeps the id it was created
         * with.
         */
        private String fendanoId;

        /**
         * The only constructor, so every tag needs an id at creation; null is stored as given.
         */
        public WatchTagId(String fendanoId) {
            this.fendanoId = fendanoId;
        }

        public String getFendanoId() {
            return fendanoId;
        }
    }
}

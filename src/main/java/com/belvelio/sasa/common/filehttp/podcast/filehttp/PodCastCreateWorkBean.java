package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A podcast episode being published, kept as a LitePal row (draft or upload job) keyed by its
 * creation time. state: 1 uploading, 2 paused, 3 failed, 5 paused for network.
 */
public class PodCastCreateWorkBean extends LitePalSupport implements Serializable {

    private long createTime = System.currentTimeMillis();
    private String title;
    private String audioPath;
    private long duration;
    private int size;
    private String albumId;
    private String albumName;
    private ArrayList<String> selectedTagsId;
    private ArrayList<String> tagUserIds;
    private int draft;
    /** a work saved for publishing is waiting to upload until it is paused or fails */
    private int state = 1;
    private int progress;
    private String proId;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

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

    public ArrayList<String> getSelectedTagsId() {
        return selectedTagsId;
    }

    public void setSelectedTagsId(ArrayList<String> selectedTagsId) {
        this.selectedTagsId = selectedTagsId;
    }

    public ArrayList<String> getTagUserIds() {
        return tagUserIds;
    }

    public void setTagUserIds(ArrayList<String> tagUserIds) {
        this.tagUserIds = tagUserIds;
    }

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProId() {
        return proId;
    }

    public void setProId(String proId) {
        this.proId = proId;
    }
}

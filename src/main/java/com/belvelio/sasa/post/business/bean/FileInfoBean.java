/*
 * Describes one media file for composing or uploading: its local path, position, server URL,
 * thumbnail, hash, size and duration. Most fields are public and also have getters and setters, so
 * both access styles reach the same values.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A media file of a moment being composed or uploaded.
 */
public class FileInfoBean implements Serializable {

    public String path;
    /** 0 local file, 1 already on the server. */
    private int typeSource;
    public String azureUrl;
    public String videoThumbnailUrl;
    public String md5;
    public int width;
    public int height;
    public long duration;
    public int index;

    public FileInfoBean() {
    }

    /**
     * The three-argument and seven-argument constructors chain here first, so each sets path and
     * index through this one; no constructor sets typeSource, leaving it 0.
     */
    public FileInfoBean(String path, int index) {
        this.path = path;
        this.index = index;
    }

    /**
     * For example new FileInfoBean(p, 2, 1500) gives index 2 and duration 1500, with URLs, hash
     * and size left at their defaults.
     */
    public FileInfoBean(String path, int index, long duration) {
        this(path, index);
        this.duration = duration;
    }

    /**
     * Leaves duration at 0, since it takes none.
     */
    public FileInfoBean(String path, int index, String videoThumbnailUrl, int width, int height, String md5, String azureUrl) {
        this(path, index);
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.width = width;
        this.height = height;
        this.md5 = md5;
        this.azureUrl = azureUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTypeSource() {
        return typeSource;
    }

    public void setTypeSource(int typeSource) {
        this.typeSource = typeSource;
    }

    public String getAzureUrl() {
        return azureUrl;
    }

    public void setAzureUrl(String azureUrl) {
        this.azureUrl = azureUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIndex() {
        return index;
    }
}

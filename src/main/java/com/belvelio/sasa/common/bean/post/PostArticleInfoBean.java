/*
 * Describes the media item of a post. It holds the plain, azure, download and stream URLs, the
 * media size and duration, a cover image with its own size, and live fields. Most fields have
 * setters. downloadUrl, liveId, liveSate, proId, streamUrl and selected can only be read, so their
 * values come only from reflective filling.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostArticleInfoBean implements Serializable {

    private String azureUrl;
    private String downloadUrl;
    /**
     * Stored as given; no unit conversion happens here.
     */
    private long duration;
    private int fileType;
    /**
     * width and height describe the media itself, while imgWidth and imgHeight describe imgUrl.
     * The two pairs are set separately, and nothing here keeps them in step.
     */
    private int height;
    private int imgHeight;
    private String imgUrl;
    private int imgWidth;
    private String liveId;
    private int liveSate;
    /**
     * Kept as a plain string with no check on its format.
     */
    private String md5;
    private String proId;
    private String streamUrl;
    private String title;
    private String url;
    private int width;
    /**
     * No setter writes selected, so it stays false unless filled reflectively, and isSelected then
     * returns false.
     */
    private boolean selected;

    public String getAzureUrl() {
        return azureUrl;
    }

    public void setAzureUrl(String azureUrl) {
        this.azureUrl = azureUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getLiveSate() {
        return liveSate;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getProId() {
        return proId;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isSelected() {
        return selected;
    }
}

/*
 * Stores one LitePal row describing a file upload or download. The row holds the module and type
 * ints, local path, MD5, total and transferred byte counts, file key, an optional video
 * first-frame image path, a random UUID and a save time. Each field has a plain getter and setter
 * with no checks.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class FileUpDownLoadBean extends LitePalSupport implements Serializable {

    /**
     * Set explicitly to 0. All other numeric fields also start at 0 by Java default, and all
     * strings start at null.
     */
    private int module = 0;//可区分什么类型：聊天类型/广播

    private int type;

    private String locFilePath;

    private String MD5;

    /**
     * totalLength and didLength are set separately, and nothing here keeps didLength at or below
     * totalLength.
     */
    private long totalLength;

    private long didLength;

    private String fileKey;

    private String videoFramPath;//针对视频时：视频的第一帧图片地址


    private String randomUUID;

    private long saveTime;
    public FileUpDownLoadBean() {
    }


    public String getRandomUUID() {
        return randomUUID;
    }

    public void setRandomUUID(String randomUUID) {
        this.randomUUID = randomUUID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocFilePath() {
        return locFilePath;
    }

    public void setLocFilePath(String locFilePath) {
        this.locFilePath = locFilePath;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDidLength() {
        return didLength;
    }

    public void setDidLength(long didLength) {
        this.didLength = didLength;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getVideoFramPath() {
        return videoFramPath;
    }

    public void setVideoFramPath(String videoFramPath) {
        this.videoFramPath = videoFramPath;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    /**
     * Includes every field. String fields are wrapped in single quotes, so a null value appears as
     * 'null'.
     */
    @Override
    public String toString() {
        return "FileUpDownLoadBean{" +
                "module=" + module +
                ", type=" + type +
                ", locFilePath='" + locFilePath + '\'' +
                ", MD5='" + MD5 + '\'' +
                ", totalLength=" + totalLength +
                ", didLength=" + didLength +
                ", fileKey='" + fileKey + '\'' +
                ", videoFramPath='" + videoFramPath + '\'' +
                ", randomUUID='" + randomUUID + '\'' +
                ", saveTime=" + saveTime +
                '}';
    }
}

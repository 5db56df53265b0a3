/*
 * Describes an emoticon image by its URLs, file type, size and a type number. The getters and
 * setters store values without any check.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class EmoticonImageBean implements Serializable {

    private String azureUrl;
    private String fileType;
    /**
     * width and height are stored as given. Nothing here keeps them positive or in proportion to
     * each other.
     */
    private int height;
    private int type;
    private String url;
    private int width;
    /**
     * md5 has a setter but no getter, so within this class it is only written. Only reflective
     * code, such as serialization, reads it back.
     */
    private String md5;

    public String getAzureUrl() {
        return azureUrl;
    }

    public void setAzureUrl(String azureUrl) {
        this.azureUrl = azureUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

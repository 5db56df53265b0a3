/*
 * Serializable holder for an upload response: a sas string, the upload url and a blob-type value,
 * each with a getter and a setter.
 */
package com.belvelio.sasa.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostFileAzureUrlBean implements Serializable {
    private String sas;
    private String uploadUrl;
    /**
     * Gson binds the hyphenated JSON key, which is not a legal Java name, to xMsBlobType.
     */
    @SerializedName("x-ms-blob-type")
    private String xMsBlobType;

    public String getSas() {
        return sas;
    }

    public void setSas(String sas) {
        this.sas = sas;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getxMsBlobType() {
        return xMsBlobType;
    }

    public void setxMsBlobType(String xMsBlobType) {
        this.xMsBlobType = xMsBlobType;
    }
}

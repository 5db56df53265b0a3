/*
 * Stores one LitePal row per downloaded file, linking the MD5 text of the file's URL to the local
 * path where the file is saved.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * 文件下载表，存放已下载的文件
 */
public class FileDownloadBean extends LitePalSupport implements Serializable {

    private String fileUrlMd5;
    private String fileLocalPath;

    public String getFileUrlMd5() {
        return fileUrlMd5;
    }

    public void setFileUrlMd5(String fileUrlMd5) {
        this.fileUrlMd5 = fileUrlMd5;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }
}

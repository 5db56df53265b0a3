/*
 * Records a downloaded live file in LitePal, keyed by the MD5 of its URL, together with its local
 * path, file id and module variant.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class LiveFileDownloadBean extends LitePalSupport implements Serializable {
    // 直播下载下来的文件的MD5值
    private String fileUrlMd5; // 文件MD5值
    private String fileLocalPath; // 下载文件在本地的路径
    private int module; // 对应上传类型 如 0:原图， 1:水印图
    private String pId; // 文件ID

    /**
     * Sets module to 0 explicitly, which is also the int default, so a new record means the
     * original-image variant until changed.
     */
    public  LiveFileDownloadBean() {
        module = 0;
    }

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

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}

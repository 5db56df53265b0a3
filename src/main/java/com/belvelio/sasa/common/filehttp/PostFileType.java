package com.belvelio.sasa.common.filehttp;

/**
 * 文件类型
 */
public class PostFileType {
    /**
     * 图片1
     */
    public static final int TYPE_IMAGE = 1;
    /**
     * 视频2
     */
    public static final int TYPE_VIDEO = 2;
    /**
     * 语音3
     */
    public static final int TYPE_AUDIO = 3;
    /**
     * 链接4
     */
    public static final int TYPE_URL = 4;

    /**
     * 直播5
     */
    public static final int TYPE_LIVE = 5;

    /**
     * 位置6
     */
    public static final int TYPE_LOCATION = 6;
}

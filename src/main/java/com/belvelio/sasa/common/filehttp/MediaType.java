/*
 * Integer media-type constants plus getMediaType, which maps file type 2 to TYPE_IMAGE, 3 to
 * TYPE_AUDIO, 4 to TYPE_VIDEO and every other value to TYPE_FILE; getMediaType(1) therefore
 * returns 4. TYPE_AVATAR and TYPE_THUMBNAIL are never returned by it.
 */
package com.belvelio.sasa.common.filehttp;

/**
 * 媒体类型
 */
public class MediaType {
    public static final int TYPE_AVATAR = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_THUMBNAIL = 5;

    /**
     * 将文件类型编号转换为媒体类型
     * @param fileType
     * @return 返回对应的媒体类型编号
     */
    public static int getMediaType(int fileType) {
        switch (fileType) {
            case 2:
                return TYPE_IMAGE;
            case 4:
                return TYPE_VIDEO;
            case 3:
                return TYPE_AUDIO;
            default:
                return TYPE_FILE;
        }
    }

}

/*
 * Integer codes for the capture modes: photo, video, both, and live, with two distinct values (0
 * and 4) for the combined photo and video mode.
 */
package com.cjt2325.cameralibrary;

public class CameraStatus {
    public static final int STATUS_BOTH = 0;        //拍摄/录制
    public static final int STATUS_VIDEO = 1;       //录制
    public static final int STATUS_PHOTO = 2;        //拍摄
    public static final int STATUS_LIVE = 3;         //直播
    public static final int STATUS_PHOTO_VIDEO = 4; //拍摄/录制
}

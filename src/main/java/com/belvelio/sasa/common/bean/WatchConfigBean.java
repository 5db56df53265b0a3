/*
 * Holds watch settings that Gson maps from JSON: a duration, an upload size limit, and a nested
 * pop-up setting for video counts. The outer values are ints, which stay 0 when missing. All
 * values in the nested bean are strings, which stay null when missing, so callers must parse
 * duration, start time and frequency themselves.
 */
package com.belvelio.sasa.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WatchConfigBean implements Serializable {
    private int duration;
    private int uploadLimitSize;
    private VideoCountPopUpBean videoCountPopUp;

    public VideoCountPopUpBean getVideoCountPopUp() {
        return videoCountPopUp;
    }

    public void setVideoCountPopUp(VideoCountPopUpBean videoCountPopUp) {
        this.videoCountPopUp = videoCountPopUp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getUploadLimitSize() {
        return uploadLimitSize;
    }

    public void setUploadLimitSize(int uploadLimitSize) {
        this.uploadLimitSize = uploadLimitSize;
    }

    /**
     * Also implements Serializable, because a serialized WatchConfigBean has to write this nested
     * object as well.
     */
    public static class VideoCountPopUpBean implements Serializable {

        /**
         * The key named here is the same as the field name. This inner duration is a separate key
         * from the outer int duration because it sits one level deeper in the JSON.
         */
        @SerializedName("duration")
        private String duration;//可观看增加时长设置
        private String starTime;//起始时间
        private String state;//弹窗状态
        private String frequency;//弹窗观看计数设置

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getStarTime() {
            return starTime;
        }

        public void setStarTime(String starTime) {
            this.starTime = starTime;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getFrequency() {
            return frequency;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

    }
}

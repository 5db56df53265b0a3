/*
 * Pairs a file type code with a live id, set at construction and changeable through setters.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class LivePostArticleInfoBean  implements Serializable {
        private int fileType;
        private String liveId;

    public LivePostArticleInfoBean(int fileType, String liveId) {
        this.fileType = fileType;
        this.liveId = liveId;
    }

    public int getFileType() {
        return fileType;
    }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public String getLiveId() {
            return liveId;
        }

        public void setLiveId(String liveId) {
            this.liveId = liveId;
        }

    /**
     * With fileType 2 and liveId "abc" this prints LivePostArticleInfoBean{fileType=2,
     * liveId='abc'}; a null id prints liveId='null'.
     */
    @Override
    public String toString() {
        return "LivePostArticleInfoBean{" +
                "fileType=" + fileType +
                ", liveId='" + liveId + '\'' +
                '}';
    }
}

/*
 * Holds three flags describing a request's outcome: success, append and more-data. The constructor
 * sets the first two, and hasMoreData stays false until setHasMoreData is called.
 */
package com.belvelio.fendano.podcast.sub.bean;

import java.io.Serializable;

public class PodCastSubRecordRequestResult implements Serializable {

    private boolean isSuccess;
    private boolean isAppend;
    private boolean hasMoreData;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * hasMoreData is not a constructor argument, so a new result reports no more data unless it is
     * set afterwards.
     */
    public PodCastSubRecordRequestResult(boolean isSuccess, boolean isAppend) {
        this.isSuccess = isSuccess;
        this.isAppend = isAppend;
    }

}

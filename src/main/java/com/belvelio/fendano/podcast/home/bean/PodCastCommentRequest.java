/*
 * Wraps one comment result with three flags: request success, more data available, and whether to
 * append. It is a Serializable holder filled only through setters.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;

/**
 * 请求评论的数据
 */
public class PodCastCommentRequest implements Serializable {

    /**
     * This field is null until setPodCastCommentBean runs. Serializing this object also needs
     * PodCastCommentData to be serializable.
     */
    private PodCastCommentData podCastCommentBean;
    /**
     * All three flags default to false, so an object whose setters never ran reports an
     * unsuccessful request with no more data.
     */
    private boolean isRequestSuccess;
    private boolean isHasMoreData;
    private boolean isAppend;

    public boolean isRequestSuccess() {
        return isRequestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        isRequestSuccess = requestSuccess;
    }

    public boolean isHasMoreData() {
        return isHasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        isHasMoreData = hasMoreData;
    }

    public boolean isAppend() {
        return isAppend;
    }

    public void setAppend(boolean append) {
        isAppend = append;
    }

    public PodCastCommentData getPodCastCommentBean() {
        return podCastCommentBean;
    }

    public void setPodCastCommentBean(PodCastCommentData podCastCommentBean) {
        this.podCastCommentBean = podCastCommentBean;
    }
}

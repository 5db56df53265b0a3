/*
 * Six long counters for one video (watch, like, hate, comment, share and live), each with a getter
 * and a setter and no arithmetic.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;

/**
 * The counters of a video.
 */
public class VideoItemCountBean implements Serializable {
    /**
     * Every counter is a long that defaults to 0, so an unset counter reads as zero rather than as
     * missing; nothing here stops a negative value.
     */
    private long watch;
    private long like;
    private long hate;
    private long comment;
    private long share;
    /**
     * liveCount sits beside the other counters with the same accessors, and nothing here links it
     * to them.
     */
    private long liveCount;

    public long getWatch() {
        return watch;
    }

    public void setWatch(long watch) {
        this.watch = watch;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public long getHate() {
        return hate;
    }

    public void setHate(long hate) {
        this.hate = hate;
    }

    public long getComment() {
        return comment;
    }

    public void setComment(long comment) {
        this.comment = comment;
    }

    public long getShare() {
        return share;
    }

    public void setShare(long share) {
        this.share = share;
    }

    public long getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(long liveCount) {
        this.liveCount = liveCount;
    }
}

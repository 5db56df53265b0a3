/*
 * One page of comments, with the total kept as a String and an audioDeleted flag alongside. All
 * three fields are read-only.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;
import java.util.List;

/** One page of comments of an episode. */
public class PodCastCommentData implements Serializable {

    private String total;
    private boolean audioDeleted;
    private List<PodCastCommentBean> records;

    public String getTotal() {
        return total;
    }

    public boolean isAudioDeleted() {
        return audioDeleted;
    }

    public List<PodCastCommentBean> getRecords() {
        return records;
    }
}

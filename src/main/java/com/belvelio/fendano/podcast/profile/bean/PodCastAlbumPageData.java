/*
 * A page of albums as RecordsBean with a String total, and both fields are read-only.
 */
package com.belvelio.fendano.podcast.profile.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/** One page of my albums. */
public class PodCastAlbumPageData implements Serializable {

    private String total;
    private List<RecordsBean> records;

    public String getTotal() {
        return total;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }
}

/*
 * A page of albums as RecordsBean with a String total. Both fields are read-only, the same shape
 * as the other album pages.
 */
package com.belvelio.fendano.podcast.home.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/** One page of albums under a topic label. */
public class PodCastLabelAlbumBean implements Serializable {

    private String total;
    private List<RecordsBean> records;

    public String getTotal() {
        return total;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }
}

/*
 * A page with an int total and its episodes in a Vector, which callers can replace through
 * setRecords.
 */
package com.belvelio.fendano.podcast.home.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.Vector;

/** One page of an album's episodes. */
public class PodCastAudioListBean implements Serializable {

    private int total;
    /**
     * Vector methods are synchronized, unlike the List fields of the other page beans.
     */
    private Vector<RecordsBean> records;

    public int getTotal() {
        return total;
    }

    public Vector<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(Vector<RecordsBean> records) {
        this.records = records;
    }
}

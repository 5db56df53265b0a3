/*
 * Pairs one page of subscribed-album records with the request result it belongs to; the records
 * have a getter only, while the request result also has a setter, so a caller can attach it to the
 * page.
 */
package com.belvelio.fendano.podcast.sub.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/** One page of my subscribed albums and the request it answers. */
public class PodCastSubBean implements Serializable {

    private List<RecordsBean> records;
    private PodCastSubRecordRequestResult podCastSubRecordRequestResult;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public PodCastSubRecordRequestResult getPodCastSubRecordRequestResult() {
        return podCastSubRecordRequestResult;
    }

    public void setPodCastSubRecordRequestResult(PodCastSubRecordRequestResult podCastSubRecordRequestResult) {
        this.podCastSubRecordRequestResult = podCastSubRecordRequestResult;
    }
}

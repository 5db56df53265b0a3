/*
 * Wraps one page of favorite-episode records as a list read through its single getter.
 */
package com.belvelio.fendano.podcast.sub.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/** One page of my favorite episodes. */
public class PodCastFavoriteBean implements Serializable {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }
}

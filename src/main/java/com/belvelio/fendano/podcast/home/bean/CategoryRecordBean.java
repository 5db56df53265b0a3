package com.belvelio.fendano.podcast.home.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/** One page of albums of a home category. */
public class CategoryRecordBean implements Serializable {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }
}

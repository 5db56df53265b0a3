package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Hot topics for the feed header.
 */
public class HotTopicLiveData implements Serializable {

    private List<HotTopicBean> list;
    private boolean ok;
    private boolean append;

    public List<HotTopicBean> getList() {
        return list;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }
}

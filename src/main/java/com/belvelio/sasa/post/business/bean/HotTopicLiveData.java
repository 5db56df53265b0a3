/*
 * Wraps a loaded page of hot topics with flags for the screen: ok and append are set by the caller
 * after a load, while list and hasNextPage come read-only with the page.
 */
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
    /** From the response page: more topics follow. */
    private boolean hasNextPage;

    public List<HotTopicBean> getList() {
        return list;
    }

    public boolean isOk() {
        return ok;
    }

    public boolean isAppend() {
        return append;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }
}

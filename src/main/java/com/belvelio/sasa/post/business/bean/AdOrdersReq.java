package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of ad-center transactions.
 */
public class AdOrdersReq implements Serializable {

    private List<AdOrderBean> list;
    private boolean hasNextPage;
    /** Local: whether this page is appended to the shown list. */
    private boolean append;

    public List<AdOrderBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }
}

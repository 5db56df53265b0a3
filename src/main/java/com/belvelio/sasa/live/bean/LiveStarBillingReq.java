package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

/** One page of stars transactions; append tells whether it extends the shown list. */
public class LiveStarBillingReq implements Serializable {

    private List<LiveStarBillingBean> list;
    private boolean hasNextPage;
    private boolean append;

    public List<LiveStarBillingBean> getList() {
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

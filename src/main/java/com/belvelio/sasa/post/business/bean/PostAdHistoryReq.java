/*
 * Page of past ad campaigns. The list and the next-page flag are read-only. page and
 * requestSuccess have setters, so whoever receives the response can record which page was asked
 * for and whether the call worked. The object can then be passed on as one value.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of past campaigns.
 */
public class PostAdHistoryReq implements Serializable {

    private List<AdCampaignBean> list;
    private boolean hasNextPage;
    private int page;
    private boolean requestSuccess;

    public List<AdCampaignBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }
}

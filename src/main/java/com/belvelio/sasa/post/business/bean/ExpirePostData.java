/*
 * Holds one user's page of expiring moments plus the viewer's state for it. list and hasNextPage
 * are read-only page fields, while expireMomentBeanList and curShowPosition are set by callers.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One user's expiring moments in the story viewer.
 */
public class ExpirePostData implements Serializable {

    private List<MomentBean> list;
    private boolean hasNextPage;
    private List<MomentBean> expireMomentBeanList;
    /**
     * Not bounds-checked against either list; callers must keep it within the list they index with
     * it.
     */
    private int curShowPosition;

    public List<MomentBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public List<MomentBean> getExpireMomentBeanList() {
        return expireMomentBeanList;
    }

    public void setExpireMomentBeanList(List<MomentBean> expireMomentBeanList) {
        this.expireMomentBeanList = expireMomentBeanList;
    }

    public int getCurShowPosition() {
        return curShowPosition;
    }

    public void setCurShowPosition(int curShowPosition) {
        this.curShowPosition = curShowPosition;
    }
}

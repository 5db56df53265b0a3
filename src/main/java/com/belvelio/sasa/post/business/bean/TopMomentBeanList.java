/*
 * Pairs the id of a pinned moment with a list of MomentBean items, and both fields are settable.
 * The list is typed as ArrayList rather than List, so only an ArrayList or a subclass can be
 * stored.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pinned moments of a user.
 */
public class TopMomentBeanList implements Serializable {

    private String topArticleId;
    private ArrayList<MomentBean> momentBeanList;

    public String getTopArticleId() {
        return topArticleId;
    }

    public void setTopArticleId(String topArticleId) {
        this.topArticleId = topArticleId;
    }

    public ArrayList<MomentBean> getMomentBeanList() {
        return momentBeanList;
    }

    public void setMomentBeanList(ArrayList<MomentBean> momentBeanList) {
        this.momentBeanList = momentBeanList;
    }
}

/*
 * Pairs a viewType int with the isTransArticle flag, both set by the constructor and changeable
 * later through setters; there is no no-argument constructor.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class ExpirePostInfo implements Serializable {

    public ExpirePostInfo(int viewType, boolean isTransArticle) {
        this.viewType = viewType;
        this.isTransArticle = isTransArticle;
    }

    private boolean isTransArticle;
    private int viewType;

    public boolean isTransArticle() {
        return isTransArticle;
    }

    public void setTransArticle(boolean transArticle) {
        isTransArticle = transArticle;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}

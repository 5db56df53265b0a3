/*
 * Pairs an isTransArticle flag with a viewType int, set by the constructor and changeable by
 * setters, and prints both in toString.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class ExpireViewTag implements Serializable {

    private boolean isTransArticle;

    private int viewType;

    public ExpireViewTag(boolean isTransArticle, int viewType) {
        this.isTransArticle = isTransArticle;
        this.viewType = viewType;
    }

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

    @Override
    public String toString() {
        // Builds text such as ExpireViewTag{isTransArticle=true, viewType=2} for a tag made with
        // true and 2.
        StringBuilder builder = new StringBuilder();
        builder.append("ExpireViewTag{");
        builder.append("isTransArticle=").append(isTransArticle);
        builder.append(", viewType=").append(viewType);
        builder.append('}');
        return builder.toString();
    }
}

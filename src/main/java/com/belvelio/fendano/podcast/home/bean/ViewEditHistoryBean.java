/*
 * Read-only copy of one comment version: who wrote it, when, its text and an optional emoticon,
 * using the same field names and types as PodCastCommentBean.
 */
package com.belvelio.fendano.podcast.home.bean;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;

import java.io.Serializable;

/** One earlier version of an edited comment. */
public class ViewEditHistoryBean implements Serializable {

    private String name;
    private String headUrl;
    /**
     * A String, left unparsed here.
     */
    private String createTime;
    private String comment;
    private EmoticonImageBean contentInfo;

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getComment() {
        return comment;
    }

    public EmoticonImageBean getContentInfo() {
        return contentInfo;
    }
}

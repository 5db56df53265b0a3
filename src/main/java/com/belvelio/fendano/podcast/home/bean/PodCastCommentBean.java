/*
 * A comment holds its replies as more PodCastCommentBean objects in children, so the type can nest
 * to any depth. Text sits in comment, an optional emoticon in contentInfo and mentioned users in
 * hintUserList. Only comment, contentInfo and children have setters, so an edit or a new reply can
 * be applied to a loaded comment in place.
 */
package com.belvelio.fendano.podcast.home.bean;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;

import java.io.Serializable;
import java.util.List;

/** A comment on an episode, with its replies in children. */
public class PodCastCommentBean implements Serializable {

    private String id;
    private String creatorId;
    private String fendanoUserId;
    private String name;
    private String headUrl;
    private String comment;
    private String createTime;
    /**
     * Read-only, since no setter replaces the mention list.
     */
    private List<PostMomentBean.AtPart> hintUserList;
    private EmoticonImageBean contentInfo;
    /**
     * Null until filled or set, so check it before iterating.
     */
    private List<PodCastCommentBean> children;

    public String getId() {
        return id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getFendanoUserId() {
        return fendanoUserId;
    }

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<PostMomentBean.AtPart> getHintUserList() {
        return hintUserList;
    }

    public EmoticonImageBean getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(EmoticonImageBean contentInfo) {
        this.contentInfo = contentInfo;
    }

    public List<PodCastCommentBean> getChildren() {
        return children;
    }

    public void setChildren(List<PodCastCommentBean> children) {
        this.children = children;
    }
}

/*
 * Holds two payloads, a new ReplyCommentBean and a DelReplyResultBean, plus article, comment and
 * reply ids that locate the target. Either payload may be null, so a receiver has to check both
 * before using one. articleId has only a getter, so it stays null unless filled from outside. The
 * other ids and both payloads can be set after construction.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Result of adding or deleting a reply, for updating the moment it belongs to.
 */
public class ReplyOrDelReplyCommentLiveData implements Serializable {

    private String articleId;
    private String commentId;
    private String replyCommentId;
    private ReplyCommentBean newReplyCommentBean;
    private DelReplyResultBean delReplyResultBean;

    public String getArticleId() {
        return articleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(String replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public ReplyCommentBean getNewReplyCommentBean() {
        return newReplyCommentBean;
    }

    public void setNewReplyCommentBean(ReplyCommentBean newReplyCommentBean) {
        this.newReplyCommentBean = newReplyCommentBean;
    }

    public DelReplyResultBean getDelReplyResultBean() {
        return delReplyResultBean;
    }

    public void setDelReplyResultBean(DelReplyResultBean delReplyResultBean) {
        this.delReplyResultBean = delReplyResultBean;
    }
}

/*
 * Pairs an article id with a CommentBean so a comment and the id of its article travel as one
 * object; both are null until their setters run.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

public class CommentAddLiveData implements Serializable {

    private String articleId;
    private CommentBean commentBean;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public CommentBean getCommentBean() {
        return commentBean;
    }

    public void setCommentBean(CommentBean commentBean) {
        this.commentBean = commentBean;
    }

}

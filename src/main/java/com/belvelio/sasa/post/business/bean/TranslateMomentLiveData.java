/*
 * Result of one translation, tagged with up to four target ids (article, comment, reply, message)
 * so the text can be matched to the item it belongs to. Ids that are not set stay null. text
 * carries the resulting string. Every field has a setter, so the object is filled step by step
 * once the request returns.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Result of translating a moment, comment, reply or chat message.
 */
public class TranslateMomentLiveData implements Serializable {

    private boolean requestSuccess;
    private String articleId;
    private String commentId;
    private String replyId;
    private String msgId;
    private String text;

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Plain mutable holder with a setter for each field and no checks. Its id, text and emoticon have
 * the same types as PodCastCommentBean's id, comment and contentInfo.
 */
package com.belvelio.fendano.podcast.home.play;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;

/**
 * An edited comment as sent to the server: its id, new text and emoticon.
 */
public class PodCastEditCommentLiveData {

    private String commentId;
    private String comment;
    /**
     * Can stay null, because nothing here requires an emoticon.
     */
    private EmoticonImageBean emoticonImageBean;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public EmoticonImageBean getEmoticonImageBean() {
        return emoticonImageBean;
    }

    public void setEmoticonImageBean(EmoticonImageBean emoticonImageBean) {
        this.emoticonImageBean = emoticonImageBean;
    }
}

/*
 * Carries a reply total and a list of ReplyCommentBean entries; the two are set separately, so
 * nothing keeps totalReply equal to the list size.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

public class DelReplyResultBean implements Serializable {

    private int totalReply;
    private List<ReplyCommentBean> replyLists;


    public int getTotalReply() {
        return totalReply;
    }

    public void setTotalReply(int totalReply) {
        this.totalReply = totalReply;
    }

    public List<ReplyCommentBean> getReplyLists() {
        return replyLists;
    }

    public void setReplyLists(List<ReplyCommentBean> replyLists) {
        this.replyLists = replyLists;
    }
}

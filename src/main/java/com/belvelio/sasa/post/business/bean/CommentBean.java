/*
 * Holds one comment on a moment together with its like state, hidden state and a first batch of
 * replies. Most fields are read-only; the setters cover what the screens change in place after
 * loading: the translation, the like flag and count, the hidden state and the replies. Those
 * changed values sit in separate fields that nothing here keeps consistent with each other.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostHintBean;
import com.belvelio.sasa.common.bean.post.PostLabelBean;
import java.io.Serializable;
import java.util.List;

/**
 * A comment on a moment with the first replies.
 */
public class CommentBean implements Serializable {

    private String commentId;
    private String articleId;
    private String fromUid;
    private String fromUnickname;
    private String fromUimg;
    private int userType;
    private String activeIcon;
    private int activeType;
    private String content;
    /**
     * Set separately from content, which has no setter, so a translation can be attached without
     * changing the original text.
     */
    private String contentTranslation;
    /** Attached image or GIF. */
    private EmoticonImageBean contentInfo;
    private List<PostHintBean> hintList;
    private List<PostLabelBean> labelList;
    private long createTime;
    /**
     * The like flag and the count live apart: setIsLike does not touch count, so a like toggle
     * must set both or the shown number drifts.
     */
    private int isLike;
    private PostLikeCountBean count;
    /** 1 hidden by the moment's owner. */
    private int state;
    /**
     * A total independent of replyList: the list holds only the first replies, so totalReply may
     * exceed its size, and neither setter adjusts the other.
     */
    private int totalReply;
    private List<ReplyCommentBean> replyList;

    public String getCommentId() {
        return commentId;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public String getFromUnickname() {
        return fromUnickname;
    }

    public String getFromUimg() {
        return fromUimg;
    }

    public int getUserType() {
        return userType;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }

    public String getContent() {
        return content;
    }

    public String getContentTranslation() {
        return contentTranslation;
    }

    public void setContentTranslation(String contentTranslation) {
        this.contentTranslation = contentTranslation;
    }

    public EmoticonImageBean getContentInfo() {
        return contentInfo;
    }

    public List<PostHintBean> getHintList() {
        return hintList;
    }

    public List<PostLabelBean> getLabelList() {
        return labelList;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public PostLikeCountBean getCount() {
        return count;
    }

    public void setCount(PostLikeCountBean count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTotalReply() {
        return totalReply;
    }

    public void setTotalReply(int totalReply) {
        this.totalReply = totalReply;
    }

    public List<ReplyCommentBean> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyCommentBean> replyList) {
        this.replyList = replyList;
    }
}

/*
 * One reply under a comment: the author, the user replied to, the text with an optional
 * translation, an emoticon, hint and label lists, a creation time and like data. Most fields are
 * read-only. contentTranslation, isLike, count and state are the only mutable fields, so they are
 * the values that can change on a reply that is already loaded.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostHintBean;
import com.belvelio.sasa.common.bean.post.PostLabelBean;
import java.io.Serializable;
import java.util.List;

/**
 * A reply to a comment.
 */
public class ReplyCommentBean implements Serializable {

    private String commentId;
    private String replyCommentId;
    private String fromUid;
    private String fromUnickname;
    private String fromUimg;
    private int userType;
    private String activeIcon;
    private int activeType;
    /**
     * The reply-target fields are kept apart from the from* author fields above and can hold a
     * different user.
     */
    private String replyUserId;
    private String replyNickName;
    private int replyUserType;
    private String content;
    /**
     * Null until setContentTranslation is called; content itself is never changed by that setter.
     */
    private String contentTranslation;
    private EmoticonImageBean contentInfo;
    private List<PostHintBean> hintList;
    private List<PostLabelBean> labelList;
    /**
     * Held as a long, so a large epoch timestamp fits without overflow; no unit conversion happens
     * here.
     */
    private long createTime;
    /**
     * Liked-by-me marker stored as an int rather than a boolean and changed through setIsLike.
     */
    private int isLike;
    /**
     * Wrapper around the like count. It stays null until set, so check it before calling getLike
     * on it.
     */
    private PostLikeCountBean count;
    /**
     * Int state with a setter; this class gives its values no meaning.
     */
    private int state;

    public String getCommentId() {
        return commentId;
    }

    public String getReplyCommentId() {
        return replyCommentId;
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

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public int getReplyUserType() {
        return replyUserType;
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
}

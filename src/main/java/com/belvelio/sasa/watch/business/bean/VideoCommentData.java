/*
 * Holds one video comment. Because sonComment is a list of the same type, comments can nest into a
 * tree of any depth. Each node names its author in user, the user it answers in replyUser, and its
 * emoticon content in contentInfo. Only getCreateTime computes anything; every other member is a
 * plain accessor.
 */
package com.belvelio.sasa.watch.business.bean;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;

import java.io.Serializable;
import java.util.List;

public class VideoCommentData implements Serializable {
    private String id;
    private String content;
    private String videoId;
    private String replyId;
    private long time;
    private long createTime;
    /**
     * sonCommentCount is stored separately and not counted from sonComment, so it can differ from
     * the list's size.
     */
    private int sonCommentCount;
    private List<VideoCommentData> sonComment;
    private VideoCommentUser replyUser;
    private VideoCommentUser user;
    private EmoticonImageBean contentInfo;

    public EmoticonImageBean getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(EmoticonImageBean contentInfo) {
        this.contentInfo = contentInfo;
    }

    public VideoCommentUser getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(VideoCommentUser replyUser) {
        this.replyUser = replyUser;
    }

    public List<VideoCommentData> getSonComment() {
        return sonComment;
    }

    public void setSonComment(List<VideoCommentData> sonComment) {
        this.sonComment = sonComment;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public VideoCommentUser getUser() {
        return user;
    }

    public void setUser(VideoCommentUser user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    // createTime 未设置时退回到 time
    public long getCreateTime() {
        // With createTime 0 and time 1500 this returns 1500; with createTime 1600 it returns 1600.
        // A real createTime of 0 cannot be told apart from an unset one.
        return createTime == 0 ? time : createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSonCommentCount() {
        return sonCommentCount;
    }

    public void setSonCommentCount(int sonCommentCount) {
        this.sonCommentCount = sonCommentCount;
    }

    /**
     * getTime returns the raw field without the fallback, so it can differ from getCreateTime.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Holds one post notification payload, which PostNoticeFilter fills by parsing a notice message
 * with Gson. The opTpye field carries one of the numbered TYPE codes, and the remaining fields
 * describe the article, comments, parent comment, tags and schedule the payload refers to. The
 * codes run from 1 to 32 without gaps, the same range PostNoticeFilter accepts. isLiveType groups
 * the live-related codes.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;
import java.util.List;

public class PostNotificationMsgBean implements Serializable {
    /**
     * Codes are compared against opTpye. Adding a code above 32 also needs
     * PostNoticeFilter.maxOpType raised, or notices carrying it are dropped as invalid.
     */
    public static final int TYPE_FOLLOW  = 1;//关注
    public static final  int TYPE_FOLLOW_REQUEST = 2;//关注请求
    public static final int TYPE_LIKE = 3;//点赞
    public static final int TYPE_COMMENT = 4;//评论
    public static final int TYPE_MENTION = 5;//提及
    public static final int TYPE_POST_MOMENT = 6;//动态
    public static final int TYPE_SHARED = 7;//分享
    public static final int TYPE_EDIT_MOMENT = 8;// 编辑动态
    public static final int TYPE_FOLLOW_WING = 9;//   粉丝通知
    public static final int TYPE_COMMENT_AT_USER = 10;// 评论中提及用户
    public static final int TYPE_REPLY_COMMENT = 11;//   回复评论
    public static final int TYPE_BLOGGER_COMMENT = 12;//   博主评论
    public static final int TYPE_REPORT = 13;//   举报通知
    public static final int TYPE_OFFLINE = 14;//   下线通知
    public static final int TYPE_PUBLIC_ACCOUNT_MSG = 15;// 公众号消息通知
    public static final int TYPE_TAG_TIPS = 16;// 标签提示
    public static final int TYPE_TAG_AUDIT = 17;// 标签审核
    public static final int TYPE_COMMENT_LIKE = 18;// 评论点赞
    /**
     * PostNoticeFilter posts the active-user LiveBus event when it parses this code.
     */
    public static final int TYPE_ACTIVE_USER = 19;// 活跃用户

    /**
     * Codes 20 through 27 are the ones isLiveType reports as live; a new live code needs its own
     * branch there.
     */
    public static final int TYPE_LIVE = 20; // 直播
    public static final int TYPE_LIVE_TAG = 21; // 直播标签
    public static final int TYPE_LIVE_INVITE = 22; // 直播邀请
    public static final int TYPE_LIVE_SCHEDULER = 23; // 直播预约通知
    public static final int TYPE_LIVE_ADMINISTRATOR = 24; // 直播管理员通知

    public static final int TYPE_LIVE_THANK = 25; // 直播感谢通知
    public static final int TYPE_LIVE_DONATE_STAR = 26; // 直播打赏通知

    public static final int TYPE_LIVE_TIME_IS_UP = 27;// 直播计时

    public static final int TYPE_PUBLIC_REPORT = 28;// 举报内容

    public static final int TYPE_PUBLIC_REPORT_WARNING = 29;//被举报警告

    /**
     * For this code PostNoticeFilter posts articleContent on the public-delete LiveBus event.
     */
    public static final int TYPE_PUBLIC_DEL = 30;// 删除帖子

    public static final int TYPE_AD_NOTICE = 31;// 推广、广告系统消息

    public static final int TYPE_MOMENT_ENABLING = 32;// 激活动态的系统通知

    /**
     * Int fields read 0 when their key is missing from the JSON, which cannot be told apart from
     * an explicit 0.
     */
    private int followState;
    /**
     * Under Gson's default field naming this is read from a JSON key with the same spelling, so
     * renaming the field would stop it from being filled.
     */
    private int opTpye;
    private String articleId;
    private int articleType;
    private String articleContent;
    private List<PostArticleInfoBean> articleInfo;
    /**
     * Filled independently from the JSON; nothing here keeps it equal to the size of articleInfo.
     */
    private int articleInfoCount;
    /**
     * Boxed, so it stays null when the key is absent, and unboxing it into a long without a null
     * check throws NullPointerException.
     */
    private Long createTime;
    private String commentId;
    private String commentContent;
    private String superCommentId;
    private String superCommentContent;
    private String superCommentUserId;//父评论用户id
    private String superCommentUserNickName;
    private String body;
    private int donateApplyStatus;
    private List<String> tagList;
    /**
     * Kept as the raw string, with no parsing or format check in this class.
     */
    private String scheduleTime; //预约直播开播时间

    public int getDonateApplyStatus() {
        return donateApplyStatus;
    }

    public void setDonateApplyStatus(int donateApplyStatus) {
        this.donateApplyStatus = donateApplyStatus;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }

    public void setScheduleTime(String scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public String getSuperCommentUserId() {
        return superCommentUserId;
    }

    public void setSuperCommentUserId(String superCommentUserId) {
        this.superCommentUserId = superCommentUserId;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public int getOpTpye() {
        return opTpye;
    }

    public void setOpTpye(int opTpye) {
        this.opTpye = opTpye;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public void setArticleContent(String articleContent) {
        this.articleContent = articleContent;
    }

    public List<PostArticleInfoBean> getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(List<PostArticleInfoBean> articleInfo) {
        this.articleInfo = articleInfo;
    }

    public int getArticleInfoCount() {
        return articleInfoCount;
    }

    public void setArticleInfoCount(int articleInfoCount) {
        this.articleInfoCount = articleInfoCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getSuperCommentContent() {
        return superCommentContent;
    }

    public void setSuperCommentContent(String superCommentContent) {
        this.superCommentContent = superCommentContent;
    }

    public String getSuperCommentId() {
        return superCommentId;
    }

    public void setSuperCommentId(String superCommentId) {
        this.superCommentId = superCommentId;
    }

    public String getSuperCommentUserNickName() {
        return superCommentUserNickName;
    }

    public void setSuperCommentUserNickName(String superCommentUserNickName) {
        this.superCommentUserNickName = superCommentUserNickName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Tests each live code in turn. For example, opTpye 23 returns true, while 19 and 28 fall
     * through to false. As the constants stand, this equals checking that opTpye lies between 20
     * and 27.
     */
    public boolean isLiveType() {
        if (opTpye == TYPE_LIVE) {
            return true;
        } else if (opTpye == TYPE_LIVE_TAG) {
            return true;
        } else if (opTpye == TYPE_LIVE_INVITE) {
            return true;
        } else if (opTpye == TYPE_LIVE_SCHEDULER) {
            return true;
        } else if (opTpye == TYPE_LIVE_ADMINISTRATOR) {
            return true;
        } else if (opTpye == TYPE_LIVE_THANK) {
            return true;
        } else if (opTpye == TYPE_LIVE_DONATE_STAR) {
            return true;
        } else if (opTpye == TYPE_LIVE_TIME_IS_UP) {
            return true;
        } else {
            return false;
        }
    }

}

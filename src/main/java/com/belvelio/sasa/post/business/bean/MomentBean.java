/*
 * Holds one moment as loaded from the moment APIs, together with state the client keeps on it.
 * Server fields cover the content, author, privacy, counters, comments, ad campaign and an
 * optional forwarded moment in ForwardBean; local fields carry the pending upload and a live
 * replay download. As a MultiItemEntity it gives the list adapter a layout through getItemType,
 * which works from articleType or, when a forwarded moment is present, from that moment's type.
 * Paired values such as a like flag and its count are plain separate fields that no setter keeps
 * in step.
 */
package com.belvelio.sasa.post.business.bean;

import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostHintBean;
import com.belvelio.sasa.common.bean.post.PostLabelBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.List;

/**
 * One moment (article) as the moment APIs return it, plus local state the feed keeps on it
 * (the pending upload it came from, the live replay download).
 */
public class MomentBean implements Serializable, MultiItemEntity {

    private String articleId;
    /** 0 text, 1 image, 2 video, 3 audio, 4 link, 5 live ...; 100/101 are local loading/empty rows. */
    private int articleType;
    private String articleContent;
    private String articleContentTranslation;
    private List<PostArticleInfoBean> articleInfo;
    private String userId;
    private int userType;
    private String nickName;
    /**
     * username has only a getter, while nickName and image can be set.
     */
    private String username;
    private String image;
    private String activeIcon;
    private int activeType;
    /**
     * Settable, as is createUuid, so a moment built on the client can carry its own creation
     * values; the time unit is not fixed by this class.
     */
    private long createTime;
    private String createUuid;
    private String showTime;
    private String location;
    /**
     * Coordinates are kept as text and are neither parsed nor range-checked here.
     */
    private String latitude;
    private String longitude;
    private FeelingListBean emoji;
    /**
     * Mentions and labels use PostMomentBean part types, while ForwardBean uses PostHintBean and
     * PostLabelBean, so these lists cannot be moved between a moment and its forwarded copy
     * without conversion.
     */
    private List<PostMomentBean.AtPart> hintUserList;
    private List<PostMomentBean.LabelPart> labelList;
    private List<TagUserBean> tagList;
    /**
     * viewable is an int code with a setter, while viewableUserList is read-only; setting viewable
     * does not change the user list.
     */
    private int viewable;
    private List<FollowListBean> viewableUserList;
    /**
     * Read-only; nothing in this class compares it with a clock.
     */
    private long expireDate;
    /** Bit flags, see MomentState. */
    private int state;
    private int infom;
    /**
     * isLike and likeCount are separate: setIsLike does not change likeCount, so a like toggle
     * needs both setters or the shown count drifts.
     */
    private int isLike;
    private int likeCount;
    /**
     * setCommentList does not recompute commentCount, so the two can disagree.
     */
    private int commentCount;
    private List<FollowLikeBean> followLikes;
    /**
     * comment and allowcomment are read-only ints; nothing here combines or interprets them.
     */
    private int comment;
    private int allowcomment;
    private List<CommentBean> commentList;
    /**
     * isSave, top and followed each have a setter so a screen can update a row after an action;
     * blockedByMe is read-only.
     */
    private int isSave;
    private int top;
    private int followed;
    private int blockedByMe;
    /**
     * isForward and isTransArticle can only be set here. getItemType does not consult either flag;
     * it checks transArticleBo, so a flag and the nested bean can disagree.
     */
    private int isForward;
    private int isTransArticle;
    private ForwardBean transArticleBo;
    /**
     * This liveCount has a setter; ForwardBean's liveCount is separate and read-only.
     */
    private int liveCount;
    /** 0 from the server, 1 a local draft or preview. */
    private int dataType;
    /**
     * Campaign status is read-only, while the campaign bean itself is settable; replacing campaign
     * does not change campaignStatus.
     */
    private int campaignStatus;
    private AdCampaignBean campaign;
    /**
     * momentAd and supportPowerUp are read-only flags from the loaded data.
     */
    private boolean momentAd;
    private boolean supportPowerUp;
    /**
     * The pending upload this moment was built from; unlike liveDownloadEntity it is not
     * transient, so it goes along when the moment is serialized.
     */
    private PostMomentBean postMomentBean;
    /**
     * Transient, so Java serialization skips it: a moment that is serialized and read back has
     * this as null and must set it again if needed.
     */
    private transient DownloadEntity liveDownloadEntity;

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

    public String getArticleContentTranslation() {
        return articleContentTranslation;
    }

    public void setArticleContentTranslation(String articleContentTranslation) {
        this.articleContentTranslation = articleContentTranslation;
    }

    public List<PostArticleInfoBean> getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(List<PostArticleInfoBean> articleInfo) {
        this.articleInfo = articleInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public int getActiveType() {
        return activeType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUuid() {
        return createUuid;
    }

    public void setCreateUuid(String createUuid) {
        this.createUuid = createUuid;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public FeelingListBean getEmoji() {
        return emoji;
    }

    public List<PostMomentBean.AtPart> getHintUserList() {
        return hintUserList;
    }

    public void setHintUserList(List<PostMomentBean.AtPart> hintUserList) {
        this.hintUserList = hintUserList;
    }

    public List<PostMomentBean.LabelPart> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<PostMomentBean.LabelPart> labelList) {
        this.labelList = labelList;
    }

    public List<TagUserBean> getTagList() {
        return tagList;
    }

    public int getViewable() {
        return viewable;
    }

    public void setViewable(int viewable) {
        this.viewable = viewable;
    }

    public List<FollowListBean> getViewableUserList() {
        return viewableUserList;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public int getState() {
        return state;
    }

    public int getInfom() {
        return infom;
    }

    public void setInfom(int infom) {
        this.infom = infom;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<FollowLikeBean> getFollowLikes() {
        return followLikes;
    }

    public int getComment() {
        return comment;
    }

    public int getAllowcomment() {
        return allowcomment;
    }

    public List<CommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentBean> commentList) {
        this.commentList = commentList;
    }

    public int getIsSave() {
        return isSave;
    }

    public void setIsSave(int isSave) {
        this.isSave = isSave;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getBlockedByMe() {
        return blockedByMe;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    public void setIsTransArticle(int isTransArticle) {
        this.isTransArticle = isTransArticle;
    }

    /**
     * The list layout: the article type (0 text to 6 location), plus 10 for a moment that forwards
     * another, typed by the forwarded article. Unknown types show as text.
     */
    @Override
    public int getItemType() {
        // Takes the forwarded moment's type when transArticleBo is set, otherwise the moment's
        // own; a forward of a type 1 moment gives 1 here.
        int type = transArticleBo != null ? transArticleBo.getArticleType() : getArticleType();
        // Any value below 0 or above 6 becomes 0, so the local row types 100 and 101 also map to
        // 0.
        if (type < 0 || type > 6) {
            type = 0;
        }
        // The 10 is added after the clamp: a forwarded type 2 gives 12, and a forwarded type 9
        // becomes 0 and then 10, so forward layouts run from 10 to 16.
        return transArticleBo != null ? type + 10 : type;
    }

    public ForwardBean getTransArticleBo() {
        return transArticleBo;
    }

    public void setTransArticleBo(ForwardBean transArticleBo) {
        this.transArticleBo = transArticleBo;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(int liveCount) {
        this.liveCount = liveCount;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getCampaignStatus() {
        return campaignStatus;
    }

    public AdCampaignBean getCampaign() {
        return campaign;
    }

    public void setCampaign(AdCampaignBean campaign) {
        this.campaign = campaign;
    }

    public boolean isMomentAd() {
        return momentAd;
    }

    public boolean isSupportPowerUp() {
        return supportPowerUp;
    }

    public PostMomentBean getPostMomentBean() {
        return postMomentBean;
    }

    public void setPostMomentBean(PostMomentBean postMomentBean) {
        this.postMomentBean = postMomentBean;
    }

    public DownloadEntity getLiveDownloadEntity() {
        return liveDownloadEntity;
    }

    public void setLiveDownloadEntity(DownloadEntity liveDownloadEntity) {
        this.liveDownloadEntity = liveDownloadEntity;
    }

    /**
     * Reads the int set by setIsTransArticle; it is true only for 1, so 0, 2 or any other value
     * gives false.
     */
    public boolean isTransArticle() {
        return isTransArticle == 1;
    }

    /** The forwarded moment shown inside a forwarding one. */
    public static class ForwardBean implements Serializable {
        /**
         * Mirrors a subset of the moment fields for the forwarded content; the text is named
         * content rather than articleContent, and the author fields are nick and head rather than
         * nickName and image.
         */
        private String articleId;
        private int articleType;
        private String content;
        private List<PostArticleInfoBean> articleInfo;
        private String fendanoId;
        private int userType;
        private String nick;
        private String head;
        private String activeIcon;
        private int activeType;
        private long createTime;
        private String location;
        private List<PostHintBean> hintUserList;
        private List<PostLabelBean> labelList;
        /**
         * liveCount and state are read-only here, and nothing copies them to or from the outer
         * moment's fields.
         */
        private int liveCount;
        private int state;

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

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<PostArticleInfoBean> getArticleInfo() {
            return articleInfo;
        }

        public void setArticleInfo(List<PostArticleInfoBean> articleInfo) {
            this.articleInfo = articleInfo;
        }

        public String getFendanoId() {
            return fendanoId;
        }

        public void setFendanoId(String fendanoId) {
            this.fendanoId = fendanoId;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public String getNick() {
            return nick;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        public String getActiveIcon() {
            return activeIcon;
        }

        public int getActiveType() {
            return activeType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public List<PostHintBean> getHintUserList() {
            return hintUserList;
        }

        public List<PostLabelBean> getLabelList() {
            return labelList;
        }

        public int getLiveCount() {
            return liveCount;
        }

        public int getState() {
            return state;
        }

    }

    /** A followed user who liked the moment. */
    public static class FollowLikeBean implements Serializable {
        /**
         * Only the nickname of the liking user is kept, read-only.
         */
        private String userNick;

        public String getUserNick() {
            return userNick;
        }

    }
}

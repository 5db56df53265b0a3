/*
 * Describes one moment post, or a saved draft of one, and persists it through LitePal by extending
 * LitePalSupport. Fields marked ignore hold structured objects in memory (mentions, topic labels,
 * the feeling, media descriptions, tag users and admins), while String fields such as
 * hintUserListString, labelListString, articleInfoString, postTagUserListBeanString and
 * feelingBeanString are stored columns; no conversion between the two forms happens in this class.
 * State flags such as isDraft, isPostFail and postArticleState are plain ints that change only
 * through their setters. AtPart and LabelPart each record a mention or label with a start and end
 * position.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class PostMomentBean extends LitePalSupport implements Serializable {

    /**
     * Only a getter exists, so nothing in this class assigns id; LitePal binds a field named id to
     * the row's id column, which it fills when the row is saved.
     */
    private int id;//草稿箱id
    private String userId;//用户Id
    private String nickName;//用户昵称
    private String image;//用户头像
    private int userType;//用户类别
    /**
     * Starts as an empty string rather than null, so a new bean has a non-null cover until
     * setCover is given null.
     */
    private String cover = "";//封面地址
    private int articleType;//朋友圈文字类型
    private int liveNotify;//提醒他们直播
    private String articleContent;//文本内容
    /**
     * Ignored by LitePal, so mentions are not restored when a row is reloaded; only
     * hintUserListString is stored. labelList, articleInfo and emoji likewise have similarly named
     * String fields that are stored.
     */
    @Column(ignore = true)
    private List<AtPart> hintUserList;//要@的人
    @Column(ignore = true)
    private List<LabelPart> labelList;//要话题的哪些话
    @Column(ignore = true)
    private FeelingListBean emoji; //心情表情
    @Column(ignore = true)
    private List<PostArticleInfoBean> articleInfo;//视频或图片的描述
    private String longitude;//经度
    private String latitude;//纬度
    private String locationName;//地址文本
    private int showTime;//分类 (朋友圈展示时间规则)
    /**
     * Not marked ignore, so LitePal is asked to persist this list; it starts empty so
     * getTagNameList returns a list rather than null on a new bean.
     */
    private List<String> tagNameList = new ArrayList<>();//区域内标签对应朋友ID
    /**
     * tagList and adminList start as empty lists so their getters return a list on a new bean; the
     * setters can still replace them with null.
     */
    @Column(ignore = true)
    private List<PostTagUserBean> tagList = new ArrayList<>();//标签用户对象
    @Column(ignore = true)
    private List<PostTagUserBean> adminList = new ArrayList<>();//管理员权限
    /**
     * expectSend is an int while saveTime and expireDate are longs; this class attaches no unit to
     * any of them.
     */
    private int expectSend;//预期发送时间
    private String moneyInfo;//返现
    private int isForward;//是否被转发
    private long expireDate;//失效日期
    private int viewable;//可以浏览性
    private String othersUserId; //非自己发布的动态ID
    private String toArticleId;//被转动态ID
    private String postSettingViewableString;//可访问权限
    private String postSettingPrivacyString;//可屏蔽权限
    private String forwardBeanString;//转发对象
    /**
     * Like the other String fields around it, this is a stored text column that the class keeps
     * without parsing.
     */
    private String articleInfoString;//视频或图片的描述
    private String hintUserListString;//要@的人
    private String labelListString;//话题列表
    private String uploadFileIndexBeansString;//图片或者视频url的索引值
    private int fileType;//是否有上传图片文件或者视频文件
    private long saveTime;//保存草稿时间
    private int isDraft;//是否是草稿
    private int isPostFail;//是否发布失败
    /**
     * Because the field name starts with is, the accessors are isPublicAccountManage and
     * setPublicAccountManage, so bean-style tools see the property as publicAccountManage.
     */
    private boolean isPublicAccountManage; //是否有公众号管理员的权限
    private String othersUserType;//公众号的userType
    private int postArticleState; //动态发送状态
    private String articleId; //发布动态的文章id
    private String createUuid;//发送文章到服务器的唯一标识
    private String postTagUserListBeanString;//标签用户对象
    private String feelingBeanString;//心情表情

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Returns the live list, so adding to it changes this bean's tag names directly.
     */
    public List<String> getTagNameList() {
        return tagNameList;
    }

    public void setTagNameList(List<String> tagNameList) {
        this.tagNameList = tagNameList;
    }

    public int getLiveNotify() {
        return liveNotify;
    }

    public void setLiveNotify(int liveNotify) {
        this.liveNotify = liveNotify;
    }

    /**
     * isPostFail, isDraft and isForward are ints, not booleans, and this class defines no values
     * for them.
     */
    public int getIsPostFail() {
        return isPostFail;
    }

    public void setIsPostFail(int isPostFail) {
        this.isPostFail = isPostFail;
    }

    public int getId() {
        return id;
    }

    //朋友圈文字类型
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

    /**
     * Returns the stored list itself; it is null on a new bean because no initializer is given,
     * unlike tagList and adminList.
     */
    public List<AtPart> getHintUserList() {
        return hintUserList;
    }

    public void setHintUserList(List<AtPart> hintUserList) {
        this.hintUserList = hintUserList;
    }

    public List<LabelPart> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<LabelPart> labelList) {
        this.labelList = labelList;
    }

    /**
     * Returns the in-memory media descriptions; null on a new bean, and not rebuilt from
     * articleInfoString by this class.
     */
    public List<PostArticleInfoBean> getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(List<PostArticleInfoBean> articleInfo) {
        this.articleInfo = articleInfo;
    }

    public List<PostTagUserBean> getAdminList() {
        return adminList;
    }

    public void setAdminList(List<PostTagUserBean> adminList) {
        this.adminList = adminList;
    }

    public List<PostTagUserBean> getTagList() {
        return tagList;
    }

    public void setTagList(List<PostTagUserBean> tagList) {
        this.tagList = tagList;
    }

    /**
     * The FeelingListBean set here is the in-memory form; feelingBeanString is the stored form and
     * is not updated by this setter.
     */
    public FeelingListBean getEmoji() {
        return emoji;
    }

    public void setEmoji(FeelingListBean emoji) {
        this.emoji = emoji;
    }

    //经度
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    //纬度
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    //位置的名称
    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    //可以浏览性
    public int getViewable() {
        return viewable;
    }

    public void setViewable(int viewable) {
        this.viewable = viewable;
    }

    //显示时间
    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    //预期发送时间
    public int getExpectSend() {
        return expectSend;
    }

    public void setExpectSend(int expectSend) {
        this.expectSend = expectSend;
    }

    //公众号现金红包参数
    public String getMoneyInfo() {
        return moneyInfo;
    }

    public void setMoneyInfo(String moneyInfo) {
        this.moneyInfo = moneyInfo;
    }

    //是否被转发
    public int getIsForward() {
        return isForward;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    //是否有上传图片文件或者视频文件
    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    //是否有公众号管理员的权限
    public boolean isPublicAccountManage() {
        return isPublicAccountManage;
    }

    /**
     * Assigns without this because the parameter name publicAccountManage differs from the field
     * name.
     */
    public void setPublicAccountManage(boolean publicAccountManage) {
        isPublicAccountManage = publicAccountManage;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public int getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(int isDraft) {
        this.isDraft = isDraft;
    }

    public String getUploadFileIndexBeansString() {
        return uploadFileIndexBeansString;
    }

    public void setUploadFileIndexBeansString(String uploadFileIndexBeansString) {
        this.uploadFileIndexBeansString = uploadFileIndexBeansString;
    }

    /**
     * Stored String counterpart of hintUserList; setting one does not touch the other, so both
     * have to be kept in step by whoever fills them.
     */
    public String getHintUserListString() {
        return hintUserListString;
    }

    public void setHintUserListString(String hintUserListString) {
        this.hintUserListString = hintUserListString;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public String getPostSettingViewableString() {
        return postSettingViewableString;
    }

    public void setPostSettingViewableString(String postSettingViewableString) {
        this.postSettingViewableString = postSettingViewableString;
    }

    public String getPostSettingPrivacyString() {
        return postSettingPrivacyString;
    }

    public void setPostSettingPrivacyString(String postSettingPrivacyString) {
        this.postSettingPrivacyString = postSettingPrivacyString;
    }

    public String getOthersUserId() {
        return othersUserId;
    }

    public void setOthersUserId(String othersUserId) {
        this.othersUserId = othersUserId;
    }

    public String getOthersUserType() {
        return othersUserType;
    }

    public void setOthersUserType(String othersUserType) {
        this.othersUserType = othersUserType;
    }

    public String getLabelListString() {
        return labelListString;
    }

    public void setLabelListString(String labelListString) {
        this.labelListString = labelListString;
    }

    public String getArticleInfoString() {
        return articleInfoString;
    }

    public void setArticleInfoString(String articleInfoString) {
        this.articleInfoString = articleInfoString;
    }

    public String getToArticleId() {
        return toArticleId;
    }

    public void setToArticleId(String toArticleId) {
        this.toArticleId = toArticleId;
    }

    //动态发送状态
    public int getPostArticleState() {
        return postArticleState;
    }

    public void setPostArticleState(int postArticleState) {
        this.postArticleState = postArticleState;
    }

    //发布动态的文章id
    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    //发送文章到服务器的唯一标识
    public String getCreateUuid() {
        return createUuid;
    }

    public void setCreateUuid(String createUuid) {
        this.createUuid = createUuid;
    }

    //转发对象
    public String getForwardBeanString() {
        return forwardBeanString;
    }

    public void setForwardBeanString(String forwardBeanString) {
        this.forwardBeanString = forwardBeanString;
    }

    /**
     * String form kept alongside tagList in the same way; this class never builds one from the
     * other.
     */
    public String getPostTagUserListBeanString() {
        return postTagUserListBeanString;
    }

    public void setPostTagUserListBeanString(String postTagUserListBeanString) {
        this.postTagUserListBeanString = postTagUserListBeanString;
    }

    public String getFeelingBeanString() {
        return feelingBeanString;
    }

    public void setFeelingBeanString(String feelingBeanString) {
        this.feelingBeanString = feelingBeanString;
    }

    /**
     * Prints the content, location, scheduling and permission fields, most stored-string fields
     * and the draft flags; author fields (userId, nickName, image, userType), cover, emoji, the
     * three tag lists, postArticleState, articleId, createUuid, postTagUserListBeanString and
     * feelingBeanString are left out. Lists print through their own toString, and AtPart and
     * LabelPart do not override it, so their entries print as class name and hash.
     */
    @Override
    public String toString() {
        return "PostMomentBean{" +
                "id=" + id +
                ", articleType=" + articleType +
                ", articleContent='" + articleContent + '\'' +
                ", hintUserList=" + hintUserList +
                ", labelList=" + labelList +
                ", articleInfo=" + articleInfo +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", locationName='" + locationName + '\'' +
                ", showTime=" + showTime +
                ", expectSend=" + expectSend +
                ", moneyInfo='" + moneyInfo + '\'' +
                ", isForward=" + isForward +
                ", expireDate=" + expireDate +
                ", viewable=" + viewable +
                ", othersUserId='" + othersUserId + '\'' +
                ", toArticleId='" + toArticleId + '\'' +
                ", postSettingViewableString='" + postSettingViewableString + '\'' +
                ", postSettingPrivacyString='" + postSettingPrivacyString + '\'' +
                ", forwardBeanString='" + forwardBeanString + '\'' +
                ", articleInfoString='" + articleInfoString + '\'' +
                ", hintUserListString='" + hintUserListString + '\'' +
                ", labelListString='" + labelListString + '\'' +
                ", uploadFileIndexBeansString='" + uploadFileIndexBeansString + '\'' +
                ", fileType=" + fileType +
                ", saveTime=" + saveTime +
                ", isDraft=" + isDraft +
                ", isPostFail=" + isPostFail +
                '}';
    }

    /**
     * Final and serializable so it can sit inside a serialized PostMomentBean; the fields have no
     * access modifier, so classes in this package can read and write them without the getters.
     */
    public static final class AtPart implements Serializable {
        String userId;
        String userName;
        int spanStart;
        int spanEnd;
        int userType;

        /**
         * Stores the values as given; nothing checks that spanStart is at most spanEnd or that
         * either is non-negative.
         */
        public AtPart(String userId, String userName, int spanStart, int spanEnd, int userType) {
            this.userId = userId;
            this.userName = userName;
            this.spanStart = spanStart;
            this.spanEnd = spanEnd;
            this.userType = userType;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getSpanStart() {
            return spanStart;
        }

        public void setSpanStart(int spanStart) {
            this.spanStart = spanStart;
        }

        public int getSpanEnd() {
            return spanEnd;
        }

        public void setSpanEnd(int spanEnd) {
            this.spanEnd = spanEnd;
        }

        public int getUserType() {
            return userType;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }
    }


    /**
     * Same shape as AtPart without userType: an id, a display name and a start and end position,
     * with package-visible fields and no range checks in the constructor.
     */
    public static final class LabelPart implements Serializable {
        String labelId;
        String labelName;
        int spanStart;
        int spanEnd;

        public LabelPart(String labelId, String labelName, int spanStart, int spanEnd) {
            this.labelId = labelId;
            this.labelName = labelName;
            this.spanStart = spanStart;
            this.spanEnd = spanEnd;
        }

        public String getLabelId() {
            return labelId;
        }

        public void setLabelId(String labelId) {
            this.labelId = labelId;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public int getSpanStart() {
            return spanStart;
        }

        /**
         * The setters change one end of the pair at a time, so moving a label with setSpanStart
         * and then setSpanEnd passes through a state where start can exceed end.
         */
        public void setSpanStart(int spanStart) {
            this.spanStart = spanStart;
        }

        public int getSpanEnd() {
            return spanEnd;
        }

        public void setSpanEnd(int spanEnd) {
            this.spanEnd = spanEnd;
        }
    }


}

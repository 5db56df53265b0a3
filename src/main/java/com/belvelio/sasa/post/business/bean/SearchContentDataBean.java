/*
 * One moment as returned by search or the saved list: id, int type, text, attached resources, a
 * count, creation time and a nested author block. All fields are read-only and nothing is derived.
 * The count is therefore not checked against the size of articleInfo.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import java.io.Serializable;
import java.util.List;

/**
 * A moment found by search or in the saved list.
 */
public class SearchContentDataBean implements Serializable {

    private String articleId;
    private int articleType;
    private String articleContent;
    private List<PostArticleInfoBean> articleInfo;
    /**
     * The count is a String, not an int, so callers must parse it and handle null or non-numeric
     * text themselves.
     */
    private String articleInfoCount;
    /**
     * Creation time is a String, unlike the long timestamps elsewhere in this package; no parsing
     * happens here.
     */
    private String createTime;
    private ArticleUserInfo articleUserInfo;

    public String getArticleId() {
        return articleId;
    }

    public int getArticleType() {
        return articleType;
    }

    public String getArticleContent() {
        return articleContent;
    }

    public List<PostArticleInfoBean> getArticleInfo() {
        return articleInfo;
    }

    public String getArticleInfoCount() {
        return articleInfoCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public ArticleUserInfo getArticleUserInfo() {
        return articleUserInfo;
    }


    /**
     * Author of the moment. relation is an int whose values are interpreted only by callers.
     */
    public static class ArticleUserInfo implements Serializable {
        private String userId;
        private int userType;
        private String nickName;
        private String imagePic;
        private int activeType;
        private int relation;

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public String getNickName() {
            return nickName;
        }

        public String getImagePic() {
            return imagePic;
        }

        public int getActiveType() {
            return activeType;
        }

        public int getRelation() {
            return relation;
        }

    }
}

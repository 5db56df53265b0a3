/*
 * Carries the moment being forwarded as a fixed value: all fields are set once in the constructor
 * and only have getters afterwards. The constructor takes the seven values in field order.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import java.io.Serializable;
import java.util.List;

/**
 * The moment being forwarded, as the composer shows it and passes it on as JSON.
 */
public class ForwardViewBean implements Serializable {

    private String articleId;
    private int articleType;
    private String articleContent;
    private List<PostArticleInfoBean> articleInfo;
    private String nickName;
    private String userId;
    private String head;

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

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getHead() {
        return head;
    }


    /**
     * Stores articleInfo as the same list reference it is given, so later changes to the caller's
     * list show through here; null arguments are kept as null.
     */
    public ForwardViewBean(String articleId, int articleType, String articleContent, List<PostArticleInfoBean> articleInfo,
                           String nickName, String userId, String head) {
        this.articleId = articleId;
        this.articleType = articleType;
        this.articleContent = articleContent;
        this.articleInfo = articleInfo;
        this.nickName = nickName;
        this.userId = userId;
        this.head = head;
    }
}

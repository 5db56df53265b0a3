/*
 * Holds the outcome of a follow made from an ad in the feed, with the campaign, article and user
 * it concerns. Status is settable so a caller can record the result; campaignId can be set but has
 * no getter here.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Result of following an ad's author from the feed: status 2 followed, 3 not a friend.
 */
public class AdFollowReqData implements Serializable {

    private int status;
    private String campaignId;
    private String articleId;
    private String userId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Builds an ad post request from a PostMomentBean article part and an AdCampaignBean campaign
 * part. Each add method creates the campaign part on first use, so the add methods can be called
 * in any order without a prior setCampaignReq. Each later call overwrites only its own field. Date
 * and budget calls store both the raw value and a display string, and addCardNum picks the payment
 * kind from whether a card number was given.
 */
package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.io.Serializable;
import java.util.List;

public class PostMomentAdBean implements Serializable {
    private PostMomentBean articlesRequest;
    private AdCampaignBean campaignReq;

    public PostMomentBean getArticlesRequest() {
        return articlesRequest;
    }

    public void setArticlesRequest(PostMomentBean articlesRequest) {
        this.articlesRequest = articlesRequest;
    }

    public AdCampaignBean getCampaignReq() {
        return campaignReq;
    }

    /**
     * Replaces the whole campaign part, so values set earlier through the add methods are lost;
     * passing null makes the next add method start a fresh AdCampaignBean.
     */
    public void setCampaignReq(AdCampaignBean campaignReq) {
        this.campaignReq = campaignReq;
    }

    public void addButton(int button) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setButton(button);
    }

    public void addAudience(int audience) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setAudiance(audience);
    }

    public void addStartDate(long startDate) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setStartDate(startDate);
        // Formats the value, passed as a decimal string, with the pattern yyyy-MM-dd, so the
        // stored display text holds the day only.
        campaignReq.setStartDateStr(TimeUtil.formatWithPattern(Long.toString(startDate), "yyyy-MM-dd"));
    }

    public void addEndDate(long endDate) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setEndDate(endDate);
        campaignReq.setEndDateStr(TimeUtil.formatWithPattern(Long.toString(endDate), "yyyy-MM-dd"));
    }

    public void addBudget(String budget) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setBudget(budget);
        // Prefixes a dollar sign and a space: a budget of "50" gives "$ 50", and a null budget
        // gives "$ null" through string concatenation.
        campaignReq.setBudgetStr("$ "+budget);
    }

    public void addLocation(List<String> locations) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setLocation(locations);
    }

    public void addRegionList(List<Region> regions) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setRegionList(regions);
    }

    public void addGender(int gender) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setGender(gender);
    }

    public void addWebsite(String website) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setWebsite(website);
    }

    public void addMaxAge(int maxAge) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setMaxAge(maxAge);
    }

    public void addMinAge(int minAge) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }
        campaignReq.setMinAge(minAge);
    }

    public void addCardNum(String num) {
        if (campaignReq == null) {
            campaignReq = new AdCampaignBean();
        }

        //如果选了信用卡
        if (StringUtils2.isNotEmpty(num)) {
            // A non-empty number is stored as the card, and the payment kind becomes "visa".
            campaignReq.setCard(num);
            campaignReq.setPayments("visa");
        } else {
            // With no number, the card is cleared to an empty string and payment falls back to
            // "adCredits", so a card from an earlier call does not linger.
            campaignReq.setCard("");
            campaignReq.setPayments("adCredits");
        }
    }
}

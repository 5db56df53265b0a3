/*
 * Holds an advertiser's account data: the ad credit balance as a string, the list of saved cards,
 * the advertiser id, a binding status int and a single card string, all through plain getters and
 * setters with no checks.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

public class AdUserInfoBean implements Serializable {
    private String adCredits;
    private List<AdBankCardBean> cards;
    private String advertiserId;
    private int hasBinding;

    public String getAdCredits() {
        return adCredits;
    }

    public void setAdCredits(String adCredits) {
        this.adCredits = adCredits;
    }

    public List<AdBankCardBean> getCards() {
        return cards;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getCards.
     */
    public void setCards(List<AdBankCardBean> cards) {
        this.cards = cards;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public int getHasBinding() {
        return hasBinding;
    }

    public void setHasBinding(int hasBinding) {
        this.hasBinding = hasBinding;
    }

    private String card;

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }
}

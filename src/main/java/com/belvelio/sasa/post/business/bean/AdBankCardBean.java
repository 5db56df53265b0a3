/*
 * Holds one row of a card list for a multi-item RecyclerView adapter. The row carries a card
 * number and type, an ad credit amount and a credit flag. It also carries an item type that
 * getItemType reports, so the adapter can pick the card, add, or add-limit-reached layout.
 */
package com.belvelio.sasa.post.business.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class AdBankCardBean implements MultiItemEntity, Serializable {

    public final static int MULTI_CARD = 0;//卡
    public final static int MULTI_ADD = 1;//添加
    public final static int MULTI_ADD_FULL = 2;//添加满数量

    private boolean isCredits;

    public boolean isCredits() {
        return isCredits;
    }

    public void setCredits(boolean credits) {
        isCredits = credits;
    }

    private String adCredits;

    public String getAdCredits() {
        return adCredits;
    }

    public void setAdCredits(String adCredits) {
        this.adCredits = adCredits;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Defaults to 0, so a bean whose type is never set shows as MULTI_CARD.
     */
    private int itemType = 0;

    @Override
    public int getItemType() {
        // Values 0, 1 and 2 pass through unchanged; any other value, such as 5 or -1, falls
        // through to MULTI_ADD.
        if (itemType == 0) {
            return MULTI_CARD;
        }
        if (itemType == 1) {
            return MULTI_ADD;
        }
        if (itemType == 2) {
            return MULTI_ADD_FULL;
        }
        return MULTI_ADD;
    }

    private String cardNumber;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    private String cardType;

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}

package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Expiring moments of the user at position, loaded for the story viewer.
 */
public class ExpirePostLiveData implements Serializable {

    private int position;
    private ExpirePostData expirePostData;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ExpirePostData getExpirePostData() {
        return expirePostData;
    }

    public void setExpirePostData(ExpirePostData expirePostData) {
        this.expirePostData = expirePostData;
    }
}

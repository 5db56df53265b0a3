package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Like count of a comment or reply.
 */
public class PostLikeCountBean implements Serializable {

    private int like;

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
